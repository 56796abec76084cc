/*
 * Settings screen where the user edits the WebDAV URL, account and password that the backup
 * screens read from shared preferences. It can also test the connection and open the backup file
 * list. Each row opens an input dialog. A confirmed non-empty value is saved and shown at once,
 * and the password is shown only as asterisks. The connection test runs on a background job with a
 * new client built from the values saved at that moment, and reports the result in a toast and a
 * label.
 */
package me.zhouzhuo810.accountbook.ui.act;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.thegrizzlylabs.sardineandroid.Sardine;
import com.thegrizzlylabs.sardineandroid.impl.OkHttpSardine;

import me.zhouzhuo810.magpiex.ui.widget.dialog.InputDialog;

import io.reactivex.functions.Function;
import io.reactivex.Observable;

import me.zhouzhuo810.accountbook.R;
import me.zhouzhuo810.magpiex.ui.act.BaseActivity;
import me.zhouzhuo810.magpiex.ui.widget.MarkView;
import me.zhouzhuo810.magpiex.ui.widget.TitleBar;
import me.zhouzhuo810.magpiex.utils.RxHelper;
import me.zhouzhuo810.magpiex.utils.SpUtil;
import me.zhouzhuo810.magpiex.utils.ToastUtil;
import me.zhouzhuo810.magpiex.utils.UiUtil;

public class CloudBackupSetting extends BaseActivity {

    private TitleBar titleBar;
    private TextView tvServerUrl;
    private LinearLayout llServerUrl;
    private TextView tvServerAccount;
    private LinearLayout llServerAccount;
    private TextView tvServerPwd;
    private LinearLayout llServerPwd;
    private TextView tvConnectResult;
    private LinearLayout llConnectTest;
    private LinearLayout llFileManage;


    @Override
    public void initData() {
        // The URL falls back to the default address; account and password have no default and may
        // be null.
        String serverUrl = SpUtil.getString("sp_key_of_webdav_url", "https://dav.jianguoyun.com/dav/");
        String account = SpUtil.getString("sp_key_of_webdav_username");
        String pwd = SpUtil.getString("sp_key_of_webdav_pwd");
        tvServerUrl.setText(serverUrl);
        tvServerAccount.setText(account);
        // Only the password's length is shown, e.g. "abc123" appears as "******".
        if (pwd != null) {
            tvServerPwd.setText(maskPassword(pwd.length()));
        }
    }

