/*
 * Lazily created singleton that sends GET requests through the shared OkHttp client in AppConfig
 * and reports each one to a ResponseCallback.
 */
package com.alvetra.yellowbook.http;

import okhttp3.Call;
import okhttp3.Request;

import com.alvetra.yellowbook.config.AppConfig;

public class HttpClient {
    private static HttpClient instance;

    public static final HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    public void get(String url, ResponseCallback callback) {
        Request request = new Request.Builder()
                .url(url)
                .build();

        // enqueue returns at once; OkHttp calls the callback later on one of its own worker
        // threads.
        Call call = AppConfig.httpClient.newCall(request);
        call.enqueue(callback);
    }
}
