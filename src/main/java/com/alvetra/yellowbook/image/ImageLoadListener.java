package com.alvetra.yellowbook.image;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Fades in each image URL the first time it is shown in the process.
 */
public class ImageLoadListener implements com.d.a.b.f.a_2 {
    /**
     * Static and synchronized because loads for many rows finish on different threads.
     */
    static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

    @Override
    public void a(String imageUri, View view) {

    }

    @Override
    public void a(String imageUri, View view, com.d.a.b.a.b_2 failReason) {

    }

    @Override
    public void a(String imageUri, View view, Bitmap loadedImage) {
        if (loadedImage != null) {
            ImageView imageView = (ImageView)view;
            // Animate only the first time an image is shown
            boolean firstDisplay = !displayedImages.contains(imageUri);
            if (firstDisplay) {
                // Fades in over 500 ms.
                com.d.a.b.c.b_2.a(imageView, 500);
                displayedImages.add(imageUri);
            }
        }
    }

    @Override
    public void b(String imageUri, View view) {

    }
}
