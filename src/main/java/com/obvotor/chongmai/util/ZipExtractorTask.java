/*
 * Does the unzip step of a bundle update. doInBackground streams the zip entries into dir and
 * returns the top path segment of the first entry, or null on any failure. onPostExecute runs on
 * the main thread and either stores that folder name as "appName" and calls model.saveInfo, or
 * reports "error". replaceAll decides whether files already on disk are overwritten or kept.
 */
package com.obvotor.chongmai.util;

import android.content.Context;
import android.os.AsyncTask;

import com.obvotor.chongmai.model.MainModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unzips zipPath into dir, stores the zip's top folder as "appName", then has the model save the
 * new version.
 */
public class ZipExtractorTask extends AsyncTask<Void, Void, String> {
    private final String zipPath;
    private final String dir;
    private final Context context;
    private final boolean replaceAll;
    private final MainModel model;

    public ZipExtractorTask(String zipPath, String dir, Context context, boolean replaceAll, MainModel model) {
        this.zipPath = zipPath;
        this.dir = dir;
        this.context = context;
        this.replaceAll = replaceAll;
        this.model = model;
    }

    @Override
    protected String doInBackground(Void... params) {
        String top = null;
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                // Only the first entry counts. If it is 2.1/index.html, top is "2.1". An entry
                // with no slash, such as index.html, gives its whole name.
                if (top == null) top = entry.getName().split("/")[0];
                File file = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else if (replaceAll || !file.exists()) {
                    // Parent folders are created here because an archive need not list directory
                    // entries. The test archive holds only 2.1/index.html.
                    file.getParentFile().mkdirs();
                    FileOutputStream out = new FileOutputStream(file);
                    byte[] buffer = new byte[8192];
                    for (int n; (n = zip.read(buffer)) > 0; ) out.write(buffer, 0, n);
                    out.close();
                }
            }
            // An archive with no entries returns null, which onPostExecute reports as an error.
            return top;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(String top) {
        if (top != null) {
            SharedPreferencesUtil.setPreferences(context, "appName", top);
            model.saveInfo();
        } else {
            model.upDate("error");
        }
    }
}
