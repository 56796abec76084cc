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

import me.zhouzhuo810.accountbook.R;
import me.zhouzhuo810.accountbook.util.PictureSaver;
import me.zhouzhuo810.accountbook.util.StatusBarHelper;
import me.zhouzhuo810.accountbook.util.WeChatLauncher;
import me.zhouzhuo810.magpiex.ui.widget.MarkView;
import me.zhouzhuo810.magpiex.ui.widget.TitleBar;
import me.zhouzhuo810.magpiex.utils.d0;
import me.zhouzhuo810.magpiex.utils.e_2;
import me.zhouzhuo810.magpiex.utils.y;
import me.zhouzhuo810.magpiex.utils.z;

/**
 * 关于
 */
public class AboutActivity extends me.zhouzhuo810.magpiex.ui.act.a {

    private TitleBar titleBar;
    private TextView appNameView;
    private TextView versionView;
    private TextView infoView;
    private TextView qrcodeInfoView;
    private AppCompatImageView saveImageView;

    /**
     * Sets night colors on the header, the content area and all four text views. The day branch in
     * applyThemeColors sets the same views, so a view added to one branch needs adding to the
     * other.
     */
    private void applyNightTheme() {
        StatusBarHelper.setDarkMode(this, false);
        findViewById(R.id.ll_root).setBackgroundResource(R.color.colorPrimaryNight);
        findViewById(R.id.rl_content).setBackgroundResource(R.color.colorBgNight);
        appNameView.setTextColor(y.a(R.color.colorWhite80));
        versionView.setTextColor(y.a(R.color.colorWhite70));
        infoView.setTextColor(y.a(R.color.colorWhite60));
        qrcodeInfoView.setTextColor(y.a(R.color.colorWhite60));
    }

    private void applyThemeColors() {
        // themeColor is used only by the day branch, which paints the header with it. Night mode
        // uses fixed night resources instead.
        int themeColor = z.d("sp_key_of_note_custom_theme_color", y.a(R.color.colorPrimary));
        boolean isNight = z.a("sp_key_of_is_night_mode", false);
        if (isNight) {
            applyNightTheme();
        } else {
            StatusBarHelper.setDarkMode(this, false);
            findViewById(R.id.ll_root).setBackgroundColor(themeColor);
            findViewById(R.id.rl_content).setBackgroundResource(R.color.colorBg);
            appNameView.setTextColor(y.a(R.color.colorBlack80));
            versionView.setTextColor(y.a(R.color.colorBlack70));
            infoView.setTextColor(y.a(R.color.colorBlack60));
            qrcodeInfoView.setTextColor(y.a(R.color.colorBlack60));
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

    private void saveQrCode(View view) {
        // The file name is the current time in milliseconds plus ".jpg", so two saves in the same
        // millisecond would get the same name.
        String fileName = System.currentTimeMillis() + ".jpg";
        AssetManager assetManager = getAssets();
        try {
            // The bitmap is decoded again from the bundled asset xiaochengxu.jpg on every tap.
            Bitmap bitmap = BitmapFactory.decodeStream(assetManager.open("xiaochengxu.jpg"));
            // WeChatLauncher runs only when the save reports success. Otherwise the failure
            // message below is shown.
            if (PictureSaver.saveBitmap(this, bitmap, fileName, true)) {
                WeChatLauncher.launch(this);
            } else {
                d0.c("小程序码保存失败～");
            }
        } catch (IOException e) {
            e.printStackTrace();
            d0.c(getString(R.string.no_install_wechat));
        }
    }

    @Override
    public void a() {
        applyThemeColors();
        // The version label is "Version " followed by the package versionName.
        versionView.setText("Version " + e_2.c(this).versionName);
    }

    @Override
    public int b() {
        boolean isNight = z.a("sp_key_of_is_night_mode", false);
        y.e(this,!isNight);
        return R.layout.activity_about;
    }

    @Override
    public void c(@Nullable Bundle savedInstanceState) {
        initViews();
    }

    @Override
    public void d() {
        titleBar.setOnTitleClickListener(new TitleBar.f_2() {
            @Override
            public void a(TextView view) {

            }

            @Override
            public void b(ImageView iv, MarkView mv, TextView tv) {
                AboutActivity.this.y();
            }

            @Override
            public void c(ImageView iv, MarkView mv, TextView tv) {

            }
        });
        saveImageView.setOnClickListener(this::saveQrCode);
    }

    @Override
    public boolean g() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
