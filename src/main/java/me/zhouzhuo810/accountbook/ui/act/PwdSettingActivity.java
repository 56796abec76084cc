/*
 * Runs a two-step gesture enrollment. The user draws a pattern and then draws it again; when both
 * drawings match, the pattern is encrypted with EncryptUtil, saved under
 * sp_key_of_setting_gesture_pwd, and the screen closes with RESULT_OK. All the matching logic sits
 * in the GestureView callback, which uses firstStep and firstPattern as the state shared between
 * the two drawings. It posts the Runnable fields on handler to clear the grid, restore tip text or
 * finish after one second. The title bar's left button leaves without setting a result.
 */
package me.zhouzhuo810.accountbook.ui.act;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import me.zhouzhuo810.accountbook.R;
import me.zhouzhuo810.accountbook.util.StatusBarHelper;
import me.zhouzhuo810.accountbook.ui.widget.GestureListener;
import me.zhouzhuo810.accountbook.ui.widget.GestureView;
import me.zhouzhuo810.accountbook.ui.widget.LockIndicatorView;
import me.zhouzhuo810.magpiex.ui.act.BaseActivity;
import me.zhouzhuo810.magpiex.ui.widget.MarkView;
import me.zhouzhuo810.magpiex.ui.widget.TitleBar;
import me.zhouzhuo810.magpiex.utils.EncryptUtil;
import me.zhouzhuo810.magpiex.utils.SpUtil;
import me.zhouzhuo810.magpiex.utils.UiUtil;

