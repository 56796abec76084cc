// Stand-in for Tiny (com.zxy.tiny): compresses a picture file into a JPEG in the compress
// directory (see core.FileKit) with Bitmap.compress, and reports the written file to the callback.
package com.zxy.tiny;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zxy.tiny.callback.FileCallback;
import com.zxy.tiny.core.FileKit;

import java.io.File;
import java.io.FileOutputStream;

public class Tiny {

    /** Longest side of a compressed picture, in pixels. */
    private static final int MAX_SIDE = 1920;
    private static final int QUALITY = 76;

    private static final Tiny INSTANCE = new Tiny();

    private Application application;

    public static Tiny getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }

    /**
     * Only a file source with file output exists here, while the real Tiny also takes bitmaps,
     * URIs, byte arrays and streams and can return bitmaps.
     */
    public Source source(File file) {
        return new Source(file);
    }

    public static class Source {
        private final File file;

        Source(File file) {
            this.file = file;
        }

        public FileCompressor asFile() {
            return new FileCompressor(file);
        }
    }

    public static class FileCompressor {
        private final File file;

        FileCompressor(File file) {
            this.file = file;
        }

        /** Compresses at once and calls back on the calling thread. */
        public void compress(FileCallback callback) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                int sample = 1;
                while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
                    sample *= 2;
                }
                options = new BitmapFactory.Options();
                options.inSampleSize = sample;
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                if (bitmap == null) {
                    callback.callback(false, null, new IllegalArgumentException("not a picture: " + file));
                    return;
                }
                File dir = FileKit.getDefaultFileCompressDirectory();
                File out = new File(dir, System.currentTimeMillis() + "_" + file.getName().hashCode() + ".jpg");
                boolean ok;
                try (FileOutputStream stream = new FileOutputStream(out)) {
                    ok = bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, stream);
                }
                bitmap.recycle();
                callback.callback(ok, ok ? out.getAbsolutePath() : null, null);
            } catch (Exception e) {
                callback.callback(false, null, e);
            }
        }
    }
}
