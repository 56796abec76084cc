// Stand-in for the helper library's zip helper: zips a folder and unzips an archive with java.util.zip.
package me.zhouzhuo810.magpiex.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    /** A fresh unique name (no extension). */
    public static String createFileName() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** Writes srcDir (a folder or a file) into zipFile; entry names start with srcDir's own name, e.g. "tiny/a.jpg". */
    public static boolean zipFile(File srcDir, File zipFile) throws IOException {
        if (srcDir == null || zipFile == null || !srcDir.exists()) {
            return false;
        }
        File parent = zipFile.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile))) {
            add(zos, srcDir, srcDir.getName(), zipFile);
            return true;
        }
    }

    private static void add(ZipOutputStream zos, File f, String name, File skip) throws IOException {
        if (f.isDirectory()) {
            File[] children = f.listFiles();
            if (children == null || children.length == 0) {
                zos.putNextEntry(new ZipEntry(name + "/"));
                zos.closeEntry();
                return;
            }
            for (File c : children) {
                if (!c.equals(skip)) {
                    add(zos, c, name + "/" + c.getName(), skip);
                }
            }
            return;
        }
        zos.putNextEntry(new ZipEntry(name));
        try (InputStream in = new FileInputStream(f)) {
            if (FileUtil.copyStream(in, zos) < 0) {
                throw new IOException("copy failed: " + f);
            }
        }
        zos.closeEntry();
    }

    /** Unpacks zipPath into destDir; the files written, or null on failure. */
    public static List<File> unzipFile(String zipPath, String destDir) {
        List<File> files = new ArrayList<>();
        try (ZipFile zip = new ZipFile(zipPath)) {
            File dest = new File(destDir);
            String destCanon = dest.getCanonicalPath() + File.separator;
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(dest, entry.getName());
                if (!out.getCanonicalPath().startsWith(destCanon)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                File parent = out.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                try (InputStream in = zip.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
                    if (FileUtil.copyStream(in, os) < 0) {
                        return null;
                    }
                }
                files.add(out);
            }
            return files;
        } catch (IOException e) {
            return null;
        }
    }
}
