/*
 * Tints an ImageView by setting a color filter on the view, not on its drawable.
 */
package me.zhouzhuo810.accountbook.util;

import android.widget.ImageView;

/**
 * Image view helpers.
 */
public class ImageUtils {

    /**
     * Tints the view itself, so an image set later is tinted too.
     */
    public static void setTint(ImageView imageView, int color) {
        imageView.setColorFilter(color);
    }
}