public class PwdSettingActivity extends BaseActivity {
    private GestureView gestureView;
    /**
     * Stays null until the first step accepts a drawing, and from then on it is the only pattern
     * the second drawing is compared with.
     */
    private String firstPattern = null;
    /**
     * Starts true and becomes false after a valid first drawing; nothing in this class sets it
     * back, so every later drawing is checked against firstPattern.
     */
    private boolean firstStep = true;
    /**
     * Created while the activity is constructed on the main thread, so the runnables posted to it
     * run there and may touch views.
     */
    Handler handler = new Handler();
    private TitleBar titleBar;
    private TextView tipView;
    private RelativeLayout gestureContainer;
    private LockIndicatorView indicatorView;

    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }

    private void applyNightTheme(){
        StatusBarHelper.setStatusBarMode(PwdSettingActivity.this, false);
        findViewById(R.id.ll_root).setBackgroundResource(R.color.colorPrimaryNight);
        findViewById(R.id.ll_content).setBackgroundResource(R.color.colorBgNight);
        findViewById(R.id.line).setBackgroundResource(R.color.colorLineNight);
    }

    private void applyTheme(){
        // The custom color falls back to colorPrimary when none was saved, and it is used only
        // outside night mode.
        int bgColor = SpUtil.getInt("sp_key_of_note_custom_theme_color",UiUtil.getColor(R.color.colorPrimary));
        boolean isNightMode = SpUtil.getBoolean("sp_key_of_is_night_mode",false);
        if (isNightMode){
            applyNightTheme();
        }else {
            StatusBarHelper.setStatusBarMode(PwdSettingActivity.this, false);
            findViewById(R.id.ll_root).setBackgroundColor(bgColor);
            findViewById(R.id.ll_content).setBackgroundResource(R.color.colorBg);
            findViewById(R.id.line).setBackgroundResource(R.color.colorLine);
        }
    }

    @Override
    public void initData() {
        applyTheme();
    }

    @Override
    public int getLayoutId() {
        boolean isNightMode = SpUtil.getBoolean("sp_key_of_is_night_mode",false);
        // Dark status bar icons are requested only outside night mode.
        UiUtil.setLightStatusBar(this, !isNightMode);
        return R.layout.activity_pwd_setting;
    }

    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        titleBar = findViewById(R.id.title_bar);
        tipView = findViewById(R.id.tv_edit_texttip);
        gestureContainer = findViewById(R.id.fl_edit_gesture_container);
        indicatorView = findViewById(R.id.indicator);
        // Built with false and an empty string, unlike the verify screen, which passes true and
        // the stored pattern; here the drawings are judged in onPatternComplete.
        gestureView = new GestureView(this, false, "", new GestureListener.Callback() {
            @Override
            public void onPatternStart() {

            }

            @Override
            public void onPatternComplete(String code) {
                if (firstStep) {
                    if (isValidPattern(code)) {
                        firstPattern = code;
                        indicatorView.setAnswer(code);
                        tipView.setText(getResources().getString(R.string.draw_again));
                        // The accepted drawing stays on screen for one second;
                        // clearGestureRunnable then wipes it with zero delay so the second drawing
                        // starts on an empty grid.
                        handler.postDelayed(clearGestureRunnable, 1000);
                        firstStep = false;
                    } else {
                        tipView.setText(getResources().getString(R.string.drawguesturewarning));
                        // Example: a three-character code fails isValidPattern, so firstStep stays
                        // true and after one second the tip returns to the set-pattern prompt.
                        gestureView.clearPattern(1000);
                        handler.postDelayed(resetTipRunnable, 1000);
                    }
                } else {
                    // firstPattern is non-null here, because firstStep only turns false after it
                    // is assigned.
                    if (code.equals(firstPattern)) {
                        indicatorView.setAnswer(code);
                        tipView.setText(getResources().getString(R.string.your_gesture_code));
                        // The plain first pattern is encrypted before storage; PwdVerifyActivity
                        // reads this same key.
                        SpUtil.putString("sp_key_of_setting_gesture_pwd", EncryptUtil.encrypt(firstPattern));
                        // The confirmation tip stays visible for one second before finishRunnable
                        // returns RESULT_OK.
                        handler.postDelayed(finishRunnable,1000);
                    } else {
                        if (isValidPattern(code)) {
                            tipView.setText(getResources().getString(R.string.drawagain));
                            gestureView.clearPattern(1000);
                            // A valid but different drawing keeps firstPattern, and
                            // drawAgainRunnable brings back the draw-again prompt after one
                            // second.
                            handler.postDelayed(drawAgainRunnable, 1000);
                        } else {
                            tipView.setText(getResources().getString(R.string.drawguesturewarning));
                            gestureView.clearPattern(1000);
                            // The tip goes back to the set-pattern prompt, but firstStep is still
                            // false, so the next drawing is still compared with firstPattern.
                            handler.postDelayed(resetTipRunnable, 1000);
                        }
                    }
                }
            }

            @Override
            public void onPatternHolding() {
                tipView.setText(getResources().getString(R.string.release_hande_when_finish));
            }

            @Override
            public void onPatternCorrect() {

            }

            @Override
            public void onPatternWrong() {

            }
        });
        gestureView.setParentView(gestureContainer);
    }

    private boolean isValidPattern(String pattern) {
        // Rejects null, empty and shorter-than-four codes; for example "123" fails and "1235"
        // passes.
        return !TextUtils.isEmpty(pattern) && pattern.length() >= 4;
    }

    Runnable clearGestureRunnable = new Runnable() {
        @Override
        public void run() {
            // Zero delay clears at once, because the caller already waited one second through
            // postDelayed.
            gestureView.clearPattern(0);

        }
    };
    Runnable resetTipRunnable = new Runnable() {
        @Override
        public void run() {
            tipView.setText(getResources().getString(R.string.set_gesture_pattern));

        }
    };
    Runnable drawAgainRunnable = new Runnable() {
        @Override
        public void run() {
            tipView.setText(getResources().getString(R.string.draw_again));

        }
    };
    Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            // RESULT_OK with no intent tells the caller a pattern was saved.
            setResult(RESULT_OK, null);
            closeAct();

        }
    };

    @Override
    public void initEvent() {
        titleBar.setOnTitleClickListener(new TitleBar.OnTitleClickListener() {
            @Override
            public void onTitleClick(TextView titleBarTitleView) {

            }

            @Override
            public void onLeftClick(ImageView imageView, MarkView markView, TextView textView) {
                // No setResult call here, so the caller gets the default cancelled result.
                closeAct();

            }

            @Override
            public void onRightClick(ImageView imageView, MarkView markView, TextView textView) {

            }
        });
    }
}
