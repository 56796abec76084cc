/*
 * Records a money transfer between two wallets and then rebuilds every wallet's transfer totals
 * from the stored transfers. The view fields are bound first, then the theme is applied, the date
 * defaults to now, and the first one or two enabled wallets are preselected as source and target.
 * Tapping a wallet row opens a chooser whose result sets fromWalletId or toWalletId, and the date
 * row opens a lazily built picker that writes targetTime. Saving validates these fields and the
 * typed amounts, stores an AccountTransfer through LitePal, and on success recomputes each
 * wallet's in, out and fee sums before closing with RESULT_OK.
 */
package me.zhouzhuo810.accountbook.ui.act;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import me.zhouzhuo810.accountbook.R;
import me.zhouzhuo810.accountbook.util.ImageUtils;
import me.zhouzhuo810.accountbook.util.StatusBarHelper;
import me.zhouzhuo810.accountbook.util.MoneyFormatter;
import me.zhouzhuo810.accountbook.data.db.model.AccountTransfer;
import me.zhouzhuo810.accountbook.data.db.model.AccountWallet;
import me.zhouzhuo810.accountbook.ui.widget.ExtendEditText;
import me.zhouzhuo810.magpiex.ui.act.BaseActivity;
import me.zhouzhuo810.magpiex.ui.widget.MarkView;
import me.zhouzhuo810.magpiex.ui.widget.TitleBar;
import me.zhouzhuo810.magpiex.utils.ToastUtil;
import me.zhouzhuo810.magpiex.utils.CollectionUtil;
import me.zhouzhuo810.magpiex.utils.DateUtil;
import me.zhouzhuo810.magpiex.utils.KeyboardUtil;
import me.zhouzhuo810.magpiex.utils.UiUtil;
import me.zhouzhuo810.magpiex.utils.SpUtil;

import org.litepal.LitePal;

public class TransferAccountAddActivity extends BaseActivity {

    /**
     * Wallet ids of the source and target; 0 means no wallet is chosen yet, which saveTransfer
     * rejects.
     */
    private long fromWalletId;
    private long toWalletId;
    /**
     * Created on the first call to showDatePicker and reused on later calls.
     */
    private com.bigkoo.pickerview.view.TimePickerView datePicker;
    /**
     * Transfer time in epoch milliseconds, stored as the record's target time; it is separate from
     * the creation time set at save.
     */
    private long targetTime;

    private TitleBar titleBar;
    private LinearLayout outAccountLayout;
    private TextView outAccountTitle;
    private TextView outAccountText;
    private LinearLayout inAccountLayout;
    private TextView inAccountTitle;
    private TextView inAccountText;
    private LinearLayout transferMoneyLayout;
    private TextView transferMoneyTitle;
    private ExtendEditText transferMoneyEdit;
    private LinearLayout feeLayout;
    private TextView feeTitle;
    private ExtendEditText feeEdit;
    private LinearLayout transferDateLayout;
    private TextView transferDateTitle;
    private TextView transferDateText;
    private LinearLayout noteLayout;
    private TextView noteLabel;
    private ExtendEditText noteEditText;
    private TextView saveButton;

    @Override
    public void initData() {
        // This uses the view fields, so bindViews must already have run; otherwise every themed
        // view would still be null.
        applyDayTheme();
        // Defaults the transfer date to now so a save without opening the picker still has a valid
        // time.
        targetTime = System.currentTimeMillis();
        transferDateText.setText(DateUtil.formatDate(new Date(targetTime)));
        // Runs last, after the date text is set, so the wallet names it writes are the final state
        // of the form.
        loadDefaultWallets();
    }

