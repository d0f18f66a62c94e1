/* Stand-in for SignalA (not served by any registry): the HTTP requests of SignalR long polling. */
package com.zsoft.signala.transport.longpolling;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class LongPollingTransport {

    /**
     * GETs url, or POSTs form when it is not null, and returns the body of a 200 answer.
     */
    public String request(String url, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10 * 1000);
        connection.setReadTimeout(60 * 1000);
        if (form != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
        }
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = connection.getInputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
        in.close();
        return body.toString("UTF-8");
    }
}
