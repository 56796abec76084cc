/*
 * Hosts the four main tabs and runs a phone-to-phone backup transfer in both directions. On the
 * sending side, a StartServerEvent leads through the storage permission to
 * HotspotServer.startServer, and its callbacks onServerStarted, onServerError and onServerStopped
 * record serverIp and show a QR code of the server address. Dismissing that dialog stops the
 * server. On the receiving side, a StartScanEvent requests camera and storage permission and
 * launches the zxing scanner; onActivityResult passes a scanned address to importBackupFromServer,
 * which imports the text backup and then downloads and unzips the image archive. Theme colors come
 * from SpUtil preferences and are reapplied on each ChangeThemeEvent.
 */
package me.zhouzhuo810.accountbook.ui.act;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Observable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import me.zhouzhuo810.accountbook.R;
import me.zhouzhuo810.accountbook.util.BackupUtils;
import me.zhouzhuo810.accountbook.util.StatusBarHelper;
import me.zhouzhuo810.accountbook.data.api.ApiClient;
import me.zhouzhuo810.accountbook.data.api.HotspotServer;
import me.zhouzhuo810.accountbook.data.api.entity.BackupEntity;
import me.zhouzhuo810.accountbook.data.event.ChangeThemeEvent;
import me.zhouzhuo810.accountbook.data.event.CountDataRefreshEvent;
import me.zhouzhuo810.accountbook.data.event.StartScanEvent;
import me.zhouzhuo810.accountbook.data.event.StartServerEvent;
import me.zhouzhuo810.accountbook.data.event.StopServerEvent;
import me.zhouzhuo810.accountbook.data.event.WalletDataRefreshEvent;
import me.zhouzhuo810.accountbook.ui.widget.QrCodeDialog;
import me.zhouzhuo810.accountbook.count.CountFragment;
import me.zhouzhuo810.accountbook.count.DetailsFragment;
import me.zhouzhuo810.accountbook.count.MeFragment;
import me.zhouzhuo810.accountbook.count.WalletFragment;
import me.zhouzhuo810.magpiex.ui.act.BaseActivity;
import me.zhouzhuo810.magpiex.ui.widget.TabBar;
import me.zhouzhuo810.magpiex.utils.CollectionUtil;
import me.zhouzhuo810.magpiex.utils.FileUtil;
import me.zhouzhuo810.magpiex.utils.RxHelper;
import me.zhouzhuo810.magpiex.utils.SpUtil;
import me.zhouzhuo810.magpiex.utils.StringUtil;
import me.zhouzhuo810.magpiex.utils.UiUtil;
import me.zhouzhuo810.magpiex.utils.ToastUtil;
import me.zhouzhuo810.magpiex.utils.ZipUtils;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity {

    /**
     * Staging folder on shared external storage for the downloaded archive. It is created before a
     * download and deleted after a successful unzip and each time the server stops.
     */
    private final String imageDir;

    private TabBar tabBar;

    /**
     * Time of the last back press that showed the exit hint. It is 0 until the first press, so the
     * first press always shows the hint.
     */
    private long lastBackPressTime;
    private QrCodeDialog qrCodeDialog;

    /**
     * Address reported while the server runs. It is set in onServerStarted and cleared to null in
     * onServerError and onServerStopped.
     */
    private String serverIp;
    private HotspotServer hotspotServer;
    /**
     * Archive name announced by the sending phone, read right after it is assigned in
     * importBackupFromServer.
     */
    private String backupFileName;

    public MainActivity() {
        // The path ends with a separator, so handleBackupEntity can append a file name directly.
        imageDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "AccountBook" + File.separator + "backup" + File.separator + "img" + File.separator;
    }

    private void showQrBitmap(String content) {
        // QR encoding runs on the io scheduler, and the bitmap is delivered on the main thread.
        // AutoDispose drops the result if the activity's lifecycle ends first. If createQrBitmap
        // returns null, RxJava 2 rejects the null value and the error consumer only prints it.
        Observable.just(content)
                .map(this::createQrBitmap)
                .compose(RxHelper.ioToMain())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(bitmap -> showQrImage(bitmap), Throwable::printStackTrace);
    }

    @SuppressLint("CheckResult")
    private void downloadBackupFile(String fileUrl, final String path) {
        // fileUrl is the absolute address built in importBackupFromServer. The map step runs off
        // the main thread. It streams the body to path, then picks the app's external files
        // directory, or the internal files directory when storage is unmounted or that call gives
        // null. It unzips into the parent of that directory. Every entry must first pass
        // entriesStayInDir; otherwise the result is false and nothing is extracted.
        ApiClient.create("http://" + serverIp + "/")
                .downloadFile(fileUrl)
                .map(new Function<ResponseBody, Boolean>() {
                    @Override
                    public Boolean apply(ResponseBody responseBody) {
                        if (writeResponseToFile(responseBody, path)) {
                            File appDir = null;
                            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                                appDir = getApplication().getExternalFilesDir(null);
                            }
                            if (appDir == null) {
                                appDir = getApplication().getFilesDir();
                            }
                            String basePath = appDir.getParentFile().getAbsolutePath();
                            if (!entriesStayInDir(path, basePath)) {
                                return false;
                            }
                            // Success means ZipUtils returned a non-empty list of extracted files,
                            // so an empty archive counts as failure.
                            return !CollectionUtil.isEmpty(ZipUtils.unzipFile(path, basePath));
                        }
                        return false;
                    }
                })
                .compose(RxHelper.ioToMain())
                .doOnComplete(new Action() {
                    @Override
                    public void run() {
                        hideLoading();
                    }
                })
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean unzipped) {
                        // The staging folder is removed and the success toast shown only after a
                        // successful unzip. A false result leaves the archive in imageDir and
                        // shows no message.
                        if (unzipped) {
                            FileUtil.deleteDir(imageDir);
                            ToastUtil.showToast("获取成功！");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        throwable.printStackTrace();
                        hideLoading();
                    }
                });
    }

    private void importBackupFromServer(final String host) {
        showLoading("正在导入数据...请勿关闭二维码");
        ApiClient.create(host)
                .getBackupInfo()
                .compose(RxHelper.ioToMain())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(new Consumer<BackupEntity>() {
                    @Override
                    public void accept(BackupEntity entity) {
                        if (entity == null) {
                            hideLoading();
                            return;
                        }
                        // The archive is requested only when the sender reports it as ready and
                        // gives a non-empty name. Every other case still imports the text data,
                        // through handleBackupEntity with a null url.
                        if (entity.isZipOk()) {
                            backupFileName = entity.getFileName();
                            if (!StringUtil.isEmpty(backupFileName)) {
                                String fileUrl = host + "AccountBook/v1/files/" + backupFileName;
                                handleBackupEntity(entity, fileUrl);
                                return;
                            }
                        }
                        handleBackupEntity(entity, null);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        throwable.printStackTrace();
                        hideLoading();
                        ToastUtil.showToast("网络异常，请保证新、旧手机连接同一个WIFI~");
                    }
                });

    }

    /**
     * Imports the text part of the backup first. If a url is given, it starts the archive download
     * and leaves the loading indicator up until downloadBackupFile ends it. With no url, or if
     * starting the download throws, it ends the loading state with a toast reporting partial
     * success.
     */
    private void handleBackupEntity(BackupEntity entity, String url) {
        BackupUtils.importBackup(entity);
        if (url != null) {
            try {
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    File dir = new File(imageDir);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                }
                // The archive name comes from ZipUtils.createFileName with .zip appended and is
                // placed inside imageDir.
                downloadBackupFile(url, imageDir + ZipUtils.createFileName() + ".zip");
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        hideLoading();
        ToastUtil.showToast("文本获取成功，图片获取失败(可能本来就没有图片)~");
    }

    /**
     * Encodes content as a 300 by 300 pixel QR bitmap and returns null when zxing throws
     * WriterException.
     */
    private Bitmap createQrBitmap(String content) {
        com.journeyapps.barcodescanner.BarcodeEncoder qr = new com.journeyapps.barcodescanner.BarcodeEncoder();
        try {
            return qr.encodeBitmap(content, com.google.zxing.BarcodeFormat.QR_CODE, 300, 300);
        } catch (com.google.zxing.WriterException e) {
            return null;
        }
    }

    private void showQrImage(Bitmap bitmap) {
        // The dialog or its image view may not be available when the bitmap arrives, so each is
        // checked before use.
        if (bitmap != null && qrCodeDialog != null && qrCodeDialog.getQrImageView() != null) {
            qrCodeDialog.getQrImageView().setImageBitmap(bitmap);
        }
    }

    /**
     * Any earlier dialog is dismissed first, so only one dialog is held in qrCodeDialog. The
     * dismiss listener ties the dialog to the server, and closing it stops the server. The bitmap
     * is generated 300 ms after show, because a DialogFragment's view is created asynchronously;
     * until then getQrImageView may be null and showQrImage would drop the bitmap.
     */
    private void showQrDialog(final String url) {
        if (qrCodeDialog != null) {
            qrCodeDialog.dismissDialog();
        }
        qrCodeDialog = new QrCodeDialog();
        qrCodeDialog.setTitle("换机二维码（请使用轻记账扫码）");
        qrCodeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                stopServer();
            }
        });
        qrCodeDialog.setCancelable(true);
        qrCodeDialog.show(getSupportFragmentManager(), getClass().getSimpleName());
        RxHelper.timer(300L, TimeUnit.MILLISECONDS, new Consumer<Long>() {
            @Override
            public void accept(Long aLong) {
                showQrBitmap(url);
            }
        });
    }

    /**
     * The zxing scanner starts only when both storage and camera are granted (all is true); a
     * partial grant does nothing. The scan result returns through onActivityResult.
     */
    private void requestScanPermission() {
        XXPermissions xPermission = XXPermissions.with(this);
        xPermission.permission(
                new String[]{"android.permission.MANAGE_EXTERNAL_STORAGE", "android.permission.CAMERA"}
        );
        xPermission.request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                if (all) {
                    com.google.zxing.integration.android.IntentIntegrator integrator = new com.google.zxing.integration.android.IntentIntegrator(MainActivity.this);
                    integrator.setPrompt("请将扫描框对准《轻记账》生成的二维码");
                    integrator.setCameraId(0);
                    integrator.setBeepEnabled(true);
                    integrator.setBarcodeImageEnabled(false);
                    integrator.initiateScan();
                }
            }

            @Override
            public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                ToastUtil.showToast("拒绝存储权限和相机权限，将无法使用二维码扫描功能");
                if (doNotAskAgain) {
                    // Not 1025, so coming back from settings does not re-run the server request.
                    XXPermissions.startPermissionActivity(MainActivity.this, permissions, 1026);
                }
            }
        });
    }

    /**
     * The server starts only after storage permission is granted. The loading text shown here
     * stays until a server callback hides it. onActivityResult answers request code 1025 by
     * calling this method again, so the permission is checked afresh after the user returns from
     * settings.
     */
    private void requestServerPermission() {
        XXPermissions xPermission = XXPermissions.with(this);
        xPermission.permission("android.permission.MANAGE_EXTERNAL_STORAGE");
        xPermission.request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                if (all) {
                    showLoading("正在启动换机服务");
                    hotspotServer.startServer();
                }
            }

            @Override
            public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                ToastUtil.showToast("拒绝存储权限将无法完成一键换机功能");
                if (doNotAskAgain) {
                    XXPermissions.startPermissionActivity(MainActivity.this, permissions);
                }
            }
        });
    }

    /**
     * Removes the staged images when storage is mounted, then asks the server to stop. The loading
     * state shown here is ended in onServerStopped or onServerError.
     */
    private void stopServer() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            FileUtil.deleteDir(imageDir);
        }
        showLoading("正在关闭换机服务");
        hotspotServer.stopServer();
    }

    /**
     * Resolves each entry name against the canonical form of dirPath and requires the result to be
     * that directory or lie beneath it, so names with .. that climb out are rejected. For example,
     * with dirPath /data/app, entry a/b.png resolves to /data/app/a/b.png and passes, while ../x
     * resolves to /data/x and fails. Any IOException, including an unreadable archive, gives
     * false, and the zip is closed in every case.
     */
    private boolean entriesStayInDir(String zipPath, String dirPath) {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(zipPath);
            String dir = new File(dirPath).getCanonicalPath();
            // The trailing separator keeps a sibling such as /data/app2 from matching the prefix
            // of /data/app.
            String dirPrefix = dir.endsWith(File.separator) ? dir : dir + File.separator;
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                String target = new File(dir, entries.nextElement().getName()).getCanonicalPath();
                if (!target.equals(dir) && !target.startsWith(dirPrefix)) {
                    return false;
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Copies the body in 4 KB chunks until read returns -1, then flushes. Both streams are closed
     * in the finally block. An IOException from opening, copying or closing is caught and reported
     * as false, including a failed close after a complete copy, because it replaces the pending
     * true.
     */
    private boolean writeResponseToFile(ResponseBody response, String destFileName) {
        InputStream is = null;
        byte[] buffer = new byte[4096];
        int readLength;
        try {
            is = response.byteStream();
            File destinationFile = new File(destFileName);
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(destinationFile);
                while (true) {
                    if ((readLength = is.read(buffer)) == -1) {
                        break;
                    }
                    fos.write(buffer, 0, readLength);
                }
                fos.flush();
                return true;
            } finally {
                if (is != null) {
                    is.close();
                }
                if (fos != null) {
                    fos.close();
                }
            }
        } catch (IOException e) {
        }
        return false;
    }

    /**
     * The night palette uses fixed color resources and ignores the saved custom theme color.
     */
    private void applyNightTheme() {
        StatusBarHelper.setStatusBarMode(this, false);
        findViewById(R.id.line_main).setBackgroundResource(R.color.colorLineNight);
        findViewById(R.id.ll_root).setBackgroundResource(R.color.colorPrimaryNight);
        tabBar.setBackgroundResource(R.color.colorPrimaryNight);
        tabBar.setNormalTextColor(UiUtil.getColor(R.color.colorTabNormal));
        tabBar.setSelectedTextColor(UiUtil.getColor(R.color.colorWhite80));
        tabBar.refresh();
    }

    /**
     * Reads the custom color and the night flag from preferences on every call, so a
     * ChangeThemeEvent picks up newly saved values. In day mode the custom color fills the root
     * background and colors the selected tab text.
     */
    private void applyTheme() {
        int defTheme = UiUtil.getColor(R.color.colorPrimary);
        int color = SpUtil.getInt("sp_key_of_note_custom_theme_color", defTheme);
        boolean isNight = SpUtil.getBoolean("sp_key_of_is_night_mode", false);
        if (isNight) {
            applyNightTheme();
        } else {
            StatusBarHelper.setStatusBarMode(this, false);
            findViewById(R.id.ll_root).setBackgroundColor(color);
            findViewById(R.id.line_main).setBackgroundResource(R.color.colorLine);
            tabBar.setBackgroundResource(R.color.colorWhite);
            tabBar.setNormalTextColor(UiUtil.getColor(R.color.colorTabNormal));
            tabBar.setSelectedTextColor(color);
            tabBar.refresh();
        }
    }

    private void initTabBar() {
        tabBar = findViewById(R.id.tab_bar);
    }

    /**
     * Indexes follow tab order: 0 details, 1 count, 2 wallet, 3 me. The count and wallet tabs get
     * a refresh event each time they are selected, posted before the fragment is added or shown.
     * An index outside 0 to 3 shows no fragment.
     */
    private void showTabFragment(int index, Bundle args) {
        if (index == 1) {
            EventBus.getDefault().post(new CountDataRefreshEvent());
        } else if (index == 2) {
            EventBus.getDefault().post(new WalletDataRefreshEvent());
        }
        switch (index) {
            case 0:
                DetailsFragment detailsFragment = addOrShowFragment(R.id.fgm_container, DetailsFragment.class, args);
                break;
            case 1:
                CountFragment countFragment = addOrShowFragment(R.id.fgm_container, CountFragment.class, args);
                break;
            case 2:
                WalletFragment walletFragment = addOrShowFragment(R.id.fgm_container, WalletFragment.class, args);
                break;
            case 3:
                MeFragment meFragment = addOrShowFragment(R.id.fgm_container, MeFragment.class, args);
                break;
        }

    }

    /**
     * Clears serverIp, ends the loading state set in requestServerPermission or stopServer, and
     * shows the server's message.
     */
    public void onServerError(String msg) {
        serverIp = null;
        hideLoading();
        ToastUtil.showToast(msg);
    }

    public void onServerStarted(String ip) {
        hideLoading();
        serverIp = ip;
        ToastUtil.showToast("换机服务已开启，请使用新手机的《轻记账》扫描二维码");
        showQrDialog("http://" + ip + ":8080/");
    }

    public void onServerStopped() {
        serverIp = null;
        hideLoading();
        ToastUtil.showToast("换机服务已关闭");
    }

    public void handleScanResult(int requestCode, int resultCode, Intent data) {
        com.google.zxing.integration.android.IntentResult result = com.google.zxing.integration.android.IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result == null) {
            return;
        }
        String text = result.getContents();
        if (text == null) {
            return;
        }
        if (text.startsWith("http://") && text.endsWith(":8080/")) {
            importBackupFromServer(text);
        } else {
            ToastUtil.showToast("二维码格式不正确，请扫描《轻记账》生成的二维码");
        }
    }

    @Override
    public void initData() {
        applyTheme();
        // The four icon pairs match tab indexes 0 to 3 as used in showTabFragment.
        tabBar.setNormalIcons(
                R.mipmap.tab_shouzhi_normal,
                R.mipmap.tab_tongji_normal,
                R.mipmap.tab_zhanghu_normal,
                R.mipmap.tab_wode_normal
        );
        tabBar.setPressedIcons(
                R.mipmap.tab_shouzhi_press,
                R.mipmap.tab_tongji_press,
                R.mipmap.tab_zhanghu_press,
                R.mipmap.tab_wode_press
        );
    }

    @Override
    public int getLayoutId() {
        // The light status bar choice is made here, before the layout is inflated, from the same
        // night-mode preference that applyTheme reads.
        boolean isNight = SpUtil.getBoolean("sp_key_of_is_night_mode", false);
        UiUtil.setLightStatusBar(this, !isNight);
        return R.layout.activity_main;
    }

    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        initTabBar();
    }

    @Override
    public void initEvent() {
        tabBar.setOnTabBarClickListener(new TabBar.OnTabBarClickListener() {
            @Override
            public void onTabClick(ImageView iconView, TextView titleView, int position, boolean isRepeat) {
                Bundle args = new Bundle();
                args.putInt("index", position);
                showTabFragment(position, args);
            }
        });
        tabBar.setSelection(0);
    }

    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The scan result is parsed only on RESULT_OK. The 1025 check is independent of
        // resultCode, so it also runs when returning from settings with any result.
        if (resultCode == RESULT_OK) {
            handleScanResult(requestCode, resultCode, data);
        }
        if (requestCode == 1025) {
            requestServerPermission();
        }
    }

    @Override
    public void onBackPressed() {
        // Two presses within 2000 ms finish the activity. A slower second press shows the hint
        // again and restarts the window.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            ToastUtil.showToast("再按一次退出App");
            lastBackPressTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeThemeEvent(ChangeThemeEvent event) {
        applyTheme();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One server object lives for the whole activity; onDestroy stops and releases it.
        hotspotServer = new HotspotServer(this);
        hotspotServer.init();
    }

    @Override
    protected void onDestroy() {
        // On teardown the dialog is dismissed and the server is stopped and released before
        // super.onDestroy runs.
        if (qrCodeDialog != null) {
            qrCodeDialog.dismissDialog();
        }
        if (hotspotServer != null) {
            hotspotServer.stopServer();
            hotspotServer.release();
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStartScanEvent(StartScanEvent event) {
        requestScanPermission();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStartServerEvent(StartServerEvent event) {
        requestServerPermission();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStopServerEvent(StopServerEvent event) {
        stopServer();
    }
}
