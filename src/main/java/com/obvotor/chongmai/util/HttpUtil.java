/*
 * GET helpers over HttpURLConnection. open sets a 10 s connect timeout and a 30 s read timeout,
 * and copy pumps one stream into another and closes both. urlConnection combines the two to read
 * the body of a 200 answer as UTF-8. open and copy are package-private and are also used by
 * DownLoaderTask.
 */
package com.obvotor.chongmai.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {

    /**
     * GETs url and returns the body when the answer is 200, else null.
     */
    public static String urlConnection(String url, Context context) {
        try {
            HttpURLConnection connection = open(url);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            copy(connection.getInputStream(), body);
            return body.toString("UTF-8");
        } catch (Exception e) {
            // Exceptions, such as a timeout or a malformed URL, give null just as a status other
            // than 200 does.
            return null;
        }
    }

    static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10 * 1000);
        connection.setReadTimeout(30 * 1000);
        return connection;
    }

    static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            // The loop ends when read returns -1. A blocking read into a non-empty buffer never
            // returns 0.
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        } finally {
            in.close();
            out.close();
        }
    }
}
