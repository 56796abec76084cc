/*
 * Unlocks the app by gesture, fingerprint or both, depending on the sp_key_of_enable_gesture_pwd
 * and sp_key_of_enable_finger_pwd flags read in initData. The gesture path hands the stored
 * encrypted pattern to GestureView and reacts to its correct and wrong callbacks, closing with
 * RESULT_OK one second after success. The fingerprint scan starts from onAttachedToWindow on API
 * 23 and up, and startFingerprintVerify splits it by version. Up to API 27 it uses
 * RxFingerPrinter, whose results set FingerPrinterView states that either close the screen or
 * start another scan; from API 28 it builds a FingerprintVerifyManager. Back and the title bar's
 * left button both return RESULT_CANCELED.
 */
package me.zhouzhuo810.accountbook.ui.act;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.hailong.biometricprompt.fingerprint.FingerprintCallback;
import com.hailong.biometricprompt.fingerprint.FingerprintVerifyManager;

import io.reactivex.observers.DisposableObserver;

import me.zhouzhuo810.accountbook.R;
import me.zhouzhuo810.accountbook.util.StatusBarHelper;
import me.zhouzhuo810.accountbook.ui.widget.FingerPrinterView;
import me.zhouzhuo810.accountbook.ui.widget.GestureListener;
import me.zhouzhuo810.accountbook.ui.widget.GestureView;
import me.zhouzhuo810.accountbook.ui.widget.LockIndicatorView;
import me.zhouzhuo810.magpiex.ui.act.BaseActivity;
import me.zhouzhuo810.magpiex.ui.widget.MarkView;
import me.zhouzhuo810.magpiex.ui.widget.TitleBar;
import me.zhouzhuo810.magpiex.utils.EncryptUtil;
import me.zhouzhuo810.magpiex.utils.SpUtil;
import me.zhouzhuo810.magpiex.utils.UiUtil;
import me.zhouzhuo810.magpiex.utils.ToastUtil;

import zwh.com.lib.FPerException;
import zwh.com.lib.IdentificationInfo;
import zwh.com.lib.RxFingerPrinter;

