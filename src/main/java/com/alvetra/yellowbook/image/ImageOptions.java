package com.alvetra.yellowbook.image;

import android.graphics.Bitmap;

import com.d.a.b.a.d;
import com.d.a.b.c_2;

/**
 * Shared display settings for list icons.
 */
public class ImageOptions {
    public static c_2 defaultOptions() {
        // RGB_565 halves the memory of each bitmap compared with ARGB_8888, at the cost of the
        // alpha channel.
        return new c_2.a_2()
                .a(0)
                .b(0)
                .a(true)
                .c(true)
                .b(true)
                .a(d.EXACTLY)
                .a(Bitmap.Config.RGB_565)
                .d(true)
                .a(new com.d.a.b.c.b_2(0))
                .a();
    }
}
