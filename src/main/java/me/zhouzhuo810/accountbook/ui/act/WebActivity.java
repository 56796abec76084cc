/*
 * Shows the web page whose address arrives in the "url" intent extra. The title bar takes the
 * page's own title, and a progress bar follows the loading. initView binds the views, and initData
 * must run after it because it sets the WebView's storage directories, attaches the chrome client
 * and starts the load. The back key steps through the WebView's history before closing the screen,
 * while the title bar's left button closes it at once. Background colours follow the night-mode
 * and custom-colour preferences.
 */
package me.zhouzhuo810.accountbook.ui.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import me.zhouzhuo.zzhorizontalprogressbar.ZzHorizontalProgressBar;
import me.zhouzhuo810.accountbook.R;
import me.zhouzhuo810.accountbook.util.StatusBarHelper;
import me.zhouzhuo810.magpiex.ui.act.BaseActivity;
import me.zhouzhuo810.magpiex.ui.widget.MarkView;
import me.zhouzhuo810.magpiex.ui.widget.TitleBar;
import me.zhouzhuo810.magpiex.utils.UiUtil;
import me.zhouzhuo810.magpiex.utils.SpUtil;

public class WebActivity extends BaseActivity {


    private TitleBar titleBar;
    private ZzHorizontalProgressBar progressBar;
    private WebView webView;

    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    public int getLayoutId() {
        UiUtil.setLightStatusBar(this, !SpUtil.getBoolean("sp_key_of_is_night_mode", false));
        return R.layout.activity_web_view;
    }

    @Override
    public void initData() {
        applyTheme();
        WebSettings webSettings = webView.getSettings();
        // getDir creates each private directory if it is absent and returns it, so all three paths
        // exist before they are handed to the settings.
        String appCacheDir = getDir("appcache", MODE_PRIVATE).getPath();
        String databaseDir = getDir("databases", MODE_PRIVATE).getPath();
        String geoLocationDir = getDir("geolocation", MODE_PRIVATE).getPath();
        webSettings.setAppCachePath(appCacheDir);
        webSettings.setDatabasePath(databaseDir);
        webSettings.setGeolocationDatabasePath(geoLocationDir);
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden instead of filled. Nothing in this class makes it
                // visible again, so later pages loaded here show no progress.
                if (newProgress == 100){
                    progressBar.setVisibility(View.GONE);
                }else {
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Replaces the title bar text with whatever title the page reports, so the text
                // changes as the user navigates.
                titleBar.getTvTitle().setText(title);
            }
        });
        Intent intent = getIntent();
        // No default value is supplied, so without the extra the value passed to loadUrl is null.
        String url = intent.getStringExtra("url");
        webView.loadUrl(url);
    }

    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        findViews();
    }

    private void findViews() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        progressBar = (ZzHorizontalProgressBar) findViewById(R.id.progress_bar);
        webView = (WebView) findViewById(R.id.web_view);
    }

    @Override
    public void initEvent() {
        titleBar.setOnTitleClickListener(new TitleBar.OnTitleClickListener() {
            @Override
            public void onTitleClick(TextView tvTitle) {

            }

            @Override
            public void onLeftClick(ImageView ivLeft, MarkView mvLeft, TextView tvLeft) {
                closeAct();
            }

            @Override
            public void onRightClick(ImageView ivRight, MarkView mvRight, TextView tvRight) {

            }
        });
    }


    /**
     * 夜间模式
     */
    private void applyNightTheme() {
        StatusBarHelper.setStatusBarMode(this, false);
        findViewById(R.id.ll_root).setBackgroundResource(R.color.colorPrimaryNight);
        findViewById(R.id.web_view).setBackgroundResource(R.color.colorBgNight);
    }

    @Override
    public void onBackPressed() {
        goBackOrExit();
    }

    private void goBackOrExit() {
        // Example: after following two links, the first two back presses return to the earlier
        // pages and the third finishes the activity.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    /**
     * 切换主题
     */
    private void applyTheme() {
        // Falls back to colorPrimary when nothing is stored. Only the day branch uses this value,
        // for the root background behind the title bar.
        int color = SpUtil.getInt("sp_key_of_note_custom_theme_color", UiUtil.getColor(R.color.colorPrimary));
        if (SpUtil.getBoolean("sp_key_of_is_night_mode", false)) {
            applyNightTheme();
        } else {
            StatusBarHelper.setStatusBarMode(this, false);
            findViewById(R.id.ll_root).setBackgroundColor(color);
            findViewById(R.id.web_view).setBackgroundResource(R.color.colorBg);
        }
    }
}
