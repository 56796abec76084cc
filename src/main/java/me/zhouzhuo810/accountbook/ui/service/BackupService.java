/*
 * Runs a backup as queued background work. startBackup adds the manual-or-automatic flag to the
 * caller's intent and enqueues it. onHandleWork reads that flag, makes sure the backup directory
 * exists, builds a timestamped name and hands the job to BackupHelper. The MyApp backup-running
 * flag is raised first and lowered by the helper's finish callback or by the exception path.
 */
package me.zhouzhuo810.accountbook.ui.service;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

import me.zhouzhuo810.accountbook.MyApp;
import me.zhouzhuo810.accountbook.common.constant.AppDirs;
import me.zhouzhuo810.accountbook.util.BackupHelper;
import me.zhouzhuo810.magpiex.utils.DateUtil;
import me.zhouzhuo810.magpiex.utils.RxHelper;
import me.zhouzhuo810.magpiex.utils.ToastUtil;

/**
 * Tag: BackupService
 * Note: backup service
 */
public class BackupService extends JobIntentService {

    /**
     * The byHand extra is written into the given intent itself, and every call enqueues under the
     * same fixed job id 123.
     */
    public static void startBackup(Context context, Intent intent, boolean byHand) {
        JobIntentService.enqueueWork(context,
                BackupService.class, 123,
                intent.putExtra("byHand", byHand));
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        MyApp.setBackupRunning(true);
        boolean byHand = intent.getBooleanExtra("byHand", false);
        String path = AppDirs.dir;
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The name is the current time in the pattern yyyy_MM_dd_HH_mm_ss, and an automatic run
        // appends "_auto", so a manual and an automatic backup in the same second still get
        // different names.
        final String fileName = DateUtil.getNowString(new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault())) + (byHand ? "" : "_auto");
        final String displayName = fileName + ".json";
        try {
            BackupHelper.startBackup(path, fileName, displayName, new BackupHelper.BackupCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onFinish() {
                    // On the normal path only this callback clears the running flag, since onStart
                    // does nothing.
                    MyApp.setBackupRunning(false);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // The flag is cleared here as well, so a thrown exception does not leave it set.
            MyApp.setBackupRunning(false);

            // Passes the error message through a one-item stream instead of calling ToastUtil.showToast directly
            // from this worker method.
            Observable.just(1)
                    .compose(RxHelper.ioToMain())
                    .subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer integer) {
                            ToastUtil.showToast("备份出错了,请重试~");
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                        }
                    });
        }
    }
}
