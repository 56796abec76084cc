/*
 * Saves a bitmap as a full-quality JPEG in a Pictures/ZzNote location, through MediaStore on
 * Android Q and later and as a direct file in the public Pictures directory before that. When the
 * recycle flag is set, the image from the previous flagged call is deleted first through
 * clearLastPayImage, and the new image's location is stored with SpUtil so the next flagged call
 * can remove it. On older versions a media-scan broadcast follows the write, so the file can
 * appear in galleries.
 */
package me.zhouzhuo810.accountbook.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;


import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import me.zhouzhuo810.magpiex.utils.SpUtil;

/**
 * 图片保存工具类
 */
public class PictureSaver {

    /**
     * 保存bitmap, 图片格式要求 jpg
     *
     * @return 是否成功
     */
    public static boolean saveBitmap(final Context context, final Bitmap bitmap, String cacheFileNamePrefix, boolean recycle) {
        // Always recycles the bitmap after a successful write; the caller's recycle flag only
        // controls clearing and recording the previous image.
        return saveBitmapFile(context, bitmap, cacheFileNamePrefix, recycle, true);
    }

    /**
     * 保存bitmap, 图片格式要求 jpg
     *
     * @param context                    上下文
     * @param bitmap                     图片
     * @param cacheFileNamePrefix        文件名（仅 Q 及以上版本使用）
     * @param recycleBitmap              保存后是否回收图片
     * @param recycle                    是否清除并记录上次的截图
     * @return 是否成功
     */
    public static boolean saveBitmapFile(final Context context, final Bitmap bitmap, String cacheFileNamePrefix, boolean recycle, boolean recycleBitmap) {

        // 清除上次的截图
        if (recycle) {
            // The previous image is deleted before the new one is created, so it is gone even if
            // this save then fails.
            clearLastPayImage(context);
        }

        // 是否为Q版本
        boolean isQVersion = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;

        if (isQVersion) {
            // On Q and later, the prefix is used as the display name exactly as given, with no
            // timestamp or extension added.
            String fileName = cacheFileNamePrefix;
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
            contentValues.put(MediaStore.Images.Media.DESCRIPTION, fileName);
            contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/ZzNote");
            // insert creates the MediaStore row under Pictures/ZzNote and returns its content URI,
            // which is then opened for writing.
            Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            if (uri == null) {
                // 插入失败
                return false;
            }
            if (recycle) {
                // The URI is stored before any bytes are written, so a later clearLastPayImage
                // also removes an entry whose write failed.
                SpUtil.putString("sp_key_of_q_pay_uri", uri.toString());
            }
            try {
                OutputStream outputStream = context.getContentResolver().openOutputStream(uri);
                if (outputStream == null) {
                    return false;
                }
                try {
                    // Quality 100 is the highest JPEG setting. The stream is closed in finally
                    // even when compress or flush throws, and the outer catch then returns false.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    outputStream.flush();
                } finally {
                    outputStream.close();
                }

                // With recycleBitmap true, the bitmap is recycled after a successful write, so the
                // caller must not use it afterwards.
                if (recycleBitmap) {
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

        } else {
            File pictureFolder =
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            String cacheFolder = pictureFolder.getAbsolutePath() + File.separator + "ZzNote";
            File targetFolderFile = new File(cacheFolder);
            if (!targetFolderFile.exists()) {
                targetFolderFile.mkdirs();
            }
            String finalFileName;
            try {
                // Files are named by the current second through newFileName, so two saves within
                // the same second target the same path and the later one overwrites the earlier.
                finalFileName = cacheFolder + File.separator + newFileName() + ".jpg";
                if (recycle) {
                    // As on Q, the path is recorded before the write.
                    SpUtil.putString("sp_key_of_non_q_pay_path", finalFileName);
                }
                File finalFile = new File(finalFileName);
                if (bitmap == null) {
                    return false;
                }
                FileOutputStream outputStream = new FileOutputStream(finalFile);
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    outputStream.flush();
                } finally {
                    outputStream.close();
                }
                if (recycleBitmap) {
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
            } catch (Exception e) {
                return false;
            }
            try {
                // A failed scan does not fail the save, since the file is already written.
                scanMediaFile(context, finalFileName);
            } catch (Exception ignored) {
            }
            return true;
        }
    }

    /**
     * 清除上次的截图
     *
     * @param context 上下文
     */
    public static void clearLastPayImage(Context context) {
        // 如果是Q版本，使用URI擦除
        boolean isQVersion = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        if (isQVersion) {
            String uriStr = SpUtil.getString("sp_key_of_q_pay_uri");
            // Nothing is deleted when no URI has been stored; failures during parse or delete are
            // printed and ignored.
            if (uriStr != null) {
                try {
                    Uri uri = Uri.parse(uriStr);
                    context.getContentResolver().delete(uri, null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            String pictureAbsPath = SpUtil.getString("sp_key_of_non_q_pay_path");
            if (pictureAbsPath != null) {
                File pic = new File(pictureAbsPath);
                // The result of delete is ignored, so a file that is already gone is not an error.
                pic.delete();
            }
        }
    }


    /**
     * 生成新的文件名
     *
     * @return 新文件名
     */
    public static String newFileName() {
        return currentTimestamp();
    }

    /**
     * 获取时间戳
     *
     * @return 时间戳
     */
    public static String currentTimestamp() {
        // A new SimpleDateFormat is made on each call, so no instance of that non-thread-safe
        // class is shared. The pattern joins year, month, day, hour, minute and second with
        // underscores, using the default locale.
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault());
        return simpleDateFormat.format(date);
    }

    /**
     * 通知系统将文件加入媒体库
     *
     * @param context  上下文
     * @param fileName 文件名
     */
    public static void scanMediaFile(Context context, String fileName) {
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri;
        try {
            // fromFile yields a file URI for the path; if it throws, the raw string is parsed
            // instead.
            uri = Uri.fromFile(new File(fileName));
        } catch (Exception e) {
            e.printStackTrace();
            uri = Uri.parse(fileName);
        }
        scanIntent.setData(uri);
        try {
            // Broadcast failures are printed and do not reach the caller.
            context.sendBroadcast(scanIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
