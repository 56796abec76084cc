/*
 * Checks whether the package in QQ_PACKAGE is installed and opens its QR scan screen through a
 * deep link limited to that package.
 */
package me.zhouzhuo810.accountbook.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * 手机QQ打赏工具类
 */
public class QqUtil {

    private static final String QQ_PACKAGE = "com.tencent.mobileqq";

    public static boolean hasInstalledQq(Context context) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, and that is
            // how false is returned.
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 打开手机QQ扫一扫，从相册选择已保存的二维码图片
     */
    public static boolean donateViaQq(Activity activity, String imagePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqapi://qrcode/scan_qrcode?version=1&src_type=app"));
        intent.setPackage(QQ_PACKAGE);
        try {
            // Any failure to start, such as no activity handling the link, returns false instead
            // of throwing.
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
