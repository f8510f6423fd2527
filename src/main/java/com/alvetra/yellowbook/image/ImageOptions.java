/*
 * Builds the display options used for the app list icons. Images are cached in memory and on disk,
 * scaled exactly to the view, decoded as RGB_565 (two bytes per pixel) and rotated to follow their
 * EXIF orientation. Each call returns a new options object.
 */
package com.alvetra.yellowbook.image;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class ImageOptions {
    public static DisplayImageOptions defaultOptions() {
        return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(0)
                .showImageOnFail(0)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(0))
                .build();
    }
}
