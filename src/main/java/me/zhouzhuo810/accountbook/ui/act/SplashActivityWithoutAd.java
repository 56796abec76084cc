/*
 * Holds the splash screen until SplashAdManager reports that it is ready, then requires agreement
 * to the privacy terms and, if set up, password verification before routing to a screen chosen by
 * the intent's action extra. The manager's finish callback and the skip button both lead into
 * checkPrivacyAgreement. The privacyDialog field, pwdShown and launched make sure the dialog, the
 * verification screen and the final launch each happen at most once, even when both paths fire.
 * Back and home key presses are consumed while this screen is shown.
 */
package me.zhouzhuo810.accountbook.ui.act;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import me.zhouzhuo810.accountbook.R;
import me.zhouzhuo810.accountbook.util.SplashAdManager;
import me.zhouzhuo810.magpiex.ui.act.BaseActivity;
import me.zhouzhuo810.magpiex.utils.ScreenUtil;
import me.zhouzhuo810.magpiex.utils.SpUtil;

public class SplashActivityWithoutAd extends BaseActivity {

    private TextView skipView;
    private SplashAdManager splashAdManager;
    private AlertDialog privacyDialog;
    /**
     * Set before PwdVerifyActivity starts, so a second call to proceedToMain does not open
     * verification again.
     */
    private boolean pwdShown;
    /**
     * Guards launchTargetAction, which both proceedToMain and onActivityResult can reach.
     */
    private boolean launched;

    public interface PrivacyListener {
        void onAgree();

