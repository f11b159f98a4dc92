package com.qualeto.android.activity.domain;

import android.view.View;
import android.widget.ImageView;

import com.qualeto.android.model.helper.ImageLoader;

/**
 * How a list row shows its thumbnail: a row without one hides the image view.
 */
public class ImageDisplayPolicy {
    public void updateImage(ImageLoader imageLoader, ImageView imageView, String url) {
        if (url == null) {
            imageView.setVisibility(View.GONE);
        } else {
            // This is set back to visible, so that a view once set to GONE shows again when it
            // gets an image.
            imageView.setVisibility(View.VISIBLE);
            imageLoader.displayItemImage(url, imageView);
        }
    }
}
