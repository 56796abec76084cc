// Stand-in for the helper library's album picker: holds the activity an album request starts from.
package me.zhouzhuo810.magpiex.utils;

import android.app.Activity;

public class ImagePicker {

    final Activity activity;

    public ImagePicker(Activity a) {
        this.activity = a;
    }
}
