/*
 * Checks a remote version against the stored one and either loads straight away or clears the old
 * version folder and starts a download. On a background thread, loadFile fetches and parses the
 * version reply and branches on it; on a mismatch, doDownLoadWork deletes the folder named after
 * the stored version and hands a DownLoaderTask this model. doZipExtractorWork extracts a named
 * archive into FILE_DIR, again passing this model, and saveInfo stores newVersionCode and calls
 * load with the stored app name. newVersionCode is set only in loadFile's mismatch branch, so
 * saveInfo called before that stores what the field holds at first, which is null.
 */
package com.obvotor.chongmai.model;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.obvotor.chongmai.activty.IMainView;
import com.obvotor.chongmai.entity.Request;
import com.obvotor.chongmai.util.DownLoaderTask;
import com.obvotor.chongmai.util.HttpUtil;
import com.obvotor.chongmai.util.SharedPreferencesUtil;
import com.obvotor.chongmai.util.ZipExtractorTask;

import java.io.File;

public class MainModel implements IMainModel {
    private Context mContext;
    private IMainView view;
    private static  String FILE_DIR="/data/data/com.obvotor.chongmai/";
    private String newVersionCode;

    public MainModel(IMainView view) {
        this.view = view;
        // The view must also be a Context; otherwise this cast throws ClassCastException when the
        // model is built.
        this.mContext=(Context) view;
    }

    @Override
    public void loadFile() {
        // Read on the calling thread and made final so the Runnable below can capture it.
        final String versionCode= SharedPreferencesUtil.getPreferences(mContext,"versionCode");
        // The network call runs off the calling thread, so view.load and view.upDate are invoked
        // from this worker thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result= HttpUtil.urlConnection("https://api.appvendor.example/Design/getbanben",mContext);
                if (result!=null){
                    Request request = JSON.parseObject(result, Request.class);
                    //判断版本号是否一样
                    if ((request.isState())&&(versionCode.equals(request.getMessage()))){
                        view.load(versionCode);
                    }else {
                        newVersionCode = request.getMessage();
                        doDownLoadWork(request.getOb());
                    }
                }else {
                    // A null reply from urlConnection is reported to the view as the string
                    // "error".
                    view.upDate("error");
                }
            }
        }).start();
    }

    @Override
    public void doZipExtractorWork( String name) {
        // The archive path is FILE_DIR plus name, for example
        // "/data/data/com.obvotor.chongmai/app.zip", and the archive is extracted into FILE_DIR
        // itself.
        new ZipExtractorTask(FILE_DIR+name,FILE_DIR,mContext,true,MainModel.this).execute();
    }


    @Override
    public void upDate(String msg) {
        view.upDate(msg);
    }

    @Override
    public void saveInfo() {
        SharedPreferencesUtil.setPreferences(mContext,"versionCode",newVersionCode);
        // Loads with the stored appName rather than the version code saved on the line above.
        view.load(SharedPreferencesUtil.getPreferences(mContext,"appName"));
    }

    private void doDownLoadWork(final String url){
            //按照版本号先清空文件夹，再下载
            String oldVersionCode = SharedPreferencesUtil.getPreferences(mContext, "versionCode");
            // The folder is named by the old version code, for example FILE_DIR + "3"; when it is
            // absent, deleteDirectory returns false, the result is ignored and the download still
            // starts.
            deleteDirectory(FILE_DIR+oldVersionCode);
            new DownLoaderTask(url, FILE_DIR, mContext,MainModel.this).execute();
    }


    //删除文件夹和文件夹里面的文件
    public boolean deleteFile(String filePath) {
        // Returns false for directories and for missing paths, since only regular files are
        // deleted.
        boolean flag = false;
        File file = new File(filePath);
        if (file.isFile() && file.exists()) {
            flag = file.delete();
        }
        return flag;
    }
    public boolean deleteDirectory(String dir) {
        // Makes sure the path ends in a separator before the File is built.
        if (!dir.endsWith(File.separator))
            dir = dir + File.separator;
        File dirFile = new File(dir);
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }
        boolean flag = true;
        File[] files = dirFile.listFiles();
        // listFiles gives null when the directory cannot be listed; the method then returns true
        // and leaves the directory in place.
        if (files==null) {
            return true;
        }
        // Deletes depth first, and the first failure stops the loop, leaving the remaining entries
        // on disk.
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                flag = deleteFile(files[i].getAbsolutePath());
                if (!flag) break;
            }
            else {
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag) break;
            }
        }
        if (!flag)
            return false;

        // Deleting the directory comes last because File.delete fails on a directory that is not
        // empty.
        if (dirFile.delete()) {
            return true;
        }
        else {
            return false;
        }
    }


}
