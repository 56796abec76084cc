/*
 * Shows donation options and the current unlock status, colored by the stored night-mode flag and
 * custom theme color. Each button does one of these: opens Alipay with a code, saves a bundled QR
 * image under saveDir and hands its path to WeChat or QQ, opens a mail app, opens the submit
 * screen, or opens a QQ group whose key comes from the server. Before most of these actions,
 * copyDeviceId puts the stored device ID on the clipboard so the donor can quote it; the ID is
 * created from the current time on first use. Each onResume asks the server for this ID's unlock
 * expiry and shows the remaining days, and onDestroy deletes saveDir when storage write permission
 * is held.
 */
package me.zhouzhuo810.accountbook.ui.act;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.io.IOException;

import donate.pay.util.AlipayUtil;
import donate.pay.util.WechatUtil;
import me.zhouzhuo810.accountbook.R;
import me.zhouzhuo810.accountbook.common.utils.QqUtil;
import me.zhouzhuo810.accountbook.data.api.ApiManager;
import me.zhouzhuo810.accountbook.util.StatusBarHelper;
import me.zhouzhuo810.magpiex.ui.act.BaseActivity;
import me.zhouzhuo810.magpiex.ui.widget.MarkView;
import me.zhouzhuo810.magpiex.ui.widget.TitleBar;
import me.zhouzhuo810.magpiex.utils.ClipboardUtil;
import me.zhouzhuo810.magpiex.utils.FileUtil;
import me.zhouzhuo810.magpiex.utils.RxHelper;
import me.zhouzhuo810.magpiex.utils.SpUtil;
import me.zhouzhuo810.magpiex.utils.UiUtil;

public class DonateActivity extends BaseActivity {

