/*
 * Stand-in for Fast Android Networking (com.androidnetworking), which no registry here serves:
 * POSTs the string body with java.net.HttpURLConnection on a background thread and delivers the
 * JSON answer, or the failure, on the main looper.
 */
package com.androidnetworking;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class ANRequest {
    private final String url;
    private final Map<String, String> headers;
    private final String body;

    private ANRequest(PostRequestBuilder builder) {
        url = builder.url;
        headers = builder.headers;
        body = builder.body;
    }

    /**
     * Each call starts a new thread, whereas the library runs requests on its own executor.
     */
    public void getAsJSONObject(final JSONObjectRequestListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final JSONObject response = new JSONObject(send());
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResponse(response);
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(new ANError(String.valueOf(e.getMessage()), e));
                        }
                    });
                }
            }
        }).start();
    }

    private String send() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            // Any status outside 200 to 299 becomes a plain exception, so onError sees only the
            // text "HTTP" and the code, whereas the library's ANError also carries the error code
            // and the response body.
            if (status < 200 || status > 299) {
                throw new Exception("HTTP " + status);
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    answer.write(buffer, 0, n);
                }
            }
            return answer.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    public static class PostRequestBuilder {
        private final String url;
        private final Map<String, String> headers = new LinkedHashMap<>();
        private String body = "";

        PostRequestBuilder(String url) {
            this.url = url;
        }

        /**
         * The priority is ignored here, whereas the library uses it to order queued requests.
         */
        public PostRequestBuilder setPriority(Priority priority) {
            return this;
        }

        public PostRequestBuilder setContentType(String contentType) {
            headers.put("Content-Type", contentType);
            return this;
        }

        public PostRequestBuilder addHeaders(String key, String value) {
            headers.put(key, value);
            return this;
        }

        public PostRequestBuilder addStringBody(String body) {
            this.body = body;
            return this;
        }

        public ANRequest build() {
            return new ANRequest(this);
        }
    }
}