    /**
     * Reads the saved custom theme colour and night flag, and hands everything to applyNightTheme
     * when the flag is set; only the day colours are applied here.
     */
    private void applyDayTheme() {
        // 获取笔记自定义主题色
        int curThemeColor = SpUtil.getInt("sp_key_of_note_custom_theme_color", UiUtil.getColor(R.color.colorPrimary));
        // 获取是否夜间模式
        boolean isNightMode = SpUtil.getBoolean("sp_key_of_is_night_mode", false);

        // 设置主题色
        if (isNightMode) { //夜间模式
            // Night mode skips all of the day styling below and ignores the custom theme colour.
            applyNightTheme();
        } else { //日间模式
            // 状态栏
            StatusBarHelper.setStatusBarMode(this, false);

            // 背景色
            findViewById(R.id.ll_root).setBackgroundColor(curThemeColor);
            findViewById(R.id.sv_content).setBackgroundResource(R.color.colorBg);

            // 布局背景
            inAccountLayout.setBackgroundResource(R.color.colorWhite);
            feeLayout.setBackgroundResource(R.color.colorWhite);
            outAccountLayout.setBackgroundResource(R.color.colorWhite);
            transferDateLayout.setBackgroundResource(R.color.colorWhite);
            transferMoneyLayout.setBackgroundResource(R.color.colorWhite);
            noteLayout.setBackgroundResource(R.color.colorWhite);

            // hint color
            feeEdit.setHintTextColor(UiUtil.getColor(R.color.colorHint));
            noteEditText.setHintTextColor(UiUtil.getColor(R.color.colorHint));
            transferMoneyEdit.setHintTextColor(UiUtil.getColor(R.color.colorHint));
            transferDateText.setHintTextColor(UiUtil.getColor(R.color.colorHint));
            inAccountText.setHintTextColor(UiUtil.getColor(R.color.colorHint));
            outAccountText.setHintTextColor(UiUtil.getColor(R.color.colorHint));

            // text color
            feeEdit.setTextColor(UiUtil.getColor(R.color.colorBlack80));
            noteEditText.setTextColor(UiUtil.getColor(R.color.colorBlack80));
            transferMoneyEdit.setTextColor(UiUtil.getColor(R.color.colorBlack80));
            transferDateText.setTextColor(UiUtil.getColor(R.color.colorBlack80));
            inAccountText.setTextColor(UiUtil.getColor(R.color.colorBlack80));
            outAccountText.setTextColor(UiUtil.getColor(R.color.colorBlack80));
            inAccountTitle.setTextColor(UiUtil.getColor(R.color.colorBlack70));
            outAccountTitle.setTextColor(UiUtil.getColor(R.color.colorBlack70));
            transferDateTitle.setTextColor(UiUtil.getColor(R.color.colorBlack70));
            transferMoneyTitle.setTextColor(UiUtil.getColor(R.color.colorBlack70));
            feeTitle.setTextColor(UiUtil.getColor(R.color.colorBlack70));
            noteLabel.setTextColor(UiUtil.getColor(R.color.colorBlack70));

            // 分割线颜色
            findViewById(R.id.line1).setBackgroundResource(R.color.colorLine);
            findViewById(R.id.line2).setBackgroundResource(R.color.colorLine);
            findViewById(R.id.line3).setBackgroundResource(R.color.colorLine);
            findViewById(R.id.line4).setBackgroundResource(R.color.colorLine);
            findViewById(R.id.line5).setBackgroundResource(R.color.colorLine);
            findViewById(R.id.line6).setBackgroundResource(R.color.colorLine);

            // 保存按钮背景
            GradientDrawable gradientDrawable = (GradientDrawable) saveButton.getBackground().mutate();
            if (gradientDrawable != null) {
                gradientDrawable.setColor(curThemeColor);
            }

            // 图片
            ImageView iv1 = findViewById(R.id.iv_right1);
            ImageView iv2 = findViewById(R.id.iv_right2);
            ImageView iv3 = findViewById(R.id.iv_right3);
            ImageUtils.setTint(iv1, UiUtil.getColor(R.color.colorLineNight));
            ImageUtils.setTint(iv2, UiUtil.getColor(R.color.colorLineNight));
            ImageUtils.setTint(iv3, UiUtil.getColor(R.color.colorLineNight));
        }
    }

