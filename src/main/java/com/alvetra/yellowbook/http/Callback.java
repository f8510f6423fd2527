package com.alvetra.yellowbook.http;

/**
 * Listener for an asynchronous result; success and failure both report a value of type E.
 */
public interface Callback<E> {
    void onSuccess(E response);
    void onFailure(E response);
}
