/*
 * Reads facts for the context it was built with: default display width, package name, density
 * scale, and a tablet test that needs both an extra-large screen layout and one of a fixed set of
 * densities.
 */
package com.telvavio.sdk.a;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class DisplayInfo {

    private WindowManager windowManager;

    private Context context;

    public DisplayInfo(Context context) {
        this.context = context;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public int getScreenWidth() {
        Display display = windowManager.getDefaultDisplay();

        Point size = new Point();
        // x is the current width in pixels, so it changes with rotation.
        display.getSize(size);
        return size.x;
    }

    public String getPackageName() {
        return context.getPackageName();
    }

    public boolean isTablet() {
        boolean xlarge =
                ((context.getResources().getConfiguration().screenLayout
                        & Configuration.SCREENLAYOUT_SIZE_MASK)
                        == Configuration.SCREENLAYOUT_SIZE_XLARGE);

        if (xlarge) {
            DisplayMetrics metrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(metrics);
            int densityDpi = metrics.densityDpi;
            // MEDIUM and DEFAULT are both 160 dpi, so the list covers 160, 213, 240 and 320; an
            // extra-large screen at 480 dpi therefore reports false.
            if (densityDpi == DisplayMetrics.DENSITY_DEFAULT
                    || densityDpi == DisplayMetrics.DENSITY_HIGH
                    || densityDpi == DisplayMetrics.DENSITY_MEDIUM
                    || densityDpi == DisplayMetrics.DENSITY_TV
                    || densityDpi == DisplayMetrics.DENSITY_XHIGH) {
                return true;
            }
        }

        return false;
    }

    public int getDensity() {
        // The float scale is truncated: 1.5 becomes 1, 2.625 becomes 2 and 0.75 becomes 0.
        return (int) context.getResources().getDisplayMetrics().density;
    }
}
