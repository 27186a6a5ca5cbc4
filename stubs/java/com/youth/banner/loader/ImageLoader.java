/*
 * Stand-in for the youth banner library's ImageLoader, not the real one. Here it is what the
 * stand-in Banner uses for each page: createImageView makes the page's ImageView and
 * displayImage, written by the app, loads one image path into it.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {

    /** Loads path (one entry of the list given to Banner.setImages) into imageView. */
    public abstract void displayImage(Context context, Object path, ImageView imageView);

    /** The view for one page: an ImageView that fills the page, cropping the image to fit. */
    public ImageView createImageView(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }
}