public class PwdVerifyActivity extends BaseActivity {
    private GestureView gestureView;
    Handler handler = new Handler();
    private TitleBar titleBar;
    private TextView tipView;
    private FingerPrinterView fingerPrinterView;
    private RelativeLayout gestureContainer;
    private LockIndicatorView indicatorView;
    /**
     * Created lazily on the first scan below API 28 and reused for every retry; it stays null on
     * the API 28 path or when fingerprint unlock is off, which is why onDestroy checks it.
     */
    private RxFingerPrinter fingerprintManager;


    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }

    private void applyNightTheme(){
        StatusBarHelper.setStatusBarMode(PwdVerifyActivity.this, false);
        findViewById(R.id.ll_root).setBackgroundResource(R.color.colorPrimaryNight);
        findViewById(R.id.ll_content).setBackgroundResource(R.color.colorBgNight);
        findViewById(R.id.line).setBackgroundResource(R.color.colorLineNight);
    }

    private void applyTheme(){
        // Same theme rule as the setting screen: the saved custom color applies only when night
        // mode is off.
        int bgColor = SpUtil.getInt("sp_key_of_note_custom_theme_color",UiUtil.getColor(R.color.colorPrimary));
        boolean isNightMode = SpUtil.getBoolean("sp_key_of_is_night_mode",false);
        if (isNightMode){
            applyNightTheme();
        }else {
            StatusBarHelper.setStatusBarMode(PwdVerifyActivity.this, false);
            findViewById(R.id.ll_root).setBackgroundColor(bgColor);
            findViewById(R.id.ll_content).setBackgroundResource(R.color.colorBg);
            findViewById(R.id.line).setBackgroundResource(R.color.colorLine);
        }
    }

    @Override
    public void initData() {
        // initData uses titleBar, tipView, gestureContainer and indicatorView, all found in
        // initView, so it must run after initView.
        applyTheme();
        // default pattern used while none has been saved
        String defaultPattern = EncryptUtil.encrypt("1235789");
        // The stored value is already encrypted, so the fallback is encrypted the same way and
        // both arrive in one form.
        String savedPattern = SpUtil.getString("sp_key_of_setting_gesture_pwd", defaultPattern);
        // Gesture unlock is off by default; when it is off, the grid and indicator are GONE,
        // though the GestureView below is still built.
        boolean showGesture = SpUtil.getBoolean("sp_key_of_enable_gesture_pwd",false);
        gestureContainer.setVisibility(showGesture ? View.VISIBLE : View.GONE);
        indicatorView.setVisibility(showGesture ? View.VISIBLE : View.GONE);

        //指纹解锁
        boolean enableFinger = SpUtil.getBoolean("sp_key_of_enable_finger_pwd", false);
        fingerPrinterView = findViewById(R.id.fpv);
        // The title and tip depend on which methods are enabled; with gesture off, only the
        // fingerprint prompt is set.
        if (enableFinger) {
            if (showGesture) {
                titleBar.getTvTitle().setText("手势密码验证或指纹解锁");
            } else {
                titleBar.getTvTitle().setText("指纹解锁");
                tipView.setText("请验证您的指纹");
            }

            // Up to API 27 the fingerprint view in the layout is shown and its state changes
            // decide the result; from API 28 the view is made INVISIBLE, keeping its space, and
            // the other branch of startFingerprintVerify is used.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
                findViewById(R.id.cv).setVisibility(View.VISIBLE);
                fingerPrinterView.setOnStateChangedListener(new FingerPrinterView.OnStateChangedListener() {
                    @Override
                    public void onStateChanged(int state) {
                        // onNext sets RECOGNIZED on success and RECOGNIZING on failure. A failed scan
                        // therefore starts another verification right away.
                        if (state == FingerPrinterView.RECOGNIZED) {
                            setResult(RESULT_OK, null);
                            closeAct();
                        } else if (state == FingerPrinterView.RECOGNIZING) {
                            startFingerprintVerify();
                        }
                    }
                });
            } else {
                findViewById(R.id.cv).setVisibility(View.INVISIBLE);
            }
        } else {
            titleBar.getTvTitle().setText("手势密码验证");
            findViewById(R.id.cv).setVisibility(View.INVISIBLE);
        }

        // This class never compares drawings itself; it relies on GestureView, given true and the
        // stored pattern, to call onPatternCorrect or onPatternWrong.
        gestureView = new GestureView(this, true, savedPattern, new GestureListener.Callback() {
            @Override
            public void onPatternStart() {

            }

            @Override
            public void onPatternComplete(String pattern) {
                // Every finished drawing is shown on the indicator, whether it turns out correct
                // or not.
                indicatorView.setAnswer(pattern);
            }

            @Override
            public void onPatternHolding() {
                tipView.setText(getResources().getString(R.string.release_hande_when_finish));
            }

            @Override
            public void onPatternCorrect() {
                tipView.setText(getResources().getString(R.string.unlock_ok));
                // The success tip stays for one second before finishRunnable returns RESULT_OK.
                handler.postDelayed(finishRunnable,1000);
            }

            @Override
            public void onPatternWrong() {
                tipView.setText(getResources().getString(R.string.drawagain2));
                gestureView.clearPattern(1000);
                // After one second the wrong-pattern tip gives way to the prompt for the correct
                // code; this class counts no attempts.
                handler.postDelayed(tipRunnable,1000);
            }
        });
        gestureView.setParentView(gestureContainer);
    }
    /**
     * Used only for gesture success; the fingerprint listener makes the same two calls directly
     * with no delay.
     */
    Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            setResult(RESULT_OK, null);
            closeAct();

        }
    };
    Runnable tipRunnable = new Runnable() {
        @Override
        public void run() {
            tipView.setText(getResources().getString(R.string.input_correct_gesture_code));
        }
    };

    @Override
    public int getLayoutId() {
        boolean isNightMode = SpUtil.getBoolean("sp_key_of_is_night_mode",false);
        UiUtil.setLightStatusBar(this, !isNightMode);
        return R.layout.activity_pwd_verify;
    }

    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        titleBar = findViewById(R.id.title_bar);
        tipView = findViewById(R.id.tv_edit_texttip);
        gestureContainer = findViewById(R.id.fl_edit_gesture_container);
        indicatorView = findViewById(R.id.indicator);
    }

    @Override
    public void initEvent() {
        titleBar.setOnTitleClickListener(new TitleBar.OnTitleClickListener() {
            @Override
            public void onTitleClick(TextView titleBarTitleView) {

            }

            @Override
            public void onLeftClick(ImageView imageView, MarkView markView, TextView textView) {
                // RESULT_CANCELED lets the caller tell a dismissed check apart from a successful
                // unlock.
                setResult(RESULT_CANCELED);
                closeAct();

            }

            @Override
            public void onRightClick(ImageView imageView, MarkView markView, TextView textView) {

            }
        });

    }

    @Override
    public void onBackPressed() {
        // Back does the same as the title bar's left button, so leaving this way never counts as
        // an unlock.
        setResult(RESULT_CANCELED);
        closeAct();
    }

    @Override
    protected void onDestroy() {
        // A fingerprint check still listening on older devices ends with the screen; begin()
        // cancels it.
        if (fingerprintManager != null) {
            fingerprintManager.begin();
        }
        super.onDestroy();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Below API 23 no scan is started from here, and the flag is read again rather than
        // carried over from initData.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean enableFinger = SpUtil.getBoolean("sp_key_of_enable_finger_pwd", false);
            if (enableFinger) {
                startFingerprintVerify();
            }
        }
    }

    private void startFingerprintVerify() {
        // API 27 is the last level handled through RxFingerPrinter.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
            if (fingerprintManager == null) {
                fingerprintManager = new RxFingerPrinter(this);
                fingerprintManager.setLogging(true);
            }

            final RxFingerPrinter manager = fingerprintManager;

            // begin() runs before every subscribe on the same instance, including each retry that
            // follows a failed scan.
            manager.begin();

            manager.subscribe(new DisposableObserver<IdentificationInfo>() {

                @Override
                protected void onStart() {
                    super.onStart();
                    if (fingerPrinterView != null) {
                        // FINISH is left unchanged. RECOGNIZED or RECOGNIZING go to NORMAL, and any
                        // other state goes to FINISH.
                        if (fingerPrinterView.getState() != FingerPrinterView.FINISH) {
                            if (fingerPrinterView.getState() == FingerPrinterView.RECOGNIZED || fingerPrinterView.getState() == FingerPrinterView.RECOGNIZING) {
                                fingerPrinterView.setState(FingerPrinterView.NORMAL);
                            } else {
                                fingerPrinterView.setState(FingerPrinterView.FINISH);
                            }
                        }
                    }
                }

                @Override
                public void onNext(IdentificationInfo info) {
                    // Trace of a failed scan: RECOGNIZING is set here, the view's listener calls
                    // startFingerprintVerify, and the new subscription's onStart turns RECOGNIZING
                    // into NORMAL before the next scan.
                    if (info.isSuccessful()) {
                        fingerPrinterView.setState(FingerPrinterView.RECOGNIZED);
                    } else {
                        fingerPrinterView.setState(FingerPrinterView.RECOGNIZING);
                        FPerException exception = info.getException();
                        if (exception != null) {
                            // Codes 6 and 1 show nothing, and any other code toasts its display
                            // message; a failure without an exception also shows nothing.
                            if (exception.getCode() != 6) {
                                if (exception.getCode() != 1) {
                                    ToastUtil.showToast(exception.getDisplayMessage());
                                }
                            }
                        }
                    }
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            });
        } else {
            // Path for API 28 and up. Only onSucceeded ends the screen; the others show toasts or
            // do nothing.
            FingerprintVerifyManager.Builder builder = new FingerprintVerifyManager.Builder(this);
            // Reached only on API 28 and up.
            builder.enableAndroidP(true);
            builder.usepwdVisible(false);
            builder.callback(new FingerprintCallback() {
                @Override
                public void onUsepwd() {

                }

                @Override
                public void onSucceeded() {
                    setResult(RESULT_OK, null);
                    // This path calls finish() directly, while the other exits here go through
                    // closeAct().
                    finish();
                }

                @Override
                public void onNoneEnrolled() {
                    // The failure callbacks only toast and leave the screen open, so the user can
                    // still unlock by gesture or go back.
                    ToastUtil.showToast("系统未录入指纹，不能识别");
                }

                @Override
                public void onFailed() {
                    ToastUtil.showToast("指纹识别失败，请重试");
                }

                @Override
                public void onHwUnavailable() {
                    ToastUtil.showToast("指纹模块不可用，请检查硬件是否正常");
                }

                // Cancellation leaves the screen and its result unchanged.
                @Override
                public void onCancel() {

                }
            });
            builder.build();
        }
    }
}