    /**
     * Folder on external storage that holds the QR images written by the share methods, one new
     * file per click named by System.currentTimeMillis() plus ".png"; onDestroy deletes the whole
     * folder.
     */
    public String saveDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
            + "StudyTool" + File.separator + "donate" + File.separator;
    private TitleBar titleBar;
    /**
     * Holds the unlock status text that fetchDonateStatus rewrites on every resume.
     */
    TextView tvLeftDays;
    private TextView tvAliPayFree;
    private TextView tvWechatPayFree;
    private TextView tvWechatPayFive;
    private TextView tvQqFree;
    private TextView tvQqFive;
    private TextView tvSubmitInfo;
    private TextView tvCopyCode;
    private TextView tvSendEmail;
    private TextView tvAddQqGroup;

    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        tvLeftDays = (TextView) findViewById(R.id.tv_left_days);
        tvAliPayFree = (TextView) findViewById(R.id.tv_ali_pay_free);
        tvWechatPayFree = (TextView) findViewById(R.id.tv_wechat_pay_free);
        tvWechatPayFive = (TextView) findViewById(R.id.tv_wechat_pay_five);
        tvQqFree = (TextView) findViewById(R.id.tv_qq_free);
        tvQqFive = (TextView) findViewById(R.id.tv_qq_five);
        tvSubmitInfo = (TextView) findViewById(R.id.tv_submit_info);
        tvSendEmail = (TextView) findViewById(R.id.tv_send_email);
        tvCopyCode = (TextView) findViewById(R.id.tv_copy_code);
        tvAddQqGroup = (TextView) findViewById(R.id.tv_add_qq_group);
    }

    @Override
    public void initData() {
        applyThemeColors();
    }

    /**
     * Night mode replaces everything with fixed night resources. Day mode paints the root with the
     * stored custom color, falling back to colorPrimary, and paints the action buttons with the
     * same stored color but falling back to colorAccent, so with no custom color saved the root
     * and the buttons differ.
     */
    private void applyThemeColors() {
        int color = SpUtil.getInt("sp_key_of_note_custom_theme_color", UiUtil.getColor(R.color.colorPrimary));
        boolean isNightMode = SpUtil.getBoolean("sp_key_of_is_night_mode", false);
        if (isNightMode) {
            applyNightTheme();
        } else {
            StatusBarHelper.setStatusBarMode(this, false);
            findViewById(R.id.ll_root).setBackgroundColor(color);
            findViewById(R.id.sv).setBackgroundResource(R.color.colorBg);
            tvAddQqGroup.setBackgroundColor(SpUtil.getInt("sp_key_of_note_custom_theme_color", UiUtil.getColor(R.color.colorAccent)));
            tvAliPayFree.setBackgroundColor(SpUtil.getInt("sp_key_of_note_custom_theme_color", UiUtil.getColor(R.color.colorAccent)));
            tvCopyCode.setBackgroundColor(SpUtil.getInt("sp_key_of_note_custom_theme_color", UiUtil.getColor(R.color.colorAccent)));
            tvLeftDays.setBackgroundResource(R.color.colorBg);
            tvSubmitInfo.setBackgroundColor(SpUtil.getInt("sp_key_of_note_custom_theme_color", UiUtil.getColor(R.color.colorAccent)));
            tvQqFive.setBackgroundColor(SpUtil.getInt("sp_key_of_note_custom_theme_color", UiUtil.getColor(R.color.colorAccent)));
            tvQqFree.setBackgroundColor(SpUtil.getInt("sp_key_of_note_custom_theme_color", UiUtil.getColor(R.color.colorAccent)));
            tvWechatPayFive.setBackgroundColor(SpUtil.getInt("sp_key_of_note_custom_theme_color", UiUtil.getColor(R.color.colorAccent)));
            tvWechatPayFree.setBackgroundColor(SpUtil.getInt("sp_key_of_note_custom_theme_color", UiUtil.getColor(R.color.colorAccent)));
            tvSendEmail.setBackgroundColor(SpUtil.getInt("sp_key_of_note_custom_theme_color", UiUtil.getColor(R.color.colorAccent)));
            ((TextView) findViewById(R.id.tv_info)).setTextColor(UiUtil.getColor(R.color.colorFour));
            ((TextView) findViewById(R.id.tv_info_1)).setTextColor(UiUtil.getColor(R.color.colorFour));
        }
    }

    /**
     * Uses only fixed color resources, so the stored custom theme color has no effect in night
     * mode.
     */
    private void applyNightTheme() {
        StatusBarHelper.setStatusBarMode(this, false);
        findViewById(R.id.ll_root).setBackgroundResource(R.color.colorPrimaryNight);
        findViewById(R.id.sv).setBackgroundResource(R.color.colorBgNight);
        tvAddQqGroup.setBackgroundResource(R.color.colorItemBgNight);
        tvAliPayFree.setBackgroundResource(R.color.colorItemBgNight);
        tvLeftDays.setBackgroundResource(R.color.colorBgNight);
        tvCopyCode.setBackgroundResource(R.color.colorItemBgNight);
        tvSubmitInfo.setBackgroundResource(R.color.colorItemBgNight);
        tvQqFive.setBackgroundResource(R.color.colorItemBgNight);
        tvQqFree.setBackgroundResource(R.color.colorItemBgNight);
        tvWechatPayFive.setBackgroundResource(R.color.colorItemBgNight);
        tvWechatPayFree.setBackgroundResource(R.color.colorItemBgNight);
        tvSendEmail.setBackgroundResource(R.color.colorItemBgNight);
        ((TextView) findViewById(R.id.tv_info)).setTextColor(UiUtil.getColor(R.color.colorC));
        ((TextView) findViewById(R.id.tv_info_1)).setTextColor(UiUtil.getColor(R.color.colorC));
    }

    @Override
    public int getLayoutId() {
        // Requests light status bar styling only when night mode is off, reading the same
        // preference flag as applyThemeColors.
        UiUtil.setLightStatusBar(this, !SpUtil.getBoolean("sp_key_of_is_night_mode", false));
        return R.layout.activity_donate;
    }

    @Override
    public void initEvent() {
        // Only the left title button acts, closing the screen; clicks on the title and on the
        // right button are ignored.
        titleBar.setOnTitleClickListener(new TitleBar.OnTitleClickListener() {
            @Override
            public void onLeftClick(ImageView left, MarkView mark, TextView leftText) {
                DonateActivity.this.closeAct();
            }

            @Override
            public void onTitleClick(TextView title) {

            }

            @Override
            public void onRightClick(ImageView right, MarkView mark, TextView rightText) {

            }
        });

        tvWechatPayFree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareWechatFree();
            }
        });

        tvQqFree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareQqFree();
            }
        });

        tvQqFive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareQqFive();
            }
        });

        tvWechatPayFive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareWechatFive();
            }
        });

        // Both the Alipay button and the copy-code button below lead to the same copyAlipayCode
        // flow.
        tvAliPayFree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyAlipayCode();
            }
        });
        tvCopyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyAlipayCode();
            }
        });
        tvSendEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the device ID first so it can be pasted into the mail; if no app handles
                // the SENDTO intent, startActivity throws and the exception is only logged.
                copyDeviceId(false);
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:donate@mail.example"));
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        tvSubmitInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the ID before opening DonateSubmitActivity, which itself displays the ID
                // read from preferences.
                copyDeviceId(false);
                Intent intent = new Intent(getBaseContext(), DonateSubmitActivity.class);
                startActivity(intent);
            }
        });
        tvAddQqGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                joinQqGroup();
            }
        });
    }


    /**
     * 使用Android SDK 调用加群函数 -- 加群
     *
     * @param key 即JoinGroup的key
     * @return 调用是否成功
     */
    public boolean openQqGroup(String key) {
        // Appends the key as is to the end of an already URL-encoded query inside the
        // custom-scheme URI; when no installed app handles that scheme, startActivity throws and
        // the method returns false.
        Intent intent = new Intent();
        intent.setData(Uri
                .parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D"
                        + key));

        try {
            startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }

    }

    final void joinQqGroup() {
        // Hides the loading indicator on both the success and the error path. The request runs on
        // an IO thread and delivers on the main thread, and AutoDispose disposes it at the
        // matching lifecycle event so the callbacks do not touch a finished activity.
        showLoading("加载中...");
        ApiManager.getService()
                .bossGetKey("accountBookQQGroup")
                .compose(RxHelper.ioToMain())
                .as(AutoDispose.autoDisposable(
                        AndroidLifecycleScopeProvider.from(this)))
                .subscribe(baseWrapper -> {
                    hideLoading();
                    // Null data and empty data both count as failure and show a retry toast
                    // instead of opening the group.
                    if (baseWrapper.getData() != null && !TextUtils.isEmpty(baseWrapper.getData())) {
                        openQqGroup(baseWrapper.getData());
                    } else {
                        Toast.makeText(getApplicationContext(), "获取失败，请稍后再试~", Toast.LENGTH_SHORT).show();
                    }
                }, throwable -> {
                    hideLoading();
                    // Shows the throwable's message directly as the toast text.
                    Toast.makeText(getApplicationContext(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
                });
    }

    /**
     * 复制ID，用于打赏
     */
    private void copyDeviceId(boolean saveQrCode) {
        // Creates the ID lazily: the first call with nothing stored saves the current time in
        // milliseconds as text, for example "1700000000000", so later calls and fetchDonateStatus
        // reuse that same value.
        String deviceId = SpUtil.getString("sp_key_of_device_id");
        if (deviceId == null) {
            deviceId = System.currentTimeMillis() + "";
            SpUtil.putString("sp_key_of_device_id", deviceId);
        }
        ClipboardUtil.copy("设备ID", deviceId);
        // saveQrCode only chooses the toast wording; this method saves no image itself.
        if (saveQrCode) {
            Toast.makeText(getApplicationContext(), "设备ID已复制到剪切板，二维码已保存到相册~", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getApplicationContext(), "设备ID已复制到剪切板~", Toast.LENGTH_SHORT).show();
        }

    }

    final void copyAlipayCode() {
        // Copies the device ID only when Alipay is installed, then opens Alipay with the
        // R.string.my_code string resource.
        boolean hasInstallAlipay = AlipayUtil.hasInstalledAlipay(DonateActivity.this);
        if (hasInstallAlipay) {
            copyDeviceId(false);
            AlipayUtil.startAlipay(this, getString(R.string.my_code));
        } else {
            Toast.makeText(getApplicationContext(), "您未安装支付宝,请先安装~", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Decodes the bundled wechat_free.png asset, writes it to a new time-named file under saveDir
     * and passes that path to WeChat. Only the success path returns early, so the toast at the end
     * runs both when WeChat is missing and when opening or saving the asset throws IOException.
     */
    final void shareWechatFree() {
        boolean hasInstalledWeChat = WechatUtil.hasInstalledWechat(this);
        if (hasInstalledWeChat) {
            copyDeviceId(true);
            String imagePath = saveDir + System.currentTimeMillis() + ".png";
            AssetManager am = getAssets();
            try {
                WechatUtil.saveQrImage(imagePath, BitmapFactory.decodeStream(am.open("wechat_free.png")));
                WechatUtil.donateViaWechat(this, imagePath);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Toast.makeText(getApplicationContext(), "您未安装微信,请先安装~", Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs the same flow as shareWechatFree, using the wechat_five.png asset.
     */
    final void shareWechatFive() {
        boolean hasInstalledWeChat = WechatUtil.hasInstalledWechat(this);
        if (hasInstalledWeChat) {
            copyDeviceId(true);
            String imagePath = saveDir + System.currentTimeMillis() + ".png";
            AssetManager am = getAssets();
            try {
                WechatUtil.saveQrImage(imagePath, BitmapFactory.decodeStream(am.open("wechat_five.png")));
                WechatUtil.donateViaWechat(this, imagePath);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Toast.makeText(getApplicationContext(), "您未安装微信,请先安装~", Toast.LENGTH_SHORT).show();
    }


    /**
     * Runs the same flow as the WeChat variants but checks for QQ and hands the saved qq_free.png
     * image to QqUtil; the image is still written through WechatUtil.saveQrImage.
     */
    final void shareQqFree() {
        boolean hasInstalledQQ = QqUtil.hasInstalledQq(this);
        if (hasInstalledQQ) {
            copyDeviceId(true);
            String imagePath = saveDir + System.currentTimeMillis() + ".png";
            AssetManager am = getAssets();
            try {
                WechatUtil.saveQrImage(imagePath, BitmapFactory.decodeStream(am.open("qq_free.png")));
                QqUtil.donateViaQq(this, imagePath);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Toast.makeText(getApplicationContext(), "您未安装手机QQ,请先安装~", Toast.LENGTH_SHORT).show();
    }

    /**
     * Identical to shareQqFree except that it uses the qq_five.png asset.
     */
    final void shareQqFive() {
        boolean hasInstalledQQ = QqUtil.hasInstalledQq(this);
        if (hasInstalledQQ) {
            copyDeviceId(true);
            String imagePath = saveDir + System.currentTimeMillis() + ".png";
            AssetManager am = getAssets();
            try {
                WechatUtil.saveQrImage(imagePath, BitmapFactory.decodeStream(am.open("qq_five.png")));
                QqUtil.donateViaQq(this, imagePath);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Toast.makeText(getApplicationContext(), "您未安装手机QQ,请先安装~", Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    public void onBackPressed() {
        closeAct();
    }

    @Override
    protected void onDestroy() {
        // Deletes saveDir, and every QR image saved in it, only when write permission is held;
        // without that permission the files remain.
        if (AndPermission.hasPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})) {
            FileUtil.deleteFile(saveDir);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Refetches the status on every resume, so returning from the submit screen or a payment
        // app refreshes the text.
        super.onResume();
        fetchDonateStatus();
    }

    private void fetchDonateStatus() {
        // Reads the ID as it is stored; only copyDeviceId ever creates one.
        String deviceId = SpUtil.getString("sp_key_of_device_id");
        ApiManager.getService().fetchDonationStatus(deviceId, "AccountBook")
                .compose(RxHelper.ioToMain())
                .as(AutoDispose.autoDisposable(
                        AndroidLifecycleScopeProvider.from(this)))
                .subscribe(stringBaseWrapper -> {
                    // A null wrapper or null data leaves the text unchanged, and the empty error
                    // callback leaves it unchanged as well.
                    if (stringBaseWrapper != null && stringBaseWrapper.getData() != null) {
                        // Treats getEffectiveTime as an epoch time in milliseconds, so subtracting
                        // the current time gives the remaining milliseconds.
                        long timeLeft = stringBaseWrapper.getData().getEffectiveTime();
                        timeLeft -= System.currentTimeMillis();
                        if (timeLeft > 0) {
                            // The first three divisions are integer divisions, the last is
                            // floating point, and the result is rounded up. For 90,000,000 ms: /24
                            // gives 3,750,000, /60 gives 62,500, /60 gives 1,041, /1000.0 gives
                            // 1.041, and ceil gives 2 days.
                            int days = (int) Math.ceil(timeLeft / 24 / 60 / 60 / 1000.0);
                            tvLeftDays.setText("已解锁全部功能，有效期" + days + "天~");
                        } else {
                            tvLeftDays.setText("打赏解锁云备份、更多主题等专业版功能~");
                        }
                    }
                }, throwable -> {

                });
    }

}
