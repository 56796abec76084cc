// Stand-in for the helper library's asset helper: reads an asset as UTF-8 text.
package me.zhouzhuo810.magpiex.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class AssetUtil {

    /** The asset's text, or null when it cannot be read. */
    public static String readString(String assetName) {
        try (InputStream in = AppUtil.getContext().getAssets().open(assetName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (FileUtil.copyStream(in, out) < 0) {
                return null;
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }
}
