/*
 * Exposes two methods to WebView JavaScript: one logs the HTML it receives, the other starts a
 * view intent for a fixed web address.
 */
package com.telvavio.sdk.b;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.telvavio.sdk.a.DisplayInfo;

public class JsBridge {
    private DisplayInfo displayInfo;
    public Context context;

    public JsBridge(Context context) {
        this.context = context;

        this.displayInfo = new DisplayInfo(context);
    }

    @JavascriptInterface
    public void processHTML(String html) {
        // Appending an empty string makes a null argument log as the text null.
        Log.i("infoHTM", html + "");
    }

    @JavascriptInterface
    public void showToast(final String toast) {
        Intent browserIntent =
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.shop.example/"));
        context.startActivity(browserIntent);
    }
}
