/*
 * Lets the user edit one stored account transfer and then rebuilds every wallet's transfer totals.
 * initData applies day or night colours and then loads the transfer named by the "transferId"
 * extra into the form. The out and in wallet rows open a chooser for a result, and
 * onActivityResult writes the chosen ids into fromWalletId and toWalletId. The date row opens a
 * time picker that is built once and writes transferTime. saveTransfer validates the form,
 * rewrites the stored row and recalculates the in, out and fee totals of all wallets. The view
 * fields are null until initView has called bindViews.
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
import me.zhouzhuo810.magpiex.ui.widget.MarkView;
import me.zhouzhuo810.magpiex.ui.widget.TitleBar;
import me.zhouzhuo810.magpiex.utils.ToastUtil;
import me.zhouzhuo810.magpiex.utils.CollectionUtil;
import me.zhouzhuo810.magpiex.utils.DateUtil;
import me.zhouzhuo810.magpiex.utils.KeyboardUtil;
import me.zhouzhuo810.magpiex.utils.SpUtil;
import me.zhouzhuo810.magpiex.utils.UiUtil;

import org.litepal.LitePal;

public class TransferAccountEditActivity extends me.zhouzhuo810.magpiex.ui.act.BaseActivity {

    private TitleBar titleBar;
    private LinearLayout llRoot;
    private ScrollView svContent;
    private LinearLayout llOutAccount;
    private TextView tvOutAccountTitle;
    private LinearLayout llInAccount;
    private TextView tvInAccountTitle;
    private LinearLayout llTransferMoney;
    private TextView tvTransferMoneyTitle;
    private ExtendEditText etTransferMoney;
    private LinearLayout llShouxuMoney;
    private TextView tvShouxuMoneyTitle;
    private ExtendEditText etShouxuMoney;
    private LinearLayout llTransferDate;
    private TextView tvTransferDateTitle;
    private TextView tvTransferDate;
    private LinearLayout llNote;
    private TextView tvNote;
    private ExtendEditText etNote;
    private TextView tvSave;
    /**
     * Stays null until the first showDatePicker call builds it, and is then reused for the life of
     * the screen.
     */
    private com.bigkoo.pickerview.view.TimePickerView timePicker;
    /**
     * Epoch milliseconds of the transfer. It is filled by loadTransfer or the picker, seeds the
     * picker when it opens, and is saved as the target time.
     */
    private long transferTime;
    /**
     * Id of the row being edited, read from the intent; 0 means the extra was missing.
     */
    private long transferId;
    /**
     * Destination wallet id; 0 means none chosen, and saveTransfer rejects that.
     */
    private long toWalletId;
    /**
     * Source wallet id, with the same 0 rule as toWalletId.
     */
    private long fromWalletId;
    private TextView tvInAccount;
    private TextView tvOutAccount;


    /**
     * Colours are applied before loading, so the screen is themed even when loadTransfer finds no
     * row and closes it.
     */
    @Override
    public void initData() {
        applyThemeColors();
        loadTransfer();
    }

    @Override
    public int getLayoutId() {
        // The night-mode flag decides whether the status bar gets dark icons (day) or light icons
        // (night) before the layout id is returned.
        boolean isNightMode = SpUtil.getBoolean("sp_key_of_is_night_mode", false);
        UiUtil.setLightStatusBar(this, !isNightMode);
        return R.layout.activity_transfer_account;
    }

    @Override
    public void initView(@Nullable Bundle bundle) {
        bindViews();
        // Must follow bindViews, because titleBar is null until it has run.
        titleBar.getTvTitle().setText("转账详情");
    }

    @Override
    public void initEvent() {
        // Title taps do nothing; left closes this screen and right opens the transfer record list.
        titleBar.setOnTitleClickListener(new TitleBar.OnTitleClickListener() {
            @Override
            public void onTitleClick(TextView tvTitle) {

            }

            @Override
            public void onLeftClick(ImageView ivLeft, MarkView markView, TextView tvLeft) {
                closeAct();
            }

            @Override
            public void onRightClick(ImageView ivRight, MarkView markView, TextView tvRight) {
                startAct(TransferAccountRecordActivity.class);
            }
        });
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveTransfer();
            }
        });
        llInAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 52 marks the in (destination) wallet; onActivityResult must use the
                // same number.
                startActForResult(ChooseWalletActivity.class, 52);
            }
        });
        llOutAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 51 marks the out (source) wallet.
                startActForResult(ChooseWalletActivity.class, 51);
            }
        });
        llTransferDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });
    }

    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }

    /**
     * 应用夜间模式配色
     */
    private void applyNightColors() {
        // Both the night branch and the day branch call this with false, so the status-bar mode is
        // the same in either theme.
        StatusBarHelper.setStatusBarMode(this, false);
        llRoot.setBackgroundResource(R.color.colorPrimaryNight);
        svContent.setBackgroundResource(R.color.colorBgNight);
        llInAccount.setBackgroundResource(R.color.colorItemBgNight);
        llShouxuMoney.setBackgroundResource(R.color.colorItemBgNight);
        llOutAccount.setBackgroundResource(R.color.colorItemBgNight);
        llTransferDate.setBackgroundResource(R.color.colorItemBgNight);
        llTransferMoney.setBackgroundResource(R.color.colorItemBgNight);
        llNote.setBackgroundResource(R.color.colorItemBgNight);
        etShouxuMoney.setHintTextColor(UiUtil.getColor(R.color.colorHintNight));
        etNote.setHintTextColor(UiUtil.getColor(R.color.colorHintNight));
        etTransferMoney.setHintTextColor(UiUtil.getColor(R.color.colorHintNight));
        tvTransferDate.setHintTextColor(UiUtil.getColor(R.color.colorHintNight));
        tvInAccount.setHintTextColor(UiUtil.getColor(R.color.colorHintNight));
        tvOutAccount.setHintTextColor(UiUtil.getColor(R.color.colorHintNight));
        etShouxuMoney.setTextColor(UiUtil.getColor(R.color.colorWhite90));
        etNote.setTextColor(UiUtil.getColor(R.color.colorWhite90));
        etTransferMoney.setTextColor(UiUtil.getColor(R.color.colorWhite90));
        tvTransferDate.setTextColor(UiUtil.getColor(R.color.colorWhite90));
        tvInAccount.setTextColor(UiUtil.getColor(R.color.colorWhite90));
        tvOutAccount.setTextColor(UiUtil.getColor(R.color.colorWhite90));
        tvInAccountTitle.setTextColor(UiUtil.getColor(R.color.colorWhite80));
        tvOutAccountTitle.setTextColor(UiUtil.getColor(R.color.colorWhite80));
        tvTransferDateTitle.setTextColor(UiUtil.getColor(R.color.colorWhite80));
        tvTransferMoneyTitle.setTextColor(UiUtil.getColor(R.color.colorWhite80));
        tvShouxuMoneyTitle.setTextColor(UiUtil.getColor(R.color.colorWhite80));
        tvNote.setTextColor(UiUtil.getColor(R.color.colorWhite80));
        // The six divider views are looked up by id on every call rather than kept in fields.
        findViewById(R.id.line1).setBackgroundResource(R.color.colorLineNight);
        findViewById(R.id.line2).setBackgroundResource(R.color.colorLineNight);
        findViewById(R.id.line3).setBackgroundResource(R.color.colorLineNight);
        findViewById(R.id.line4).setBackgroundResource(R.color.colorLineNight);
        findViewById(R.id.line5).setBackgroundResource(R.color.colorLineNight);
        findViewById(R.id.line6).setBackgroundResource(R.color.colorLineNight);


        // mutate() gives this button its own drawable state, so recolouring does not spread to
        // other views that share the same background resource. The cast requires the layout
        // background to be a GradientDrawable.
        GradientDrawable drawable = (GradientDrawable) tvSave.getBackground().mutate();
        if (drawable != null) {
            drawable.setColor(UiUtil.getColor(R.color.colorItemBgNight));
        }

        ImageView ivRight1 = findViewById(R.id.iv_right1);
        ImageView ivRight2 = findViewById(R.id.iv_right2);
        ImageView ivRight3 = findViewById(R.id.iv_right3);
        // In night mode the arrow icons use the day line colour, while the day branch uses the
        // night line colour, so the arrows contrast with their rows.
        ImageUtils.setTint(ivRight1, UiUtil.getColor(R.color.colorLine));
        ImageUtils.setTint(ivRight2, UiUtil.getColor(R.color.colorLine));
        ImageUtils.setTint(ivRight3, UiUtil.getColor(R.color.colorLine));

    }

    private void applyThemeColors() {
        // The custom theme colour falls back to colorPrimary when no value is stored; only the day
        // branch uses it.
        int themeColor = SpUtil.getInt("sp_key_of_note_custom_theme_color", UiUtil.getColor(R.color.colorPrimary));
        boolean isNightMode = SpUtil.getBoolean("sp_key_of_is_night_mode", false);
        if (isNightMode) {
            applyNightColors();
        } else {
            StatusBarHelper.setStatusBarMode(this, false);

            // The root takes the raw theme colour value, while every other background here comes
            // from a colour resource.
            llRoot.setBackgroundColor(themeColor);
            svContent.setBackgroundResource(R.color.colorBg);
            llInAccount.setBackgroundResource(R.color.colorWhite);
            llShouxuMoney.setBackgroundResource(R.color.colorWhite);
            llOutAccount.setBackgroundResource(R.color.colorWhite);
            llTransferDate.setBackgroundResource(R.color.colorWhite);
            llTransferMoney.setBackgroundResource(R.color.colorWhite);
            llNote.setBackgroundResource(R.color.colorWhite);
            etShouxuMoney.setHintTextColor(UiUtil.getColor(R.color.colorHint));
            etNote.setHintTextColor(UiUtil.getColor(R.color.colorHint));
            etTransferMoney.setHintTextColor(UiUtil.getColor(R.color.colorHint));
            tvTransferDate.setHintTextColor(UiUtil.getColor(R.color.colorHint));
            tvInAccount.setHintTextColor(UiUtil.getColor(R.color.colorHint));
            tvOutAccount.setHintTextColor(UiUtil.getColor(R.color.colorHint));
            etShouxuMoney.setTextColor(UiUtil.getColor(R.color.colorBlack80));
            etNote.setTextColor(UiUtil.getColor(R.color.colorBlack80));
            etTransferMoney.setTextColor(UiUtil.getColor(R.color.colorBlack80));
            tvTransferDate.setTextColor(UiUtil.getColor(R.color.colorBlack80));
            tvInAccount.setTextColor(UiUtil.getColor(R.color.colorBlack80));
            tvOutAccount.setTextColor(UiUtil.getColor(R.color.colorBlack80));
            tvInAccountTitle.setTextColor(UiUtil.getColor(R.color.colorBlack70));
            tvOutAccountTitle.setTextColor(UiUtil.getColor(R.color.colorBlack70));
            tvTransferDateTitle.setTextColor(UiUtil.getColor(R.color.colorBlack70));
            tvTransferMoneyTitle.setTextColor(UiUtil.getColor(R.color.colorBlack70));
            tvShouxuMoneyTitle.setTextColor(UiUtil.getColor(R.color.colorBlack70));
            tvNote.setTextColor(UiUtil.getColor(R.color.colorBlack70));
            findViewById(R.id.line1).setBackgroundResource(R.color.colorLine);
            findViewById(R.id.line2).setBackgroundResource(R.color.colorLine);
            findViewById(R.id.line3).setBackgroundResource(R.color.colorLine);
            findViewById(R.id.line4).setBackgroundResource(R.color.colorLine);
            findViewById(R.id.line5).setBackgroundResource(R.color.colorLine);
            findViewById(R.id.line6).setBackgroundResource(R.color.colorLine);


            GradientDrawable drawable =  (GradientDrawable) tvSave.getBackground().mutate();
            if (drawable != null) {
                // The save button is filled with the same theme colour as the root in day mode.
                drawable.setColor(themeColor);
            }


            ImageView ivRight1 = findViewById(R.id.iv_right1);
            ImageView ivRight2 = findViewById(R.id.iv_right2);
            ImageView ivRight3 = findViewById(R.id.iv_right3);
            ImageUtils.setTint(ivRight1, UiUtil.getColor(R.color.colorLineNight));
            ImageUtils.setTint(ivRight2, UiUtil.getColor(R.color.colorLineNight));
            ImageUtils.setTint(ivRight3, UiUtil.getColor(R.color.colorLineNight));
        }
    }

    /**
     * Each cast depends on the view type declared in activity_transfer_account. A mismatch fails
     * here with ClassCastException.
     */
    private void bindViews() {
        llRoot = (LinearLayout) findViewById(R.id.ll_root);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        svContent = (ScrollView) findViewById(R.id.sv_content);
        llOutAccount = (LinearLayout) findViewById(R.id.ll_out_account);
        tvOutAccountTitle = (TextView) findViewById(R.id.tv_out_account_title);
        tvOutAccount = (TextView) findViewById(R.id.tv_out_account);
        llInAccount = (LinearLayout) findViewById(R.id.ll_in_account);
        tvInAccountTitle = (TextView) findViewById(R.id.tv_in_account_title);
        tvInAccount = (TextView) findViewById(R.id.tv_in_account);
        llTransferMoney = (LinearLayout) findViewById(R.id.ll_transfer_money);
        tvTransferMoneyTitle = (TextView) findViewById(R.id.tv_transfer_money_title);
        etTransferMoney = (ExtendEditText) findViewById(R.id.et_transfer_money);
        llShouxuMoney = (LinearLayout) findViewById(R.id.ll_shouxu_money);
        tvShouxuMoneyTitle = (TextView) findViewById(R.id.tv_shouxu_money_title);
        etShouxuMoney = (ExtendEditText) findViewById(R.id.et_shouxu_money);
        llTransferDate = (LinearLayout) findViewById(R.id.ll_transfer_date);
        tvTransferDateTitle = (TextView) findViewById(R.id.tv_transfer_date_title);
        tvTransferDate = (TextView) findViewById(R.id.tv_transfer_date);
        llNote = (LinearLayout) findViewById(R.id.ll_note);
        tvNote = (TextView) findViewById(R.id.tv_note);
        etNote = (ExtendEditText) findViewById(R.id.et_note);
        tvSave = (TextView) findViewById(R.id.tv_save);
    }

    private void showDatePicker() {
        if (timePicker == null) {
            // This starting date is replaced by setDate below before every show.
            Calendar selectedDate = Calendar.getInstance();
            Calendar startDate = Calendar.getInstance();
            //注意月份是从0开始计算的
            startDate.set(2012, Calendar.FEBRUARY, 1);
            Calendar endDate = Calendar.getInstance();
            // The upper bound is three years after the first time the picker is built. Because the
            // picker is built once, the range stays fixed while the screen lives.
            endDate.add(Calendar.YEAR, 3);

            com.bigkoo.pickerview.builder.TimePickerBuilder builder = new com.bigkoo.pickerview.builder.TimePickerBuilder(this, new OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {
                    // This fires only through returnData() on the OK button. It stores the picked
                    // instant and shows it formatted, for example 10:30 on a given day as that
                    // date-time text.
                    transferTime = date.getTime();
                    tvTransferDate.setText(DateUtil.formatDateTime(date));
                }
            });
            builder.setLayoutRes(R.layout.layout_add_hint, new com.bigkoo.pickerview.listener.CustomListener() {
                @Override
                public void customLayout(View v) {
                    UiUtil.scaleView(v);
                    TextView title = (TextView) v.findViewById(R.id.tv_title);
                    title.setText("请选择转账日期");
                    TextView tvCancel = (TextView) v.findViewById(R.id.tv_cancel);
                    TextView tvOk = (TextView) v.findViewById(R.id.tv_ok);
                    // These listeners read the timePicker field when clicked, not when created. It
                    // has been assigned by builder.build() before the dialog can be shown.
                    tvCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            timePicker.dismiss();
                        }
                    });
                    tvOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            timePicker.returnData();
                            timePicker.dismiss();
                        }
                    });
                }
            });

            // The flags enable year, month, day, hour and minute; seconds are hidden, so a picked
            // time has whatever seconds the picker leaves in.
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
            builder.setDate(selectedDate);
            builder.setRangDate(startDate, endDate);//起始终止年月日设定
            builder.setLabel("年", "月", "日", "时", "分", "秒");
            builder.isCenterLabel(false);
            builder.isDialog(false);
            timePicker = builder.build();
        }
        // Hides the soft keyboard, which an amount or note field may have opened, so it does not
        // cover the picker.
        KeyboardUtil.hideSoftInput(this);
        Calendar calendar = Calendar.getInstance();
        // Re-seeding on every show makes the picker open at the currently stored time, not at the
        // last value scrolled to.
        calendar.setTimeInMillis(transferTime);
        timePicker.setDate(calendar);
        timePicker.show();

    }


    /**
     * A transferId of 0 means the extra was absent. Then, as for a non-zero id with no matching
     * row, the screen says so and closes.
     */
    private void loadTransfer() {
        // 0 is the default when the extra is absent, which sends the code into the not-found
        // branch.
        transferId = getIntent().getLongExtra("transferId", 0L);
        if (transferId != 0L) {
            // LitePal returns null when no row has this id, for example after the transfer was
            // deleted elsewhere.
            AccountTransfer transfer = LitePal.find(AccountTransfer.class, transferId);
            if (transfer != null) {
                etNote.setText(transfer.getNote());
                // Amounts are stored as floats and shown through MoneyFormatter, so the fields
                // hold formatted text that saveTransfer parses back.
                etShouxuMoney.setText(MoneyFormatter.format(transfer.getFee()));
                etTransferMoney.setText(MoneyFormatter.format(transfer.getMoney()));
                // Wallet names are copied from the transfer row itself rather than read from the
                // wallet table, so a wallet renamed since then shows its old name.
                fromWalletId = transfer.getFromWalletId();
                tvOutAccount.setText(transfer.getFromWalletName());
                toWalletId = transfer.getToWalletId();
                tvInAccount.setText(transfer.getToWalletName());
                transferTime = transfer.getTargetTime();
                tvTransferDate.setText(DateUtil.formatDateTime(new Date(transferTime)));
            } else {
                ToastUtil.showToast("该记录不存在或已被删除");
                closeAct();
            }

        } else {
            ToastUtil.showToast("该记录不存在或已被删除");
            closeAct();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled chooser changes nothing, which keeps the previous wallet choice.
        if (resultCode == RESULT_OK) {
            String walletName;
            switch (requestCode) {
                case 51:
                    // A missing walletId extra becomes 0, which saveTransfer then treats as "no
                    // wallet chosen".
                    fromWalletId = data.getLongExtra("walletId", 0);
                    walletName = data.getStringExtra("walletName");
                    tvOutAccount.setText(walletName);
                    break;
                case 52:
                    toWalletId = data.getLongExtra("walletId", 0);
                    walletName = data.getStringExtra("walletName");
                    tvInAccount.setText(walletName);
                    break;
            }
        }
    }

    private void saveTransfer() {
        // Checks run in a fixed order: source, destination, same wallet, empty amount, then a
        // non-positive amount. The first failure shows a toast and stops.
        if (fromWalletId == 0L) {
            ToastUtil.showToast("请选择转出账户");
            return;
        }
        if (toWalletId == 0L) {
            ToastUtil.showToast("请选择转入账户");
            return;
        }
        // For example, choosing wallet 3 as both source and destination is rejected here.
        if (fromWalletId == toWalletId) {
            ToastUtil.showToast("同一账户不能转账");
            return;
        }

        String moneyString = etTransferMoney.getText().toString().trim();
        if (moneyString.length() == 0) {
            etTransferMoney.requestFocus();
            ToastUtil.showToast("请选择转账金额");
            return;
        }
        float money = MoneyFormatter.parse(moneyString);
        // Parsed amounts of 0 or below are refused. The fee gets no such check.
        if (money <= 0) {
            ToastUtil.showToast("请输入转入转账金额");
            return;
        }
        String feeString = etShouxuMoney.getText().toString().trim();
        // An empty fee field saves as 0 rather than failing.
        float fee = 0;
        if (feeString.length() != 0) {
            fee = MoneyFormatter.parse(feeString);
        }
        String note = etNote.getText().toString().trim();
        // The row is fetched again by transferId rather than reusing the object loaded at start.
        // Every field below is overwritten from the form.
        AccountTransfer transfer = LitePal.find(AccountTransfer.class, transferId);
        transfer.setModifyTime(System.currentTimeMillis());
        transfer.setFromWalletId(fromWalletId);
        transfer.setToWalletId(toWalletId);
        // Names are taken from the displayed labels, so the saved name is whatever text the
        // chooser result put there.
        transfer.setFromWalletName(tvOutAccount.getText().toString().trim());
        transfer.setToWalletName(tvInAccount.getText().toString().trim());
        transfer.setMoney(money);
        transfer.setFee(fee);
        transfer.setNote(note);
        transfer.setTargetTime(transferTime);
        // LitePal's save() reports success as a boolean; on false the form stays open so the user
        // can retry.
        boolean success = transfer.save();
        if (success) {
            // Totals are rebuilt only after the row is stored, so the recalculation already sees
            // the edited amounts and wallets.
            updateWalletTotals();
            ToastUtil.showToast("保存成功");
            // RESULT_OK with no data tells the caller that something changed and it should reload.
            setResult(RESULT_OK, null);
            closeAct();
        } else {
            ToastUtil.showToast("保存失败，请稍后重试");
        }
    }

    /**
     * Totals are recomputed from every stored transfer instead of being adjusted by the
     * difference. A wallet removed from this transfer therefore loses its share too, and repeated
     * saves give the same result. The work is one wallet query plus two transfer queries per
     * wallet.
     */
    private void updateWalletTotals() {
        List<AccountWallet> lists = LitePal.findAll(AccountWallet.class);
        if (!CollectionUtil.isEmpty(lists)) {
            for (AccountWallet list : lists) {
                // The numeric id is turned into a string argument for LitePal's "?" placeholder.
                List<AccountTransfer> transfersOut = LitePal.where("fromWalletId=?",  "" + list.getId()).find(AccountTransfer.class);
                List<AccountTransfer> transfersIn = LitePal.where("toWalletId=?", "" + list.getId()).find(AccountTransfer.class);
                // For example, a wallet that sent 100 with fee 2 and 50 with fee 0, and received
                // 30, ends with out 150, fee 2 and in 30.
                Float out = 0f;
                if (!CollectionUtil.isEmpty(transfersOut)) {
                    for (AccountTransfer item : transfersOut) {
                        out += item.getMoney();
                    }
                }
                // Fees are summed only over outgoing transfers, so each fee is charged to the
                // source wallet and never to the destination.
                Float outFee = 0f;
                if (!CollectionUtil.isEmpty(transfersOut)) {
                    for (AccountTransfer item : transfersOut) {
                        outFee += item.getFee();
                    }
                }
                // Incoming totals use only the transferred amount; the fee does not reduce what
                // the destination receives.
                Float in = 0f;
                if (!CollectionUtil.isEmpty(transfersIn)) {
                    for (AccountTransfer item : transfersIn) {
                        in += item.getMoney();
                    }
                }
                // The three totals overwrite any earlier stored values instead of adding to them.
                list.setTransferOut(out);
                list.setTransferIn(in);
                list.setTransferFee(outFee);
                // Every wallet is saved, including wallets whose totals did not change.
                list.save();
            }
        }
    }
}
