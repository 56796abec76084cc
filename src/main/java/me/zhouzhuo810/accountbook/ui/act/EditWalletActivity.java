/*
 * Edits one stored wallet account: it reads the wallet id from the launching intent, loads that
 * AccountWallet through LitePal, and fills the type, balance and note fields. The type fields hold
 * the wallet's type state. They start from the stored record, can be replaced by the result of the
 * type chooser, and are written back by saveWallet along with a recomputed base amount. Deleting
 * the wallet also detaches every AccountDetail that pointed at it. applyThemeColors and
 * refreshData both touch bound views, so bindViews (via initView) must have run before initData.
 */
package me.zhouzhuo810.accountbook.ui.act;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import me.zhouzhuo810.magpiex.ui.widget.dialog.ConfirmDialog;

import java.util.List;

import me.zhouzhuo810.accountbook.R;
import me.zhouzhuo810.accountbook.util.ImageUtils;
import me.zhouzhuo810.accountbook.util.StatusBarHelper;
import me.zhouzhuo810.accountbook.util.MoneyFormatter;
import me.zhouzhuo810.accountbook.util.DateRangeUtils;
import me.zhouzhuo810.accountbook.data.db.model.AccountDetail;
import me.zhouzhuo810.accountbook.data.db.model.AccountWallet;
import me.zhouzhuo810.accountbook.ui.widget.ExtendEditText;
import me.zhouzhuo810.magpiex.ui.widget.MarkView;
import me.zhouzhuo810.magpiex.ui.widget.TitleBar;
import me.zhouzhuo810.magpiex.utils.ToastUtil;
import me.zhouzhuo810.magpiex.utils.CollectionUtil;
import me.zhouzhuo810.magpiex.utils.DateUtil;
import me.zhouzhuo810.magpiex.utils.UiUtil;
import me.zhouzhuo810.magpiex.utils.SpUtil;

import org.litepal.LitePal;

/**
 * @description 编辑账户
 */
public class EditWalletActivity extends me.zhouzhuo810.magpiex.ui.act.BaseActivity {

    /**
     * View references, all assigned in bindViews; any use before that would hit null.
     */
    private LinearLayout typeLayout;
    private TextView typeNameText;
    private LinearLayout leftMoneyLayout;
    private ExtendEditText leftMoneyEdit;
    private LinearLayout noteLayout;
    private ExtendEditText noteEdit;
    private TextView deleteText;
    private TextView recordText;
    private TitleBar titleBar;

    /**
     * Id of the wallet being edited; 0 when the launching intent carries no "walletId" extra.
     */
    private long walletId;
    /**
     * Current type selection, loaded in refreshData, overwritten by the chooser result in
     * onActivityResult, and copied into the record by saveWallet.
     */
    private long typeId;
    private String typeName;
    private int walletType;
    private String iconColor;
    private String iconName;

    /**
     * Re-reads the wallet from the database. When no row matches walletId, the fields and type
     * state keep their previous values.
     */
    @Override
    public void refreshData(String... param) {
        super.refreshData(param);
        AccountWallet wallet = LitePal.find(AccountWallet.class, walletId);
        if (wallet != null) {
            typeId = wallet.getTypeId();
            walletType = wallet.getType();
            typeName = wallet.getTypeName();
            iconColor = wallet.getIconColor();
            iconName = wallet.getIconName();
            typeNameText.setText(wallet.getTypeName());
            // Setting this text fires the balance TextWatcher, so a formatted value failing
            // isValidMoney would lose its last character here.
            leftMoneyEdit.setText(MoneyFormatter.format(wallet.getLeftMoney()));
            noteEdit.setText(wallet.getNote());
        }
    }

    @Override
    public void initData() {
        applyThemeColors();
        // Read before refreshData, which looks up the wallet by this id.
        walletId = getIntent().getLongExtra("walletId", 0L);
        refreshData();
    }