    /**
     * Sets the fixed night palette on the same views the day branch styles, so both branches must
     * list the same views for a switch to leave nothing stale.
     */
    private void applyNightTheme() {
        // 状态栏
        StatusBarHelper.setStatusBarMode(TransferAccountAddActivity.this, false);

        // 背景色
        findViewById(R.id.ll_root).setBackgroundResource(R.color.colorPrimaryNight);
        findViewById(R.id.sv_content).setBackgroundResource(R.color.colorBgNight);

        // 布局背景
        inAccountLayout.setBackgroundResource(R.color.colorItemBgNight);
        feeLayout.setBackgroundResource(R.color.colorItemBgNight);
        outAccountLayout.setBackgroundResource(R.color.colorItemBgNight);
        transferDateLayout.setBackgroundResource(R.color.colorItemBgNight);
        transferMoneyLayout.setBackgroundResource(R.color.colorItemBgNight);
        noteLayout.setBackgroundResource(R.color.colorItemBgNight);

        // hint color
        feeEdit.setHintTextColor(UiUtil.getColor(R.color.colorHintNight));
        noteEditText.setHintTextColor(UiUtil.getColor(R.color.colorHintNight));
        transferMoneyEdit.setHintTextColor(UiUtil.getColor(R.color.colorHintNight));
        transferDateText.setHintTextColor(UiUtil.getColor(R.color.colorHintNight));
        inAccountText.setHintTextColor(UiUtil.getColor(R.color.colorHintNight));
        outAccountText.setHintTextColor(UiUtil.getColor(R.color.colorHintNight));

        // text color
        feeEdit.setTextColor(UiUtil.getColor(R.color.colorWhite90));
        noteEditText.setTextColor(UiUtil.getColor(R.color.colorWhite90));
        transferMoneyEdit.setTextColor(UiUtil.getColor(R.color.colorWhite90));
        transferDateText.setTextColor(UiUtil.getColor(R.color.colorWhite90));
        inAccountText.setTextColor(UiUtil.getColor(R.color.colorWhite90));
        outAccountText.setTextColor(UiUtil.getColor(R.color.colorWhite90));
        inAccountTitle.setTextColor(UiUtil.getColor(R.color.colorWhite80));
        outAccountTitle.setTextColor(UiUtil.getColor(R.color.colorWhite80));
        transferDateTitle.setTextColor(UiUtil.getColor(R.color.colorWhite80));
        transferMoneyTitle.setTextColor(UiUtil.getColor(R.color.colorWhite80));
        feeTitle.setTextColor(UiUtil.getColor(R.color.colorWhite80));
        noteLabel.setTextColor(UiUtil.getColor(R.color.colorWhite80));

        // 分割线颜色
        findViewById(R.id.line1).setBackgroundResource(R.color.colorLineNight);
        findViewById(R.id.line2).setBackgroundResource(R.color.colorLineNight);
        findViewById(R.id.line3).setBackgroundResource(R.color.colorLineNight);
        findViewById(R.id.line4).setBackgroundResource(R.color.colorLineNight);
        findViewById(R.id.line5).setBackgroundResource(R.color.colorLineNight);
        findViewById(R.id.line6).setBackgroundResource(R.color.colorLineNight);

        // 保存按钮背景
        GradientDrawable gradientDrawable = (GradientDrawable) saveButton.getBackground().mutate();
        if (gradientDrawable != null) {
            gradientDrawable.setColor(UiUtil.getColor(R.color.colorItemBgNight));
        }

        // 图片
        ImageView iv1 = findViewById(R.id.iv_right1);
        ImageView iv2 = findViewById(R.id.iv_right2);
        ImageView iv3 = findViewById(R.id.iv_right3);
        ImageUtils.setTint(iv1, UiUtil.getColor(R.color.colorLine));
        ImageUtils.setTint(iv2, UiUtil.getColor(R.color.colorLine));
        ImageUtils.setTint(iv3, UiUtil.getColor(R.color.colorLine));
    }

