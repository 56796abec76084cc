/*
 * Shows an about screen with the app name, the installed version name and info texts, plus an
 * image that saves a bundled picture and then opens WeChat when tapped. Colours come from two
 * SpUtil preferences, the custom theme colour and the night-mode flag, and are applied once in
 * initData. initViews fills the view fields, so initView must run before initData and initEvent,
 * which both read them. Tapping the image decodes the "xiaochengxu.jpg" asset, hands it to
 * PictureSaver, and launches WeChat only when the save reports success.
 */
package me.zhouzhuo810.accountbook.ui.act;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import java.io.IOException;
import java.io.InputStream;

import me.zhouzhuo810.accountbook.R;
import me.zhouzhuo810.accountbook.util.PictureSaver;
import me.zhouzhuo810.accountbook.util.StatusBarHelper;
import me.zhouzhuo810.accountbook.util.WeChatLauncher;
import me.zhouzhuo810.magpiex.ui.widget.MarkView;
import me.zhouzhuo810.magpiex.ui.widget.TitleBar;
import me.zhouzhuo810.magpiex.ui.act.BaseActivity;
import me.zhouzhuo810.magpiex.utils.AppUtil;
import me.zhouzhuo810.magpiex.utils.SpUtil;
import me.zhouzhuo810.magpiex.utils.ToastUtil;
import me.zhouzhuo810.magpiex.utils.UiUtil;

/**
 * 关于
 */
public class AboutActivity extends BaseActivity {

    /**
     * View fields are null until initViews assigns them from the layout.
     */
    private TitleBar titleBar;
    private TextView appNameView;
    private TextView versionView;
    private TextView infoView;
    private TextView qrcodeInfoView;
    private AppCompatImageView saveImageView;

    /**
     * Night palette: the top area uses the fixed night primary colour, so the saved custom theme
     * colour has no effect here.
     */
    private void applyNightTheme() {
        StatusBarHelper.setStatusBarMode(this, false);
        findViewById(R.id.ll_root).setBackgroundResource(R.color.colorPrimaryNight);
        findViewById(R.id.rl_content).setBackgroundResource(R.color.colorBgNight);
        appNameView.setTextColor(UiUtil.getColor(R.color.colorWhite80));
        versionView.setTextColor(UiUtil.getColor(R.color.colorWhite70));
        infoView.setTextColor(UiUtil.getColor(R.color.colorWhite60));
        qrcodeInfoView.setTextColor(UiUtil.getColor(R.color.colorWhite60));
    }

    private void applyThemeColors() {
        // Falls back to colorPrimary when no custom colour is stored; only the day branch below
        // uses this value.
        int themeColor = SpUtil.getInt("sp_key_of_note_custom_theme_color", UiUtil.getColor(R.color.colorPrimary));
        boolean isNight = SpUtil.getBoolean("sp_key_of_is_night_mode", false);
        if (isNight) {
            applyNightTheme();
        } else {
            StatusBarHelper.setStatusBarMode(this, false);
            findViewById(R.id.ll_root).setBackgroundColor(themeColor);
            findViewById(R.id.rl_content).setBackgroundResource(R.color.colorBg);
            appNameView.setTextColor(UiUtil.getColor(R.color.colorBlack80));
            versionView.setTextColor(UiUtil.getColor(R.color.colorBlack70));
            infoView.setTextColor(UiUtil.getColor(R.color.colorBlack60));
            qrcodeInfoView.setTextColor(UiUtil.getColor(R.color.colorBlack60));
        }
    }

    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        appNameView = findViewById(R.id.tv_app_name);
        versionView = findViewById(R.id.tv_version);
        infoView = findViewById(R.id.tv_info);
        qrcodeInfoView = findViewById(R.id.tv_qrcode_info);
        saveImageView = findViewById(R.id.iv_save_img);
    }

    /**
     * The View parameter is there only so the method matches OnClickListener for the method
     * reference in initEvent. The file name is the current time in milliseconds plus ".jpg", so
     * each save gets a new name.
     */
    private void saveQrCode(View view) {
        String fileName = System.currentTimeMillis() + ".jpg";
        AssetManager assetManager = getAssets();
        try {
            InputStream asset = assetManager.open("xiaochengxu.jpg");
            Bitmap bitmap = BitmapFactory.decodeStream(asset);
            // The stream is closed as soon as the bitmap is decoded, before the slower save step.
            asset.close();
            // WeChat is launched only when PictureSaver reports success; a false result shows a
            // toast and stays on this screen.
            if (PictureSaver.saveBitmap(this, bitmap, fileName, true)) {
                WeChatLauncher.launch(this);
            } else {
                ToastUtil.showToast("小程序码保存失败～");
            }
        } catch (IOException e) {
            // Any IOException from opening or closing the asset ends up here: the stack trace is
            // logged and a toast is shown.
            e.printStackTrace();
            ToastUtil.showToast(getString(R.string.no_install_wechat));
        }
    }

    @Override
    public void initData() {
        applyThemeColors();
        // For a versionName of "1.2.0" the label reads "Version 1.2.0".
        versionView.setText("Version " + AppUtil.getPackageInfo(this).versionName);
    }

    @Override
    public int getLayoutId() {
        // As a side effect, sets a light status bar only when night mode is off (night false gives
        // setLightStatusBar(true)) before the layout id is returned.
        boolean isNight = SpUtil.getBoolean("sp_key_of_is_night_mode", false);
        UiUtil.setLightStatusBar(this,!isNight);
        return R.layout.activity_about;
    }

    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        initViews();
    }

    @Override
    public void initEvent() {
        titleBar.setOnTitleClickListener(new TitleBar.OnTitleClickListener() {
            @Override
            public void onTitleClick(TextView view) {

            }

            @Override
            public void onLeftClick(ImageView iv, MarkView mv, TextView tv) {
                // The left title-bar icon closes the screen; the title and right icon do nothing.
                AboutActivity.this.closeAct();
            }

            @Override
            public void onRightClick(ImageView iv, MarkView mv, TextView tv) {

            }
        });
        saveImageView.setOnClickListener(this::saveQrCode);
    }

    @Override
    public boolean isSwipeBackEnabled() {
        // Swipe-to-go-back is turned off; the title-bar icon is the way out.
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