    @Override
    public int getLayoutId() {
        // Runs before the layout is inflated; a dark status bar is used only in night mode.
        UiUtil.setLightStatusBar(this, !SpUtil.getBoolean("sp_key_of_is_night_mode", false));
        return R.layout.activity_add_wallet;
    }

    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        bindViews();
        titleBar.getTvTitle().setText("编辑账户");
    }

    @Override
    public void initEvent() {
        // The left button closes the screen without saving; the right button saves and closes on
        // success.
        titleBar.setOnTitleClickListener(new TitleBar.OnTitleClickListener() {
            @Override
            public void onTitleClick(TextView tvTitle) {

            }

            @Override
            public void onLeftClick(ImageView ivImage, MarkView mvMark, TextView tvText) {
                closeAct();
            }

            @Override
            public void onRightClick(ImageView ivImage, MarkView mvMark, TextView tvText) {
                saveWallet();
            }
        });

        typeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWalletTypeChooser();
            }
        });

        // Opens the record list for this wallet, limited to the current month.
        recordText.setOnClickListener(this::openRecords);

        leftMoneyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String newText = s.toString();
                int length = newText.length();
                if (length > 0) {
                    if (!isValidMoney(newText)) {
                        leftMoneyEdit.setText(newText.substring(0, length - 1));
                        // setText puts the cursor back at the start, so this moves it to the end
                        // again.
                        leftMoneyEdit.setSelection(leftMoneyEdit.getText().length());
                    }
                }
            }
        });

        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDeleteWallet();
            }
        });
    }

    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }

    /**
     * Reads the custom theme color from preferences, with colorPrimary as the default. Night mode
     * goes to applyNightTheme instead, and that method ignores the custom color.
     */
    private void applyThemeColors() {
        int color = SpUtil.getInt("sp_key_of_note_custom_theme_color", UiUtil.getColor(R.color.colorPrimary));
        boolean isNight = SpUtil.getBoolean("sp_key_of_is_night_mode", false);
        if (isNight) {
            applyNightTheme();
        } else {
            StatusBarHelper.setStatusBarMode(this, false);

            //右侧图标颜色
            ImageView ivRight = findViewById(R.id.iv_right1);
            ImageUtils.setTint(ivRight, UiUtil.getColor(R.color.colorLineNight));

            //根布局颜色
            findViewById(R.id.ll_root).setBackgroundColor(color);
            //内容布局颜色
            findViewById(R.id.ll_content).setBackgroundResource(R.color.colorBg);
            //子布局颜色
            typeLayout.setBackgroundResource(R.color.colorWhite);
            leftMoneyLayout.setBackgroundResource(R.color.colorWhite);
            noteLayout.setBackgroundResource(R.color.colorWhite);

            //文字提示颜色
            leftMoneyEdit.setHintTextColor(UiUtil.getColor(R.color.colorHint));
            noteEdit.setHintTextColor(UiUtil.getColor(R.color.colorHint));
            typeNameText.setHintTextColor(UiUtil.getColor(R.color.colorHint));

            //文字颜色
            leftMoneyEdit.setTextColor(UiUtil.getColor(R.color.colorBlack80));
            noteEdit.setTextColor(UiUtil.getColor(R.color.colorBlack80));
            typeNameText.setTextColor(UiUtil.getColor(R.color.colorBlack80));
            TextView tvTypeTitle = findViewById(R.id.tv_type_title);
            tvTypeTitle.setTextColor(UiUtil.getColor(R.color.colorBlack70));
            TextView tvLeftTitle = findViewById(R.id.tv_left_money_title);
            tvLeftTitle.setTextColor(UiUtil.getColor(R.color.colorBlack70));
            TextView tvNoteTitle = findViewById(R.id.tv_note_title);
            tvNoteTitle.setTextColor(UiUtil.getColor(R.color.colorBlack70));

            //分割线颜色
            findViewById(R.id.line1).setBackgroundResource(R.color.colorLine);
            findViewById(R.id.line2).setBackgroundResource(R.color.colorLine);
            findViewById(R.id.line3).setBackgroundResource(R.color.colorLine);
        }
    }

    /**
     * Mirrors the day branch of applyThemeColors with night colors, using the same set of views,
     * so a view added to one branch needs to be added to the other as well.
     */
    private void applyNightTheme() {
        StatusBarHelper.setStatusBarMode(this, false);

        //右侧图标颜色
        ImageView ivRight = findViewById(R.id.iv_right1);
        ImageUtils.setTint(ivRight, UiUtil.getColor(R.color.colorLine));

        findViewById(R.id.ll_root).setBackgroundResource(R.color.colorPrimaryNight);
        findViewById(R.id.ll_content).setBackgroundResource(R.color.colorBgNight);

        typeLayout.setBackgroundResource(R.color.colorItemBgNight);
        leftMoneyLayout.setBackgroundResource(R.color.colorItemBgNight);
        noteLayout.setBackgroundResource(R.color.colorItemBgNight);

        //文字提示颜色
        leftMoneyEdit.setHintTextColor(UiUtil.getColor(R.color.colorHintNight));
        noteEdit.setHintTextColor(UiUtil.getColor(R.color.colorHintNight));
        typeNameText.setHintTextColor(UiUtil.getColor(R.color.colorHintNight));

        //文字颜色
        leftMoneyEdit.setTextColor(UiUtil.getColor(R.color.colorWhite90));
        noteEdit.setTextColor(UiUtil.getColor(R.color.colorWhite90));
        typeNameText.setTextColor(UiUtil.getColor(R.color.colorWhite90));
        TextView tvTypeTitle = findViewById(R.id.tv_type_title);
        tvTypeTitle.setTextColor(UiUtil.getColor(R.color.colorWhite80));
        TextView tvLeftTitle = findViewById(R.id.tv_left_money_title);
        tvLeftTitle.setTextColor(UiUtil.getColor(R.color.colorWhite80));
        TextView tvNoteTitle = findViewById(R.id.tv_note_title);
        tvNoteTitle.setTextColor(UiUtil.getColor(R.color.colorWhite80));

        //分割线颜色
        findViewById(R.id.line1).setBackgroundResource(R.color.colorLineNight);
        findViewById(R.id.line2).setBackgroundResource(R.color.colorLineNight);
        findViewById(R.id.line3).setBackgroundResource(R.color.colorLineNight);
    }

    /**
     * The layout is the add-wallet layout, so the record and delete actions are made visible here
     * for editing.
     */
    private void bindViews() {
        RelativeLayout llRoot = findViewById(R.id.ll_root);
        titleBar = findViewById(R.id.title_bar);
        typeLayout = findViewById(R.id.ll_type);
        typeNameText = findViewById(R.id.tv_type_name);
        leftMoneyLayout = findViewById(R.id.ll_left_money);
        leftMoneyEdit = findViewById(R.id.et_left_money);
        noteLayout = findViewById(R.id.ll_note);
        noteEdit = findViewById(R.id.et_note);
        deleteText = findViewById(R.id.tv_delete);
        recordText = findViewById(R.id.tv_record);
        recordText.setVisibility(View.VISIBLE);
        deleteText.setVisibility(View.VISIBLE);
    }

    private void openWalletTypeChooser() {
        // Request code 51 must match the check in onActivityResult.
        startActForResult(ChooseWalletTypeActivity.class, 51);
    }

    /**
     * Nothing changes on cancel. On confirm, the wallet row is removed, its details are detached,
     * and the caller receives RESULT_OK.
     */
    private void confirmDeleteWallet() {
        showTwoBtnDialog("删除账户", "确定删除此账户么？", new ConfirmDialog.ConfirmCallback() {
            @Override
            public void onCancel(TextView tvCancel) {

            }

            @Override
            public void onConfirm(TextView tvOk) {
                // On success, details that pointed at this wallet
                // are detached before the screen closes with RESULT_OK.
                if (LitePal.delete(AccountWallet.class, walletId) >= 0) {
                    unbindDetailsFromWallet(walletId);
                    ToastUtil.showToast("删除成功！");
                    setResult(RESULT_OK, null);
                    closeAct();
                }
            }
        });
    }

    /**
     * With a dot, it allows at most two characters after the first dot: for "1.23", length 4 minus
     * index 1 is 3, which is under 4. Without a dot, it allows up to 10 characters. A lone "."
     * gives 1 and passes.
     */
    private boolean isValidMoney(String moneyStr) {
        if (moneyStr.contains(".")) {
            int length = moneyStr.length();
            int lastLength = length - moneyStr.indexOf(".");
            return lastLength < 4;
        } else {
            return moneyStr.length() < 11;
        }
    }


    /**
     * 解除交易关系
     * @param walletId 账户ID
     */
    private int unbindDetailsFromWallet(long walletId) {
        ContentValues values = new ContentValues();
        values.put("walletId", 0);
        values.put("walletName", (String) null);
        values.put("walletIconName", (String) null);
        values.put("walletIconColor", (String) null);
        // The id is turned into a string because LitePal condition arguments are strings.
        return LitePal.updateAll(AccountDetail.class, values, "walletId = ?", walletId + "");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the type chooser (code 51) updates the type state. Missing
        // extras fall back to 0 or null.
        if (resultCode == RESULT_OK) {
            if (requestCode == 51) {
                typeId = data.getLongExtra("typeId", 0);
                walletType = data.getIntExtra("typeCode", 0);
                typeName = data.getStringExtra("typeName");
                iconColor = data.getStringExtra("iconColor");
                iconName = data.getStringExtra("iconName");
                // Only the name is shown; the other values wait in fields until saveWallet.
                typeNameText.setText(typeName);
            }
        }
    }

    /**
     * Does nothing when the wallet no longer exists. Otherwise it copies the form and type state
     * into the record, recomputes its base amount, and saves.
     */
    private void saveWallet() {
        String leftMoneyStr = leftMoneyEdit.getText().toString().trim();
        String noteStr = noteEdit.getText().toString().trim();
        AccountWallet wallet = LitePal.find(AccountWallet.class, walletId);
        if (wallet != null) {
            wallet.setTypeName(typeName);
            wallet.setType(walletType);
            wallet.setTypeId(typeId);
            wallet.setIconName(iconName);
            wallet.setIconColor(iconColor);
            wallet.setModifyTime(System.currentTimeMillis());
            // Saving always marks the wallet as enabled.
            wallet.setEnable(true);
            wallet.setNote(noteStr);
            // An empty balance field is stored as 0.
            wallet.setLeftMoney(leftMoneyStr.length() == 0 ? 0.0f : MoneyFormatter.parse(leftMoneyStr));
            // base is the entered balance with all recorded activity undone: balance − incomes +
            // expenses − transferIn + transferOut + transferFee. Example: a balance of 100, one
            // income of 30, one expense of 10, transferIn 20, transferOut 5 and a fee of 1 give
            // 100 − 30 + 10 − 20 + 5 + 1 = 66. Both branches below compute this same formula.
            float base = 0.0f;
            // Loads every detail linked to this wallet, with no date limit.
            List<AccountDetail> details = LitePal.where("walletId=?", "" + walletId).find(AccountDetail.class);
            if (!CollectionUtil.isEmpty(details)) {
                for (AccountDetail d : details) {
                    boolean isIn = d.isIn();
                    float money = d.getMoney();
                    if (isIn) {
                        base -= money;
                    } else {
                        base += money;
                    }
                }
                base -= wallet.getTransferIn();
                base += wallet.getTransferOut();
                base += wallet.getTransferFee();
                base = base + wallet.getLeftMoney();
            } else {
                base = wallet.getLeftMoney();
                base -= wallet.getTransferIn();
                base += wallet.getTransferOut();
                base += wallet.getTransferFee();
            }

            wallet.setBaseMoney(base);
            // On failure, a toast is shown and the screen stays open so the user can retry.
            if (wallet.save()) {
                setResult(RESULT_OK, null);
                closeAct();
            } else {
                ToastUtil.showToast("保存失败，请重试~");
            }
        }
    }

    /**
     * Computes the first and last timestamps of the current month with DateRangeUtils and passes
     * them on with this wallet's id. The type name shown on screen is sent as "walletName".
     */
    private void openRecords(View view) {
        long startTime = DateRangeUtils.getMonthStartTime(DateUtil.getCurrentYear(), DateUtil.getCurrentMonth());
        long endTime = DateRangeUtils.getMonthEndTime(DateUtil.getCurrentYear(), DateUtil.getCurrentMonth());
        Intent intent = new Intent(this, FindRecordActivity.class);
        intent.putExtra("walletId", walletId);
        intent.putExtra("walletName", typeNameText.getText().toString());
        intent.putExtra("inOutType", 1);
        intent.putExtra("startTime", startTime);
        intent.putExtra("endTime", endTime);
        startActWithIntent(intent);
    }

}
