/*
 * Looks icons up by name at runtime, mipmaps first and then drawables, in the app's own package. A
 * missing name gives 0 or null rather than an exception.
 */
package me.zhouzhuo810.accountbook.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * Icons stored by resource name (type and wallet icons from the seed data).
 */
public class DrawableUtils {

    /**
     * The mipmap of that name, or 0 when there is none.
     */
    public static int getMipmapResId(Context context, String name) {
        if (name == null) {
            return 0;
        }
        // getIdentifier returns 0 when no mipmap has that name, and getDrawable takes 0 to mean
        // not found.
        return context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
    }

    /**
     * The mipmap or drawable of that name, or null when there is none.
     */
    public static Drawable getDrawable(Context context, String name) {
        int id = getMipmapResId(context, name);
        if (id == 0 && name != null) {
            id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        }
        return id == 0 ? null : ContextCompat.getDrawable(context, id);
    }
}
