/*
 * Lists, downloads and deletes backup files kept in an "AccountBook" folder on a WebDAV server,
 * using the URL, account and password saved in shared preferences. refreshData runs the server
 * work on a background job: it makes sure the folder exists, lists it newest first, and
 * onListLoaded drops directories before filling the adapter. Tapping a row opens a
 * download-or-delete choice, then a confirm dialog, then a background job. Each job builds the
 * full resource URL from the saved URL's protocol and authority plus the server path. All jobs
 * share one client from getSardine, and AutoDispose ends each subscription with the activity's
 * lifecycle.
 */
package me.zhouzhuo810.accountbook.ui.act;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.thegrizzlylabs.sardineandroid.DavResource;
import com.thegrizzlylabs.sardineandroid.Sardine;
import com.thegrizzlylabs.sardineandroid.impl.OkHttpSardine;

import me.zhouzhuo810.magpiex.ui.widget.dialog.ConfirmDialog;
import me.zhouzhuo810.magpiex.ui.widget.dialog.ListDialog;

import io.reactivex.functions.Function;
import io.reactivex.Observable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import me.zhouzhuo810.accountbook.R;
import me.zhouzhuo810.accountbook.common.constant.AppDirs;
import me.zhouzhuo810.accountbook.ui.widget.FixLinearLayoutManager;
import me.zhouzhuo810.magpiex.ui.act.BaseActivity;
import me.zhouzhuo810.magpiex.ui.widget.MarkView;
import me.zhouzhuo810.magpiex.ui.widget.TitleBar;
import me.zhouzhuo810.magpiex.utils.FileUtil;
import me.zhouzhuo810.magpiex.utils.RxHelper;
import me.zhouzhuo810.magpiex.utils.SpUtil;
import me.zhouzhuo810.magpiex.utils.ToastUtil;
import me.zhouzhuo810.magpiex.utils.UiUtil;

public class CloudBackupManage extends BaseActivity {

    private TitleBar titleBar;
    private RecyclerView rv;
    private SmartRefreshLayout refresh;
    /**
     * Holds only the non-directory resources from the last listing; click positions index straight
     * into its data.
     */
    private me.zhouzhuo810.accountbook.view.adapter.CloudFileAdapter adapter;
    /**
     * Created on first use by getSardine and reused by every job; its credentials are set again on
     * each call.
     */
    private OkHttpSardine mSardine;


    @Override
    public void refreshData(String... params) {
        super.refreshData(params);
        // The single empty item only starts the chain, so the server work inside map runs as one
        // job per refresh.
        Observable.just("").map(new Function<String, List<DavResource>>() {
            @Override
            public List<DavResource> apply(String s) throws Exception {
                // The default address is used until the user saves one in the settings screen.
                String url = SpUtil.getString("sp_key_of_webdav_url", "https://dav.jianguoyun.com/dav/");
                Sardine sardine = getSardine();
                String backupDir;
                // Joins the folder name with exactly one slash: a URL ending in "/dav/" gives
                // "/dav/AccountBook", and one ending in "/dav" gives the same.
                if (url.endsWith("/")) {
                    backupDir = url + "AccountBook";
                } else {
                    backupDir = url + "/AccountBook";
                }
                // The folder is made on first use, so a new account lists an empty folder rather
                // than a missing one.
                if (!sardine.exists(backupDir)) {
                    sardine.createDirectory(backupDir);
                }
                // The listing can include the folder entry itself as a directory; onListLoaded
                // removes directory entries.
                List<DavResource> list = sardine.list(backupDir);
                if (list != null){
                    // Sorts by modification time, newest first: a file from 10:00 comes before one
                    // from 09:00. Null resources and resources without a date compare as smaller
                    // and go to the front.
                    Collections.sort(list, new Comparator<DavResource>() {
                        @Override
                        public int compare(DavResource o1, DavResource o2) {
                            if (o1 == null) {
                                return o2 == null ? 0 : -1;
                            }
                            if (o2 == null) {
                                return 1;
                            }
                            if (o1.getModified() == null) {
                                return o2.getModified() == null ? 0 : -1;
                            }
                            if (o2.getModified() == null) {
                                return 1;
                            }
                            long time1 = o1.getModified().getTime();
                            long time2 = o2.getModified().getTime();
                            if (time1 > time2) {
                                return -1;
                            } else if (time1 == time2) {
                                return 0;
                            } else {
                                return 1;
                            }
                        }
                    });
                }
                return list;
            }
        }).compose(RxHelper.ioToMain())
                .as(com.uber.autodispose.AutoDispose.autoDisposable(com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider.from(this)))
                .subscribe(list -> onListLoaded(list), e -> onListError(e));
    }

