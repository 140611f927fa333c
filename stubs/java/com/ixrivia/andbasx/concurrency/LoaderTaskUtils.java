// Stand-in for the maker's AndBasx library (not published): form-encoded HTTP POST off the main thread, answer on the main thread.
package com.ixrivia.andbasx.concurrency;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixrivia.andbasx.interfaces.LoaderTaskListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class LoaderTaskUtils {

    /** The system property that points every URL at another server: scheme, host and port. */
    public static final String SERVER_PROPERTY = "libredrive.server";

    /** What the finished task did; a listener receives it with the answer. */
    public enum Action { POST }

    private LoaderTaskUtils() {
    }

    /**
     * Keeps path and query of the URL; the server property, when set, gives scheme, host and port.
     */
    static String resolve(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty()) {
            return url;
        }
        URI uri = URI.create(url);
        String base = server.endsWith("/") ? server.substring(0, server.length() - 1) : server;
        return base + uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
    }

    public static final class Builder {

        private final Context context;
        private final LoaderTaskListener listener;
        private final String url;
        private final Map<String, String> params = new LinkedHashMap<>();
        private int titleRes;
        private int messageRes;
        private boolean showDialog;

        public Builder(Context context, LoaderTaskListener listener, String url) {
            this.context = context;
            this.listener = listener;
            this.url = url;
        }

        public Builder addParam(String key, String value) {
            params.put(key, value);
            return this;
        }

        /** Shows a progress dialog with this title and message while the request runs. */
        public Builder showDialog(int titleRes, int messageRes) {
            this.titleRes = titleRes;
            this.messageRes = messageRes;
            this.showDialog = true;
            return this;
        }

        public void launch() {
            final ProgressDialog dialog;
            if (showDialog) {
                dialog = new ProgressDialog(context);
                dialog.setTitle(titleRes);
                dialog.setMessage(context.getString(messageRes));
                dialog.setCancelable(false);
                dialog.show();
            } else {
                dialog = null;
            }
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String body = null;
                    String failure;
                    try {
                        HttpURLConnection connection = (HttpURLConnection) new URL(resolve(url)).openConnection();
                        int code = post(connection);
                        String answer = read(code < 400 ? connection.getInputStream() : connection.getErrorStream());
                        connection.disconnect();
                        if (code >= 200 && code < 300) {
                            body = answer;
                            failure = null;
                        } else {
                            failure = "HTTP " + code + ": " + answer;
                        }
                    } catch (Exception e) {
                        failure = e.toString();
                    }
                    final String result = body;
                    final String message = failure;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            if (message == null) {
                                listener.onLoaderTaskSuccess(Action.POST, result);
                            } else {
                                listener.onLoaderTaskFailed(Action.POST, message);
                            }
                        }
                    });
                }
            }, "LoaderTask").start();
        }

        private int post(HttpURLConnection connection) throws IOException {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
            }
            byte[] data = form.toString().getBytes(StandardCharsets.UTF_8);
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            connection.setFixedLengthStreamingMode(data.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(data);
            } finally {
                out.close();
            }
            return connection.getResponseCode();
        }

        private static String read(InputStream in) throws IOException {
            if (in == null) {
                return "";
            }
            try {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                int n;
                while ((n = in.read(chunk)) != -1) {
                    buffer.write(chunk, 0, n);
                }
                return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
            } finally {
                in.close();
            }
        }
    }
}
