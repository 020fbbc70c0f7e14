/*
 * Sends a form as a URL-encoded POST on a new thread and returns the reply, parsed as a JSON
 * object, on the main thread. post wraps send, which does the blocking I/O. Any exception there,
 * including a body that isn't JSON, becomes the error text instead. Each request ends in exactly
 * one call to requestSuccess or requestError.
 */
package com.dralato.release.net;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

public class HttpRequest {
    /**
     * Bound to the main looper, so replies run on the UI thread whichever thread first loads this
     * class.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * POSTs the form on a background thread; the JSON reply, or the failure's message, reaches the
     * response on the main thread.
     */
    public static void post(final String url, final Map<String, String> params, final JsonResponse response) {
        // Starts one new thread per request, and nothing limits how many run at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject json = null;
                String error = null;
                try {
                    json = new JSONObject(send(url, params));
                } catch (Exception e) {
                    // The error text is the exception's class and message, for example
                    // java.net.ConnectException followed by its detail, and callers pass it on as
                    // the failure reason.
                    error = e.toString();
                }
                // Copied into final locals so that the main-thread task can read them.
                final JSONObject reply = json;
                final String msg = error;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (reply != null) {
                            response.requestSuccess(reply);
                        } else {
                            response.requestError(msg);
                        }
                    }
                });
            }
        }).start();
    }

    private static String send(String url, Map<String, String> params) throws Exception {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Null values are left out, so {uid=10001, birthday=null} sends only uid=10001; the
            // order of keys follows the map's iteration.
            if (entry.getValue() == null) {
                continue;
            }
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Allows 10 s to connect and 10 s to read.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // Writing a body with doOutput set makes HttpURLConnection send a POST.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // getInputStream throws for 4xx and 5xx statuses, so those replies reach requestError and
        // never requestSuccess.
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
        } finally {
            connection.disconnect();
        }
        return body.toString("UTF-8");
    }
}
