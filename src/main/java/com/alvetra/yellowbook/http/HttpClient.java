package com.alvetra.yellowbook.http;

import a.e;
import a.y;

import com.alvetra.yellowbook.config.AppConfig;

/**
 * Lazily created singleton; creation is not synchronized.
 */
public class HttpClient {
    private static HttpClient instance;

    public static final HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    /**
     * Queues the request asynchronously through the shared client in AppConfig; the callback runs
     * when it completes.
     */
    public void get(String url, ResponseCallback callback) {
        y request = new y.a_2()
                .a(url)
                .a();

        e call = AppConfig.httpClient.a(request);
        call.a(callback);
    }
}