        void onDisagree();
    }

    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash_without_tx_ad;
    }

    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        RelativeLayout container = (RelativeLayout) this.findViewById(R.id.splash_container);
        skipView = (TextView) findViewById(R.id.tv_jump);
    }

    @Override
    public void initEvent() {
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping ends the splash, not the privacy check.
                checkPrivacyAgreement();
            }
        });
    }

    @Override
    public void initData() {
        splashAdManager = new SplashAdManager(this);
        splashAdManager.setCallback(new SplashAdManager.Callback() {
            @Override
            public void onFinished() {
                // When the manager finishes without being ready, it is started again rather than
                // letting the user in.
                if (splashAdManager.isReady()){
                    checkPrivacyAgreement();
                } else {
                    // 重试
                    splashAdManager.start();
                }
            }
        });
        splashAdManager.start();
    }

    private void checkPrivacyAgreement() {
        boolean isAgreePrivacy = SpUtil.getBoolean("sp_key_of_is_agree_privacy", false);
        if (isAgreePrivacy) {
            // Agreement is stored in preferences, so after the first agreement every later launch
            // skips the dialog.
            proceedToMain();
        } else if (privacyDialog == null) {
            // Shown once, whether skip or the splash's end asks first.
            showPrivacyDialog(new PrivacyListener() {
                @Override
                public void onAgree() {
                    SpUtil.putBoolean("sp_key_of_is_agree_privacy", true);
                    proceedToMain();
                }

                @Override
                public void onDisagree() {
                    closeAct();
                }
            });
        }
    }

    private void proceedToMain() {
        boolean isPwdOn = SpUtil.getBoolean("sp_key_of_enable_pwd", false);
        boolean isGestureOn = SpUtil.getBoolean("sp_key_of_enable_gesture_pwd", false);
        boolean isFingerOn = SpUtil.getBoolean("sp_key_of_enable_finger_pwd", false);
        // Verification runs only when the main password switch is on and gesture or fingerprint is
        // also on. With the password on but both of those off, the app launches directly.
        if (isPwdOn && (isGestureOn || isFingerOn)) {
            if (!pwdShown) {
                pwdShown = true;
                Class targetClazz = PwdVerifyActivity.class;
                // Request code 34 is the one onActivityResult checks before launching.
                startActForResult(targetClazz, 34);
            }
        } else {
            if (!launched) {
                launched = true;
                launchTargetAction();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming these key-downs keeps the user from leaving the splash screen with back while
        // the checks are pending.
        if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME)) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (splashAdManager != null) {
            // Permission results are forwarded so the manager can continue its own flow.
            splashAdManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (splashAdManager != null) {
            splashAdManager.onActivityResult(requestCode, resultCode, data);
        }
        // A result other than RESULT_OK from any request, including a cancelled verification,
        // closes the splash. An OK result with another request code does nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == 34) {
                if (!launched) {
                    launched = true;
                    launchTargetAction();
                }
            }
        } else {
            closeAct();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void showPrivacyDialog(final PrivacyListener listener) {
        // 使用自定义布局
        final View view = LayoutInflater.from(this).inflate(R.layout.layout_privacy_dialog, null);
        // The dialog cannot be cancelled by back, and touches outside it are ignored (set below),
        // so only its two buttons can dismiss it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.transparentWindow)
                .setTitle(null)
                .setView(view)
                .setCancelable(false);
        privacyDialog = builder.create();
        privacyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        TextView tvMsg = (TextView) view.findViewById(R.id.tv_msg);
        tvMsg.setMovementMethod(LinkMovementMethod.getInstance());
        // The privacy text is parsed as HTML, and LinkMovementMethod makes the links in it
        // tappable.
        tvMsg.setText(Html.fromHtml(getString(R.string.privacy_content)));
        tvMsg.setClickable(true);

        TextView tvNotAgree = (TextView) view.findViewById(R.id.btn_no_agree);
        TextView tvAgree = (TextView) view.findViewById(R.id.btn_agree);
        tvAgree.setOnClickListener(v -> onAgreeClicked(listener, v));
        tvNotAgree.setOnClickListener(v -> onDisagreeClicked(listener, v));
        privacyDialog.setCanceledOnTouchOutside(false);
        privacyDialog.show();
        // The size is set after show(), using 90% of the screen width; for example, a 1080 px
        // screen gives a 972 px dialog.
        Window window = privacyDialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.width = (int) (ScreenUtil.getScreenWidth() * 0.9f);
            wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(wl);
        }
    }

    /**
     * The dialog is dismissed before the listener runs, so closing the screen does not leave it
     * showing.
     */
    private void onDisagreeClicked(PrivacyListener listener, View v) {
        privacyDialog.dismiss();
        if (listener != null) {
            listener.onDisagree();
        }
    }

    private void onAgreeClicked(PrivacyListener listener, View v) {
        privacyDialog.dismiss();
        if (listener != null) {
            listener.onAgree();
        }
    }

    /**
     * The action extra picks the screen to start: a null action opens MainActivity, and an unknown
     * action starts nothing. In every case the splash then closes itself.
     */
    private void launchTargetAction() {
        String action = getIntent().getStringExtra(
                "action");
        Class targetClazz;
        Intent intent;

        if (action != null) {
            switch (action) {
                case "me.zhouzhuo810.accountbook.ACTION_CLICK_APP":
                    targetClazz = MainActivity.class;
                    startAct(targetClazz);
                    break;
                case "me.zhouzhuo810.accountbook.ACTION_CLICK_IN":
                    intent = new Intent(this, AddInOrOutActivity.class);
                    intent.putExtra("isIn", true);
                    startActWithIntent(intent);
                    break;
                case "me.zhouzhuo810.accountbook.ACTION_CLICK_OUT":
                    intent = new Intent(this, AddInOrOutActivity.class);
                    intent.putExtra("isIn", false);
                    startActWithIntent(intent);
                    break;
                case "me.zhouzhuo810.accountbook.ACTION_CLICK_TRANSFER":
                    targetClazz = TransferAccountAddActivity.class;
                    startAct(targetClazz);
                    break;
                default:
                    break;
            }
        } else {
            targetClazz = MainActivity.class;
            startAct(targetClazz);
        }
        closeAct();
    }
}