    @Override
    public int getLayoutId() {
        boolean darkMode = SpUtil.getBoolean("sp_key_of_is_night_mode", false);
        UiUtil.setLightStatusBar(this, !darkMode);
        return R.layout.activity_cloud_backup;
    }

    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        titleBar = findViewById(R.id.title_bar);
        tvServerUrl = findViewById(R.id.tv_server_url);
        llServerUrl = findViewById(R.id.ll_server_url);
        tvServerAccount = findViewById(R.id.tv_server_account);
        llServerAccount = findViewById(R.id.ll_server_account);
        tvServerPwd = findViewById(R.id.tv_server_pwd);
        llServerPwd = findViewById(R.id.ll_server_pwd);
        tvConnectResult = findViewById(R.id.tv_connect_result);
        llConnectTest = findViewById(R.id.ll_connect_test);
        llFileManage = findViewById(R.id.ll_file_manage);
        LinearLayout llScroll = findViewById(R.id.ll_scroll);
        ScrollView svContent = findViewById(R.id.sv_content);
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
        llServerUrl.setOnClickListener(v -> onServerUrlClick(v));
        llServerAccount.setOnClickListener(v -> onAccountClick(v));
        llServerPwd.setOnClickListener(v -> onPasswordClick(v));
        llConnectTest.setOnClickListener(v -> onTestClick(v));
        llFileManage.setOnClickListener(v -> onFileManageClick(v));

    }

    private void onServerUrlClick(View v){
        editServerUrl();
    }


    private void editServerUrl(){
        // The dialog is filled with the current saved value, or the default address if none is
        // saved.
        showInputDialog("WebDAV 网址", SpUtil.getString("sp_key_of_webdav_url", "https://dav.jianguoyun.com/dav/"), "请输入", true, new InputDialog.InputCallback() {
            @Override
            public void onConfirm(String text) {
                // Empty input is refused with a toast, leaving the saved value and the label
                // unchanged.
                if (TextUtils.isEmpty(text)) {
                    ToastUtil.showToast("网址不能为空");
                    return;
                }
                SpUtil.putString("sp_key_of_webdav_url", text);
                tvServerUrl.setText(text);
            }

            @Override
            public void onCancel(String text) {

            }
        });
    }


    private void onAccountClick(View v){
        editAccount();
    }


    private void editAccount(){
        showInputDialog("WebDAV 账号", SpUtil.getString("sp_key_of_webdav_username"), "请输入", true, new InputDialog.InputCallback() {
            @Override
            public void onConfirm(String text) {
                // The same empty-input rule applies to the account.
                if (TextUtils.isEmpty(text)) {
                    ToastUtil.showToast("账号不能为空");
                    return;
                }
                SpUtil.putString("sp_key_of_webdav_username", text);
                tvServerAccount.setText(text);
            }

            @Override
            public void onCancel(String text) {

            }
        });
    }


    private void onPasswordClick(View v){
        editPassword();
    }


    private void editPassword(){
        showInputDialog("WebDAV 密码", SpUtil.getString("sp_key_of_webdav_pwd"), "请输入", 1, true, null, new InputDialog.InputCallback() {
            @Override
            public void onConfirm(String text) {
                if (TextUtils.isEmpty(text)) {
                    ToastUtil.showToast("密码不能为空");
                    return;
                }
                SpUtil.putString("sp_key_of_webdav_pwd", text);
                // The label is masked using the length of the new password.
                tvServerPwd.setText(maskPassword(text.length()));
            }

            @Override
            public void onCancel(String text) {

            }
        });
    }


    private void onTestClick(View v){
        testConnection();
    }


    private void onFileManageClick(View v){
        // The file screen reads the same preference keys, so it uses whatever was saved here.
        startAct(CloudBackupManage.class);
    }


    private void testConnection(){
        showLoading("测试中...");
        Observable.just("")
                .map(new Function<String, Boolean>() {
                    @Override
                    public Boolean apply(String s) throws Exception {
                        String url = SpUtil.getString("sp_key_of_webdav_url", "https://dav.jianguoyun.com/dav/");
                        String account = SpUtil.getString("sp_key_of_webdav_username");
                        String pwd = SpUtil.getString("sp_key_of_webdav_pwd");
                        // A separate client is made for each test, using the values saved at that
                        // moment, and is not shared with the file screen.
                        Sardine sardine = new OkHttpSardine();
                        sardine.setCredentials(account, pwd);
                        // Only a true result from exists counts as success; a false result and a
                        // thrown error both show the failure text.
                        boolean exists = sardine.exists(url);
                        return exists;
                    }
                })
                .compose(RxHelper.ioToMain())
                .as(com.uber.autodispose.AutoDispose.autoDisposable(com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider.from(this)))
                .subscribe(b -> onConnectResult(b), e -> onConnectError(e));

    }

    private void onConnectResult(Boolean b) {
        if (b) {
            ToastUtil.showToast(getString(R.string.connect_ok));
            tvConnectResult.setText(getString(R.string.connect_ok_text));
            // If no URL was ever saved, the default address that just passed the test is written
            // to preferences.
            if (SpUtil.getString("sp_key_of_webdav_url") == null){
                SpUtil.putString("sp_key_of_webdav_url", "https://dav.jianguoyun.com/dav/");
            }
        } else {
            ToastUtil.showToast(getString(R.string.connect_fail_text));
            tvConnectResult.setText(getString(R.string.connect_fail_text));
        }
        hideLoading();
    }


    /**
     * Errors show the same text as a failed check, so the user cannot tell the two apart.
     */
    private void onConnectError(Throwable e) {
        ToastUtil.showToast(getString(R.string.connect_fail_text));
        tvConnectResult.setText(getString(R.string.connect_fail_text));
        hideLoading();
    }

    /**
     * Builds a string of len asterisks; a length of 0 gives an empty label.
     */
    private String maskPassword(int len){
        String s = "";
        for (int i = 0;i<len;i++){
            s+="*";
        }
        return s;
    }


    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }
}
