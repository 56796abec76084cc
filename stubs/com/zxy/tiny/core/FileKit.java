// Stand-in for Tiny (com.zxy.tiny): where compressed pictures are written.
package com.zxy.tiny.core;

import android.app.Application;
import android.os.Environment;

import com.zxy.tiny.Tiny;

import java.io.File;

public class FileKit {

    /**
     * The "tiny" folder beside the app's external files folder, or beside its internal files
     * folder when external storage is not mounted. Created when missing.
     */
    public static File getDefaultFileCompressDirectory() {
        Application app = Tiny.getInstance().getApplication();
        File base = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            base = app.getExternalFilesDir(null);
        }
        if (base == null) {
            base = app.getFilesDir();
        }
        File dir = new File(base.getParentFile(), "tiny");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
