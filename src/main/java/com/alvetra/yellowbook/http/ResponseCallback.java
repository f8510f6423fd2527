package com.alvetra.yellowbook.http;

import okhttp3.Call;
import okhttp3.Response;

import java.io.IOException;

/**
 * Turns an HTTP response into Callback calls carrying strings.
 */
public class ResponseCallback implements okhttp3.Callback {
    Callback listener;

    public ResponseCallback() {

    }

    public ResponseCallback(Callback listener) {
        this.listener = listener;
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        String body = null;
        // A missing or unsuccessful response still calls onSuccess, with a null body; an
        // unsuccessful one is closed unread.
        if (response != null && response.isSuccessful()) {
            body = response.body().string();
        } else if (response != null) {
            response.close();
        }

        listener.onSuccess(body);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Failure passes only the exception message, which may be null.
        listener.onFailure(e.getMessage());
    }
}