    /**
     * A null list from map makes RxJava 2 signal an error, so this only receives a non-null list.
     */
    private void onListLoaded(List<DavResource> list) {
        List<DavResource> files = new ArrayList<>();
        for (DavResource resource : list) {
            if (!resource.isDirectory()) {
                files.add(resource);
            }
        }
        adapter.setData(files);
        // Both this path and onListError stop the refresh spinner, so a pull never stays stuck
        // spinning.
        refresh.finishRefresh();
    }

    private void onListError(Throwable e) {
        e.printStackTrace();
        ToastUtil.showToast(getString(R.string.connect_fail_check_net));
        refresh.finishRefresh();
    }

    @Override
    public void initData() {
        // The adapter starts with no data; initEvent needs it to exist before it sets the click
        // listener.
        adapter = new me.zhouzhuo810.accountbook.view.adapter.CloudFileAdapter(this, null);
        rv.setLayoutManager(new FixLinearLayoutManager(this));
        rv.setAdapter(adapter);
    }

    @Override
    public int getLayoutId() {
        boolean darkMode = SpUtil.getBoolean("sp_key_of_is_night_mode", false);
        UiUtil.setLightStatusBar(this, !darkMode);
        return R.layout.activity_cloud_manage;
    }

    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        titleBar = findViewById(R.id.title_bar);
        rv = findViewById(R.id.rv);
        refresh = findViewById(R.id.refresh);
        LinearLayout llRoot = findViewById(R.id.ll_root);
    }

    @Override
    public void initEvent() {
        titleBar.setOnTitleClickListener(new TitleBar.OnTitleClickListener() {
            @Override
            public void onTitleClick(TextView title) {

            }

            @Override
            public void onLeftClick(ImageView left, MarkView mark, TextView leftText) {
                closeAct();
            }

            @Override
            public void onRightClick(ImageView right, MarkView mark, TextView rightText) {

            }
        });

        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A pull-down runs the same full reload as the first load.
                refreshData();
            }
        });

        adapter.setOnItemClickListener(new me.zhouzhuo810.magpiex.ui.adapter.BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Choice 0 is download; any other choice is delete.
                showListDialog("选择操作", Arrays.asList("下载", "删除"), true, true, new ListDialog.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(int which, String item) {
                                if (which == 0) {
                                    //下载
                                    confirmDownload(position);
                                } else {
                                    //删除
                                    confirmDelete(position);
                                }
                            }
                        }
                );
            }
        });

        // Shows the spinner and fires the refresh listener, so the first listing also goes through
        // refreshData.
        refresh.autoRefresh();
    }

    private void confirmDelete(int position) {
        // The path is read before the dialog opens, so the confirmed delete targets the row that
        // was tapped.
        DavResource res = adapter.getData().get(position);
        String path = res.getPath();
        showTwoBtnDialog("删除备份", "确定删除" + res.getDisplayName() + "吗?", true, new ConfirmDialog.ConfirmCallback() {
            @Override
            public void onCancel(TextView tvCancel) {

            }

            @Override
            public void onConfirm(TextView tvConfirm) {
                deleteBackup(path);
            }
        });
    }

    private void deleteBackup(String path) {
        showLoading("正在删除...");
        Observable.just("")
                .map(new Function<String, Boolean>() {
                    @Override
                    public Boolean apply(String s) throws Exception {
                        String url = SpUtil.getString("sp_key_of_webdav_url", "https://dav.jianguoyun.com/dav/");
                        Sardine sardine = getSardine();
                        URL u = new URL(url);
                        // The server path is absolute on the host, for example
                        // "/dav/AccountBook/a.json". Only the protocol and authority are taken
                        // from the saved URL, so the URL's own "/dav/" part is not repeated.
                        String targetUrl = u.getProtocol() + "://" + u.getAuthority() + path;
                        sardine.delete(targetUrl);
                        // onDeleteSuccess ignores this value; reaching it only means the delete
                        // call did not throw.
                        return false;
                    }
                })
                .compose(RxHelper.ioToMain())
                .as(com.uber.autodispose.AutoDispose.autoDisposable(com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider.from(this)))
                .subscribe(aBoolean -> onDeleteSuccess(aBoolean), e -> onDeleteError(e));
    }

    private void onDeleteSuccess(Boolean aBoolean) {
        // Reloads the list so the removed file disappears from the adapter.
        refreshData();
        ToastUtil.showToast(getString(R.string.backup_has_delete));
        hideLoading();
    }

    private void onDeleteError(Throwable e) {
        e.printStackTrace();
        ToastUtil.showToast(getString(R.string.connect_fail_check_net));
        hideLoading();
    }

    private void confirmDownload(int position) {
        DavResource res = adapter.getData().get(position);
        String path = res.getPath();
        String displayName = res.getDisplayName();
        // Only names ending in ".json" can be downloaded; any other row returns with no message.
        if (displayName == null || !displayName.endsWith(".json")) {
            return;
        }
        String dir = AppDirs.BACKUP_DIR;
        String target = dir + displayName;
        // The display name comes from the server. A name whose ".." parts resolve outside the
        // backup folder is refused with no message.
        if (!isInsideDir(dir, target)) {
            return;
        }
        // The folder is made before the dialog, so downloadFile can open its output file straight
        // away.
        FileUtil.makeDirs(dir);
        showTwoBtnDialog("下载备份", "确定下载" + displayName + "吗?", true, new ConfirmDialog.ConfirmCallback() {
            @Override
            public void onCancel(TextView tvCancel) {

            }

            @Override
            public void onConfirm(TextView tvConfirm) {
                downloadFile(path, target);
            }
        });
    }

    /**
     * Canonical paths resolve ".." parts and links before comparing. Adding a trailing separator
     * stops "/x/backup2/a.json" counting as inside "/x/backup". A failure to resolve counts as
     * outside.
     */
    private static boolean isInsideDir(String dir, String target) {
        try {
            String base = new File(dir).getCanonicalPath();
            String path = new File(target).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return path.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    private void downloadFile(String path, String target) {
        showLoading("下载中...");
        Observable.just("")
                .map(new Function<String, Boolean>() {
                    @Override
                    public Boolean apply(String s) throws Exception {
                        File targetFile = new File(target);
                        // An existing local file is never overwritten; false leads to the "file
                        // exists" toast.
                        if (targetFile.exists()) {
                            return false;
                        }
                        String url = SpUtil.getString("sp_key_of_webdav_url", "https://dav.jianguoyun.com/dav/");
                        Sardine sardine = getSardine();
                        URL u = new URL(url);
                        String targetUrl = u.getProtocol() + "://" + u.getAuthority() + path;
                        // The same protocol-and-authority join as deleteBackup turns the server
                        // path into a full URL.
                        InputStream is = sardine.get(targetUrl);
                        FileOutputStream fos = new FileOutputStream(target);
                        int size = FileUtil.copyStream(is, fos);
                        try {
                            is.close();
                            fos.close();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                        if (size < 0) {
                            // The copy broke off: the part written is removed, so a later download
                            // is not refused as an existing file, and the error is shown.
                            targetFile.delete();
                            throw new IOException("download broke off: " + targetUrl);
                        }
                        // A download that copied zero bytes also returns false, which shows the
                        // same toast as an existing file.
                        return size > 0;
                    }
                })
                .compose(RxHelper.ioToMain())
                .as(com.uber.autodispose.AutoDispose.autoDisposable(com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider.from(this)))
                .subscribe(aBoolean -> onDownloadFinished(target, aBoolean), e -> onDownloadError(e));

    }


    /**
     * Credentials are read again on every call, so changes saved in the settings screen apply to
     * the next request without a new client.
     */
    private Sardine getSardine() {
        String url = SpUtil.getString("sp_key_of_webdav_url", "https://dav.jianguoyun.com/dav/");
        String account = SpUtil.getString("sp_key_of_webdav_username");
        String pwd = SpUtil.getString("sp_key_of_webdav_pwd");
        if (mSardine == null) {
            mSardine = new OkHttpSardine();
        }
        mSardine.setCredentials(account, pwd);
        return mSardine;
    }

    private void onDownloadFinished(String target, Boolean downloaded) {
        // On success, the toast stays up longer and shows the local path of the saved file.
        if (downloaded) {
            ToastUtil.showLongToast(getString(R.string.backup_file_download_to) + "\n" + target);
        } else {
            ToastUtil.showToast(getString(R.string.backup_file_exist));
        }
        hideLoading();
    }

    private void onDownloadError(Throwable e) {
        e.printStackTrace();
        ToastUtil.showToast(getString(R.string.connect_fail_check_net));
        hideLoading();
    }


    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }
}
