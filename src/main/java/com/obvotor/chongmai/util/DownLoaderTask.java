/*
 * Does the download step of a bundle update. doInBackground fetches the URL into dir and returns
 * the saved file name, or null on any failure. onPostExecute runs on the main thread and either
 * passes the name to the model's doZipExtractorWork or reports "error".
 */
package com.obvotor.chongmai.util;

import android.content.Context;
import android.os.AsyncTask;

import com.obvotor.chongmai.model.MainModel;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;

/**
 * Downloads url into dir, under the url's last path segment, then has the model unzip it. Only an
 * https url is fetched.
 */
public class DownLoaderTask extends AsyncTask<Void, Void, String> {
    private final String url;
    private final String dir;
    private final MainModel model;

    public DownLoaderTask(String url, String dir, Context context, MainModel model) {
        this.url = url;
        this.dir = dir;
        this.model = model;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            if (!url.startsWith("https://")) return null;
            HttpURLConnection connection = HttpUtil.open(url);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            String name = url.substring(url.lastIndexOf('/') + 1);
            new File(dir).mkdirs();
            // copy closes both streams, including the FileOutputStream opened here.
            HttpUtil.copy(connection.getInputStream(), new FileOutputStream(new File(dir, name)));
            return name;
        } catch (Exception e) {
            // Any exception, such as a timeout from the limits set in open, becomes null and takes
            // the "error" path.
            return null;
        }
    }

    @Override
    protected void onPostExecute(String name) {
        if (name != null) {
            model.doZipExtractorWork(name);
        } else {
            model.upDate("error");
        }
    }
}
