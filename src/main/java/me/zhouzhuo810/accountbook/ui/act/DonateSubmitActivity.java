/*
 * Form for reporting a donation: it shows the stored device ID, lets the user pick WeChat, Alipay
 * or QQ, takes a trade number, amount and email, and sends them to the server. The title bar's
 * right button opens a confirmation dialog, and confirming runs submitDonation. submitDonation
 * validates the fields, posts them, saves the email for prefilling and finishes the screen on
 * success. The request's Disposable is kept in a field and cancelled in onDestroy, and colors
 * follow the stored night-mode flag.
 */
package me.zhouzhuo810.accountbook.ui.act;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import io.reactivex.disposables.Disposable;

import me.zhouzhuo810.accountbook.R;
import me.zhouzhuo810.accountbook.data.api.ApiManager;
import me.zhouzhuo810.accountbook.util.StatusBarHelper;
import me.zhouzhuo810.magpiex.ui.act.BaseActivity;
import me.zhouzhuo810.magpiex.ui.widget.MarkView;
import me.zhouzhuo810.magpiex.ui.widget.TitleBar;
import me.zhouzhuo810.magpiex.ui.widget.dialog.ConfirmDialog;
import me.zhouzhuo810.magpiex.utils.RxHelper;
import me.zhouzhuo810.magpiex.utils.SpUtil;
import me.zhouzhuo810.magpiex.utils.UiUtil;

public class DonateSubmitActivity extends BaseActivity {