    @Override
    public int getLayoutId() {
        // Light status bar icons are requested only when the night flag is off, using the same
        // preference key as the theme code.
        UiUtil.setLightStatusBar(this, !SpUtil.getBoolean("sp_key_of_is_night_mode", false));
        return R.layout.activity_transfer_account;
    }

    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        bindViews();
    }

    /**
     * Caches every view reference the other methods use; the root and scroll views are looked up
     * again by id in the theme methods.
     */
    private void bindViews() {
        LinearLayout llRoot = (LinearLayout) findViewById(R.id.ll_root);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        ScrollView svContent = (ScrollView) findViewById(R.id.sv_content);
        outAccountLayout = (LinearLayout) findViewById(R.id.ll_out_account);
        outAccountTitle = (TextView) findViewById(R.id.tv_out_account_title);
        outAccountText = (TextView) findViewById(R.id.tv_out_account);
        inAccountLayout = (LinearLayout) findViewById(R.id.ll_in_account);
        inAccountTitle = (TextView) findViewById(R.id.tv_in_account_title);
        inAccountText = (TextView) findViewById(R.id.tv_in_account);
        transferMoneyLayout = (LinearLayout) findViewById(R.id.ll_transfer_money);
        transferMoneyTitle = (TextView) findViewById(R.id.tv_transfer_money_title);
        transferMoneyEdit = (ExtendEditText) findViewById(R.id.et_transfer_money);
        feeLayout = (LinearLayout) findViewById(R.id.ll_shouxu_money);
        feeTitle = (TextView) findViewById(R.id.tv_shouxu_money_title);
        feeEdit = (ExtendEditText) findViewById(R.id.et_shouxu_money);
        transferDateLayout = (LinearLayout) findViewById(R.id.ll_transfer_date);
        transferDateTitle = (TextView) findViewById(R.id.tv_transfer_date_title);
        transferDateText = (TextView) findViewById(R.id.tv_transfer_date);
        noteLayout = (LinearLayout) findViewById(R.id.ll_note);
        noteLabel = (TextView) findViewById(R.id.tv_note);
        noteEditText = (ExtendEditText) findViewById(R.id.et_note);
        saveButton = (TextView) findViewById(R.id.tv_save);
    }

    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    public void initEvent() {
        titleBar.setOnTitleClickListener(new TitleBar.OnTitleClickListener() {
            @Override
            public void onTitleClick(TextView textView) {
            }

            @Override
            public void onLeftClick(ImageView v, MarkView markView, TextView textView) {
                // Leaving through the title bar reports RESULT_OK with no data even when nothing
                // was saved, the same as the back key.
                setResult(RESULT_OK, null);
                closeAct();
            }

            @Override
            public void onRightClick(ImageView v, MarkView markView, TextView textView) {
                // Opens the transfer history screen without closing this form.
                startAct(TransferAccountRecordActivity.class);
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveTransfer();
            }
        });

        inAccountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 52 marks the reply as the target wallet in onActivityResult.
                startActForResult(ChooseWalletActivity.class, 52);
            }
        });

        outAccountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 51 marks the reply as the source wallet in onActivityResult.
                startActForResult(ChooseWalletActivity.class, 51);
            }
        });

        transferDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker();
            }
        });
    }

    /**
     * Only RESULT_OK replies change the selection. Code 51 sets the source wallet and 52 sets
     * the target wallet, matching the two row listeners.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 51) {
                // A missing walletId extra falls back to 0, which leaves the source counted as
                // unchosen at save time.
                fromWalletId = data.getLongExtra("walletId", 0L);
                String name = data.getStringExtra("walletName");
                outAccountText.setText(name);
            } else if (requestCode == 52) {
                toWalletId = data.getLongExtra("walletId", 0L);
                String name = data.getStringExtra("walletName");
                inAccountText.setText(name);
            }
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK, null);
        closeAct();
    }

    private void loadDefaultWallets() {
        // Only rows whose enable column is 1 are loaded, ordered by sortIndex and then newest
        // createTime first, so the head of the list is the preferred default.
        List<AccountWallet> list = LitePal.where("enable = ?", "1").order("sortIndex, createTime desc")
                .find(AccountWallet.class);
        if (CollectionUtil.isEmpty(list)) {
            return;
        }
        // With one enabled wallet only the source is filled, and the target stays 0 until the user
        // picks one.
        if (list.size() == 1) {
            AccountWallet accountWallet = list.get(0);
            if (accountWallet == null) {
                return;
            }
            fromWalletId = accountWallet.getId();
            outAccountText.setText(accountWallet.getTypeName());
        } else {
            // With two or more wallets the first becomes the source and the second the target; for
            // a sorted list of Cash, Bank, Card, that gives Cash out and Bank in.
            AccountWallet accountWallet = list.get(0);
            if (accountWallet != null) {
                fromWalletId = accountWallet.getId();
                outAccountText.setText(accountWallet.getTypeName());
            }
            // A null second entry leaves the target unset but keeps the source already chosen
            // above.
            AccountWallet accountWallet2 = list.get(1);
            if (accountWallet2 == null) {
                return;
            }
            toWalletId = accountWallet2.getId();
            inAccountText.setText(accountWallet2.getTypeName());
        }
    }

    /**
     * The picker is built once, then each call syncs it to targetTime and shows it, so reopening
     * starts at the last chosen time.
     */
    private void showDatePicker() {
        // 时间选择器 ，自定义布局
        if (datePicker == null) {
            //系统时间
            Calendar selectedDate = Calendar.getInstance();
            // The first open also resets targetTime to the current time before the picker is
            // built.
            targetTime = selectedDate.getTimeInMillis();
            //起始时间
            Calendar startDate = Calendar.getInstance();
            // The picker range runs from this fixed start date to three years after today, which
            // bounds the selectable transfer dates.
            startDate.set(2012, Calendar.FEBRUARY, 1);
            //结束时间
            Calendar endDate = Calendar.getInstance();
            endDate.add(Calendar.YEAR, 3);

            // The selection callback is the only place the picker changes targetTime and the date
            // text.
            com.bigkoo.pickerview.builder.TimePickerBuilder builder = new com.bigkoo.pickerview.builder.TimePickerBuilder(TransferAccountAddActivity.this, new OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {//选中事件回调
                    // Stores the picked time in milliseconds, read later by saveTransfer and by
                    // the next showDatePicker call.
                    targetTime = date.getTime();
                    transferDateText.setText(DateUtil.formatDate(date));
                }
            });
            builder.setLayoutRes(R.layout.layout_add_hint, new com.bigkoo.pickerview.listener.CustomListener()  {

                @Override
                public void customLayout(View v) {
                    UiUtil.scaleView(v);
                    //自定义控件中的文本的操作
                    TextView tvTitle = v.findViewById(R.id.tv_title);
                    tvTitle.setText("请选择转账日期");
                    //取消按钮
                    TextView tvCancel = (TextView) v.findViewById(R.id.tv_cancel);
                    //确定按钮
                    TextView tvFinish = (TextView) v.findViewById(R.id.tv_ok);
                    tvCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Cancel closes the picker without calling returnData, so targetTime
                            // and the date text keep their old values.
                            datePicker.dismiss();
                        }
                    });
                    tvFinish.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // returnData fires onTimeSelect with the wheel values, so it must run
                            // before dismiss for the choice to be kept.
                            datePicker.returnData();
                            datePicker.dismiss();
                        }
                    });
                }
            });
            // Year, month, day, hour and minute wheels are shown; the seconds wheel is hidden.
            builder.setType(new boolean[]{true, true, true, true, true, false});
            builder.setContentTextSize(18);
            builder.setTitleSize(20);
            builder.setTitleText("Title");
            builder.setOutSideCancelable(true);
            builder.isCyclic(false);
            builder.setTitleColor(Color.BLACK);
            builder.setDividerColor(getResources().getColor(R.color.colorAccent));
            builder.setTextColorCenter(getResources().getColor(R.color.colorAccent));
            builder.setTextColorOut(getResources().getColor(R.color.colorBlack60));
            builder.setSubmitColor(Color.BLUE);
            builder.setCancelColor(Color.BLUE);
            builder.setTitleBgColor(0xFF666666);
            builder.setBgColor(Color.WHITE);
            // The start position set here applies only at build time; the setDate call after the
            // build block updates the position on every open.
            builder.setDate(selectedDate);
            builder.setRangDate(startDate, endDate);
            builder.setLabel("年", "月", "日", "时", "分", "秒");
            builder.isCenterLabel(false);
            builder.isDialog(false);
            datePicker = builder.build();
        }
        // Closes the soft keyboard left open by the amount, fee or note fields before the picker
        // is shown.
        KeyboardUtil.hideSoftInput(TransferAccountAddActivity.this);
        // Builds the calendar from targetTime so the wheels open on the stored value rather than
        // on the time the picker was first built.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(targetTime);
        datePicker.setDate(cal);
        datePicker.show();
    }

    private void saveTransfer() {
        // Checks run in order: source, target, distinct wallets, then amount, and the first
        // failure shows a toast and returns without saving.
        if (fromWalletId == 0) {
            ToastUtil.showToast("请选择转出账户");
            return;
        }

        if (toWalletId == 0) {
            ToastUtil.showToast("请选择转入账户");
            return;
        }

        // Rejects a transfer whose source and target are the same wallet, which could otherwise
        // come from choosing the same wallet in both rows.
        if (fromWalletId == toWalletId) {
            ToastUtil.showToast("同一账户不能转账");
            return;
        }

        // Empty text after trimming is caught here before parsing; it focuses the amount field so
        // the user can type at once.
        String targetMoneyText = transferMoneyEdit.getText().toString().trim();
        if (targetMoneyText.length() == 0) {
            transferMoneyEdit.requestFocus();
            ToastUtil.showToast("请选择转账金额");
            return;
        }
        // Parsed as a float by MoneyFormatter, so the stored amount carries float precision.
        float targetMoney = MoneyFormatter.parse(targetMoneyText);

        // Zero or a negative amount is refused, so every saved transfer moves a positive sum.
        if (targetMoney <= 0) {
            ToastUtil.showToast("请输入转入转账金额");
            return;
        }

        // The fee is optional; an empty field stores 0, and a non-empty one is parsed with no
        // range check.
        String feeMoneyText = feeEdit.getText().toString().trim();
        float feeMoney = 0f;
        if (feeMoneyText.length() != 0) {
            feeMoney = MoneyFormatter.parse(feeMoneyText);
        }

        String note = noteEditText.getText().toString().trim();

        // 保存数据
        AccountTransfer transfer = new AccountTransfer();
        transfer.setCreateTime(System.currentTimeMillis());
        transfer.setFromWalletId(fromWalletId);
        transfer.setToWalletId(toWalletId);
        // The wallet names are copied from the displayed row text, so the record keeps the names
        // shown at save time.
        transfer.setFromWalletName(outAccountText.getText().toString().trim());
        transfer.setToWalletName(inAccountText.getText().toString().trim());
        transfer.setMoney(targetMoney);
        transfer.setFee(feeMoney);
        transfer.setNote(note);
        transfer.setTargetTime(targetTime);

        // Totals are rebuilt and the screen is closed only when the insert succeeds; on failure
        // the form stays open with its input intact.
        if (transfer.save()) {
            // Runs after the insert, so the new transfer is already in the table and is counted in
            // the recomputed totals.
            updateWalletTransferTotals();
            ToastUtil.showToast("保存成功");
            setResult(RESULT_OK, null);
            closeAct();
        } else {
            ToastUtil.showToast("保存失败，请稍后重试");
        }
    }

    /**
     * Recomputes totals from scratch instead of adding the new transfer's amounts, so each wallet
     * ends up matching the full transfer table.
     */
    private void updateWalletTransferTotals() {
        List<AccountWallet> wallets = LitePal.findAll(AccountWallet.class);
        if (CollectionUtil.isEmpty(wallets)) {
            return;
        }
        // Every wallet is processed, including disabled ones, with two queries per wallet; the
        // work grows with wallets times transfers.
        for (AccountWallet wallet : wallets) {
            List<AccountTransfer> outTransferList = LitePal.where("fromWalletId=?", wallet.getId() + "")
                    .find(AccountTransfer.class);
            List<AccountTransfer> inTransferList = LitePal.where("toWalletId=?", wallet.getId() + "")
                    .find(AccountTransfer.class);

            float transferOut = 0f;
            if (!CollectionUtil.isEmpty(outTransferList)) {
                for (AccountTransfer transfer : outTransferList) {
                    transferOut += transfer.getMoney();
                }
            }

            // Fees are summed only from transfers leaving this wallet; for outgoing transfers of
            // 100 with fee 2 and 50 with fee 0, the fee total is 2 and the out total is 150.
            float transferFee = 0f;
            if (!CollectionUtil.isEmpty(outTransferList)) {
                for (AccountTransfer transfer : outTransferList) {
                    transferFee += transfer.getFee();
                }
            }

            // Incoming transfers add only their amount, since the fee was charged to the source
            // wallet; two incoming transfers of 30 and 20 give 50.
            float transferIn = 0f;
            if (!CollectionUtil.isEmpty(inTransferList)) {
                for (AccountTransfer transfer : inTransferList) {
                    transferIn += transfer.getMoney();
                }
            }

            wallet.setTransferOut(transferOut);
            wallet.setTransferIn(transferIn);
            wallet.setTransferFee(transferFee);
            // Each wallet is saved on its own, and the result of save is not checked.
            wallet.save();
        }
    }
}
