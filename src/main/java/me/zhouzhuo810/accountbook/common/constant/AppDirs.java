package me.zhouzhuo810.accountbook.common.constant;

import android.os.Environment;

import java.io.File;

/**
 * 备份用到的目录
 */
public class AppDirs {

    /**
     * 本地备份（json）目录
     */
    public static String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "AccountBook" + File.separator + "backup";

    /**
     * 云端备份下载目录，与本地备份同一目录，以分隔符结尾
     */
    public static String BACKUP_DIR = dir + File.separator;

    /**
     * 图片备份目录，只保留最新的四个
     */
    public static String PICTURES_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "AccountBook" + File.separator + "pictures";
}