    private TitleBar titleBar;
    private TextView tvDeviceId;
    private RadioGroup rgPay;
    private RadioButton rbWechat;
    private RadioButton rbAlipay;
    private RadioButton rbQq;
    private EditText etTradeNo;
    private EditText etMoney;
    private EditText etEmail;

    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        tvDeviceId = (TextView) findViewById(R.id.tv_device_id);
        rgPay = (RadioGroup) findViewById(R.id.rg_pay);
        rbWechat = (RadioButton) findViewById(R.id.rb_wechat);
        rbAlipay = (RadioButton) findViewById(R.id.rb_alipay);
        rbQq = (RadioButton) findViewById(R.id.rb_qq);
        etTradeNo = (EditText) findViewById(R.id.et_trade_no);
        etMoney = (EditText) findViewById(R.id.et_money);
        etEmail = (EditText) findViewById(R.id.et_email);
    }

    @Override
    public void initData() {
        // Preselects WeChat and prefills the email saved by an earlier successful submit; the
        // device ID shown here is the value later submitted, read back from this TextView.
        applyThemeColors();
        rgPay.check(R.id.rb_wechat);
        String email = SpUtil.getString("sp_key_of_donate_email");
        if (email != null) {
            etEmail.setText(email);
        }
        String deviceId = SpUtil.getString("sp_key_of_device_id");
        tvDeviceId.setText(deviceId);
    }

    /**
     * Day mode sets the root to the stored custom color, defaulting to colorPrimary, and gives the
     * titles, labels, inputs and radio buttons fixed day colors.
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

            TextView tvTitle0 = (TextView) findViewById(R.id.tv_title_0);
            TextView tvTitle1 = (TextView) findViewById(R.id.tv_title_1);
            TextView tvTitle2 = (TextView) findViewById(R.id.tv_title_2);
            TextView tvTitle3 = (TextView) findViewById(R.id.tv_title_3);
            TextView tvTitle4 = (TextView) findViewById(R.id.tv_title_4);
            tvTitle0.setTextColor(UiUtil.getColor(R.color.colorThree));
            tvTitle1.setTextColor(UiUtil.getColor(R.color.colorThree));
            tvTitle2.setTextColor(UiUtil.getColor(R.color.colorThree));
            tvTitle3.setTextColor(UiUtil.getColor(R.color.colorThree));
            tvTitle4.setTextColor(UiUtil.getColor(R.color.colorThree));
            tvDeviceId.setTextColor(UiUtil.getColor(R.color.colorThree));

            // mutate() gives each EditText background its own drawable state, so recoloring one
            // does not change other views that share the same background resource. The cast
            // requires those backgrounds to be GradientDrawable shapes, or it throws
            // ClassCastException.
            GradientDrawable gdEmail = (GradientDrawable) etEmail.getBackground().mutate();
            GradientDrawable gdMoney = (GradientDrawable) etMoney.getBackground().mutate();
            GradientDrawable gdTradeNo = (GradientDrawable) etTradeNo.getBackground().mutate();
            gdEmail.setColor(UiUtil.getColor(R.color.colorBg));
            gdMoney.setColor(UiUtil.getColor(R.color.colorBg));
            gdTradeNo.setColor(UiUtil.getColor(R.color.colorBg));
            etEmail.setTextColor(UiUtil.getColor(R.color.colorBlack80));
            etMoney.setTextColor(UiUtil.getColor(R.color.colorBlack80));
            etTradeNo.setTextColor(UiUtil.getColor(R.color.colorBlack80));

            rbAlipay.setTextColor(UiUtil.getColor(R.color.colorThree));
            rbQq.setTextColor(UiUtil.getColor(R.color.colorThree));
            rbWechat.setTextColor(UiUtil.getColor(R.color.colorThree));
        }
    }

    @Override
    public int getLayoutId() {
        // Requests light status bar styling only when night mode is off.
        UiUtil.setLightStatusBar(this, !SpUtil.getBoolean("sp_key_of_is_night_mode", false));
        return R.layout.activity_donate_submit;
    }

    @Override
    public void initEvent() {
        // On this screen the right title button is the submit action and the left one closes the
        // screen.
        titleBar.setOnTitleClickListener(new TitleBar.OnTitleClickListener() {
            @Override
            public void onLeftClick(ImageView left, MarkView mark, TextView leftText) {
                DonateSubmitActivity.this.closeAct();
            }

            @Override
            public void onTitleClick(TextView title) {

            }

            @Override
            public void onRightClick(ImageView right, MarkView mark, TextView rightText) {
                confirmSubmit();
            }
        });
    }

    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }

    final void confirmSubmit() {
        // Submission starts only after the user confirms; cancelling does nothing.
        showTwoBtnDialog("提交打赏信息", "确定提交吗？", true, new ConfirmDialog.ConfirmCallback() {
            @Override
            public void onCancel(TextView tvCancel) {

            }

            @Override
            public void onConfirm(TextView tvConfirm) {
                submitDonation();
            }
        });
    }

    final void submitDonation() {
        // The loading indicator is shown before validation, so each failing check below must hide
        // it before returning.
        showLoading("正在提交...");
        String deviceId = tvDeviceId.getText().toString().trim();
        String tradeNo = etTradeNo.getText().toString().trim();
        String money = etMoney.getText().toString().trim();
        String email = etEmail.getText().toString().trim();
        // Checks run in the order trade number, amount, email, and only the first empty field is
        // reported. Values are trimmed, so whitespace-only input counts as empty, and the amount
        // is sent as text with no numeric check.
        if (TextUtils.isEmpty(tradeNo)) {
            hideLoading();
            Toast.makeText(getApplicationContext(), "请填写交易单号或订单号", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(money)) {
            hideLoading();
            Toast.makeText(getApplicationContext(), "请填写打赏金额", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(email)) {
            hideLoading();
            Toast.makeText(getApplicationContext(), "请填写联系邮箱", Toast.LENGTH_SHORT).show();
            return;
        }
        String payType;
        // Any checked id other than Alipay or QQ, including -1 for none checked, maps to the
        // WeChat label through the shared default.
        switch (rgPay.getCheckedRadioButtonId()) {
            case R.id.rb_wechat:
            default:
                payType = "微信";
                break;
            case R.id.rb_alipay:
                payType = "支付宝";
                break;
            case R.id.rb_qq:
                payType = "QQ";
                break;
        }
        // Unlike the requests in DonateActivity, this subscription is not bound to the lifecycle,
        // so it is kept in disposable for onDestroy to cancel.
        disposable = ApiManager.getService()
                .submitDonation(deviceId, email, payType, money, tradeNo)
                .compose(RxHelper.ioToMain())
                .subscribe(stringBaseWrapper -> {
                    hideLoading();
                    Toast.makeText(getApplicationContext(), "提交成功", Toast.LENGTH_SHORT).show();
                    // Stores the email only after the server accepts the submission; initData
                    // prefills this value next time.
                    SpUtil.putString("sp_key_of_donate_email", email);
                    // When this screen was opened from DonateActivity, finishing returns there,
                    // and its onResume refetches the unlock status.
                    finish();
                }, throwable -> {
                    hideLoading();
                    Toast.makeText(getApplicationContext(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
                });
    }

    /**
     * Holds the latest submit request; it stays null until a submit passes validation.
     */
    private Disposable disposable;

    @Override
    protected void onDestroy() {
        cancelDisposable(disposable);
        super.onDestroy();
    }

    /**
     * Night mode uses fixed color resources only and ignores the stored custom color; the field
     * backgrounds are mutated the same way as in day mode before being recolored.
     */
    private void applyNightTheme() {
        StatusBarHelper.setStatusBarMode(this, false);
        findViewById(R.id.ll_root).setBackgroundResource(R.color.colorPrimaryNight);
        findViewById(R.id.sv).setBackgroundResource(R.color.colorBgNight);

        TextView tvTitle0 = (TextView) findViewById(R.id.tv_title_0);
        TextView tvTitle1 = (TextView) findViewById(R.id.tv_title_1);
        TextView tvTitle2 = (TextView) findViewById(R.id.tv_title_2);
        TextView tvTitle3 = (TextView) findViewById(R.id.tv_title_3);
        TextView tvTitle4 = (TextView) findViewById(R.id.tv_title_4);
        tvTitle0.setTextColor(UiUtil.getColor(R.color.colorD));
        tvTitle1.setTextColor(UiUtil.getColor(R.color.colorD));
        tvTitle2.setTextColor(UiUtil.getColor(R.color.colorD));
        tvTitle3.setTextColor(UiUtil.getColor(R.color.colorD));
        tvTitle4.setTextColor(UiUtil.getColor(R.color.colorD));
        tvDeviceId.setTextColor(UiUtil.getColor(R.color.colorD));

        GradientDrawable gdEmail = (GradientDrawable) etEmail.getBackground().mutate();
        GradientDrawable gdMoney = (GradientDrawable) etMoney.getBackground().mutate();
        GradientDrawable gdTradeNo = (GradientDrawable) etTradeNo.getBackground().mutate();
        gdEmail.setColor(UiUtil.getColor(R.color.colorBlack20));
        gdMoney.setColor(UiUtil.getColor(R.color.colorBlack20));
        gdTradeNo.setColor(UiUtil.getColor(R.color.colorBlack20));
        etEmail.setTextColor(UiUtil.getColor(R.color.colorWhite80));
        etMoney.setTextColor(UiUtil.getColor(R.color.colorWhite80));
        etTradeNo.setTextColor(UiUtil.getColor(R.color.colorWhite80));

        rbAlipay.setTextColor(UiUtil.getColor(R.color.colorD));
        rbQq.setTextColor(UiUtil.getColor(R.color.colorD));
        rbWechat.setTextColor(UiUtil.getColor(R.color.colorD));
    }
}
