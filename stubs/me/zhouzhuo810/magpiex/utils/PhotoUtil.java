// Stand-in for the helper library's photo helper: starts the album or the camera and turns their results into files.
package me.zhouzhuo810.magpiex.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class PhotoUtil {

    private static final int REQUEST_ALBUM = 3101;
    private static final int REQUEST_CAMERA = 3102;

    private static File pendingCameraFile;

    public static boolean openAlbum(ImagePicker p) {
        if (p == null || p.activity == null) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        try {
            p.activity.startActivityForResult(intent, REQUEST_ALBUM);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    public static void openCamera(Activity a, File dir, String authority) {
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        Uri uri = FileProvider.getUriForFile(a, authority, file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        pendingCameraFile = file;
        try {
            a.startActivityForResult(intent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            pendingCameraFile = null;
        }
    }

    /** The picked picture copied into the app's cache, or null when the result is not a picked album picture. */
    public static File getAlbumImage(@Nullable ImagePicker picker, int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode != REQUEST_ALBUM || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return null;
        }
        Uri uri = data.getData();
        if ("file".equals(uri.getScheme()) && uri.getPath() != null) {
            return new File(uri.getPath());
        }
        Context c = picker != null && picker.activity != null ? picker.activity : AppUtil.getContext();
        File out = new File(c.getCacheDir(), "album_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = c.getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(out)) {
            if (in == null) {
                return null;
            }
            FileUtil.copyStream(in, os);
            return out;
        } catch (Exception e) {
            return null;
        }
    }

    /** The file the camera wrote, or null when the result is not a finished camera shot. */
    public static File getCameraImage(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode != REQUEST_CAMERA) {
            return null;
        }
        File f = pendingCameraFile;
        pendingCameraFile = null;
        return resultCode == Activity.RESULT_OK ? f : null;
    }
}
