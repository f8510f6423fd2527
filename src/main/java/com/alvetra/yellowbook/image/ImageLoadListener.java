/*
 * Image-loading listener that fades an image into its view the first time a given URI finishes
 * loading, and does nothing on start, failure or cancellation. The URIs already shown are recorded
 * in a static list shared by every instance.
 */
package com.alvetra.yellowbook.image;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ImageLoadListener implements ImageLoadingListener {
    /**
     * Each call on the list is synchronized, and entries are never removed, so a URI that has
     * faded in once is shown without animation afterwards.
     */
    static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        if (loadedImage != null) {
            // The view is cast directly, so this listener only suits ImageView targets; the first
            // display runs a 500 ms fade.
            ImageView imageView = (ImageView)view;
            // Animate only the first time an image is shown
            boolean firstDisplay = !displayedImages.contains(imageUri);
            if (firstDisplay) {
                FadeInBitmapDisplayer.animate(imageView, 500);
                displayedImages.add(imageUri);
            }
        }
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }
}
