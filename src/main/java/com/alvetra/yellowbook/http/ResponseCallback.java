package com.alvetra.yellowbook.http;

import a.aa;
import a.e;
import a.f;

import java.io.IOException;

/**
 * Turns an HTTP response into Callback calls carrying strings.
 */
public class ResponseCallback implements f {
    Callback listener;

    public ResponseCallback() {

    }

    public ResponseCallback(Callback listener) {
        this.listener = listener;
    }

    @Override
    public void a(e call, aa response) {
        String body = null;
        // A missing or unsuccessful response still calls onSuccess, with a null body.
        if (response != null && response.c()) {
            body = response.f().d();
        }

        listener.onSuccess(body);
    }

    @Override
    public void a(e call, IOException e) {
        // Failure passes only the exception message, which may be null.
        listener.onFailure(e.getMessage());
    }
}
