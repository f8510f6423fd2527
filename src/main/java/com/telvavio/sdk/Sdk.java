/*
 * Holds one lazily created Sdk object that init fills with the application context, a Volley queue
 * running through HttpStack with pinning on, a notification manager and a DisplayInfo. The screen
 * getters forward to that DisplayInfo, so init with a non-null context must run before any of
 * them, or they throw NullPointerException.
 */
package com.telvavio.sdk;

import android.app.NotificationManager;
import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.telvavio.sdk.a.DisplayInfo;
import com.telvavio.sdk.c.HttpStack;

@SuppressWarnings("unused")
public class Sdk {
    private static Sdk instance;

    public static Context appContext;
    public static RequestQueue queue;
    public NotificationManager notificationManager;

    private DisplayInfo displayInfo;

    public static Sdk getInstance() {
        if (instance == null) {
            instance = new Sdk();
        }
        return instance;
    }

    public static void init(Context context) {
        Sdk.getInstance().initialize(context);
    }

    private void initialize(Context context) {

        // A null context leaves every field as it was, so displayInfo stays null.
        if (context != null) {
            appContext = context;

            displayInfo = new DisplayInfo(context);

            // Each init call builds a fresh queue and overwrites the static reference.
            queue = Volley.newRequestQueue(context, new HttpStack(true));

            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
    }

    public int getScreenWidth() {
        return displayInfo.getScreenWidth();
    }

    public String getPackageName() {
        return displayInfo.getPackageName();
    }

    public boolean isTablet() {
        return displayInfo.isTablet();
    }

    public int getDensity() {
        return displayInfo.getDensity();
    }
}
