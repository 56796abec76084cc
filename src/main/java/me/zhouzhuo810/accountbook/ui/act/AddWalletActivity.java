/*
 * Form that creates a new wallet record: the user picks a wallet type, may enter a starting
 * balance and a note, and saves from the title bar's right button. The type is chosen in
 * ChooseWalletTypeActivity under request code 51, which opens as soon as events are wired. Its
 * result extras fill the typeId, typeCode, typeName, iconColor and iconName fields, and saveWallet
 * copies those into the new AccountWallet. A TextWatcher on the balance field removes the last
 * character whenever isValidMoney rejects the text. A successful save returns RESULT_OK with no
 * data and closes; typeId 0 means no type has been picked and blocks saving.
 */
package me.zhouzhuo810.accountbook.ui.act;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import me.zhouzhuo810.accountbook.R;
import me.zhouzhuo810.accountbook.util.ImageUtils;
import me.zhouzhuo810.accountbook.util.MoneyFormatter;
import me.zhouzhuo810.accountbook.util.StatusBarHelper;
import me.zhouzhuo810.accountbook.data.db.model.AccountWallet;
import me.zhouzhuo810.accountbook.ui.widget.ExtendEditText;
import me.zhouzhuo810.magpiex.ui.widget.MarkView;
import me.zhouzhuo810.magpiex.ui.widget.TitleBar;
import me.zhouzhuo810.magpiex.utils.ToastUtil;
import me.zhouzhuo810.magpiex.utils.UiUtil;
import me.zhouzhuo810.magpiex.utils.SpUtil;

/**
 * 添加账户页面
 */
public class AddWalletActivity extends me.zhouzhuo810.magpiex.ui.act.BaseActivity {

    private TitleBar titleBar;
    private LinearLayout typeLayout;
    private TextView typeNameView;
    private LinearLayout leftMoneyLayout;
    private ExtendEditText leftMoneyEdit;
    private LinearLayout noteLayout;
    private ExtendEditText noteEdit;

    /**
     * 0 until onActivityResult stores a picked type; saveWallet treats 0 as "no type chosen" and
     * refuses to save.
     */
    private long typeId;
    private int typeCode;
    private String typeName;
    /**
     * The icon colour and icon name are kept as the strings received from the type picker and
     * copied unchanged into the wallet.
     */
    private String iconColor;
    private String iconName;

    /**
     * 夜间模式
     */
    private void applyNightTheme() {
        StatusBarHelper.setStatusBarMode(this, false);
        // The right title icon is tinted colorLine at night and colorLineNight by day.
        ImageUtils.setTint((ImageView) findViewById(R.id.iv_right1), UiUtil.getColor(R.color.colorLine));
        //上部背景
        findViewById(R.id.ll_root).setBackgroundResource(R.color.colorPrimaryNight);
        //内容背景
        findViewById(R.id.ll_content).setBackgroundResource(R.color.colorBgNight);
        typeLayout.setBackgroundResource(R.color.colorItemBgNight);
        leftMoneyLayout.setBackgroundResource(R.color.colorItemBgNight);
        noteLayout.setBackgroundResource(R.color.colorItemBgNight);
        //编辑框
        leftMoneyEdit.setHintTextColor(UiUtil.getColor(R.color.colorHintNight));
        noteEdit.setHintTextColor(UiUtil.getColor(R.color.colorHintNight));
        typeNameView.setHintTextColor(UiUtil.getColor(R.color.colorHintNight));
        //编辑框字体
        leftMoneyEdit.setTextColor(UiUtil.getColor(R.color.colorWhite90));
        noteEdit.setTextColor(UiUtil.getColor(R.color.colorWhite90));
        typeNameView.setTextColor(UiUtil.getColor(R.color.colorWhite90));
        //标题
        ((TextView)findViewById(R.id.tv_type_title)).setTextColor(UiUtil.getColor(R.color.colorWhite80));
        ((TextView)findViewById(R.id.tv_left_money_title)).setTextColor(UiUtil.getColor(R.color.colorWhite80));
        ((TextView)findViewById(R.id.tv_note_title)).setTextColor(UiUtil.getColor(R.color.colorWhite80));
        //分割线
        findViewById(R.id.line1).setBackgroundResource(R.color.colorLineNight);
        findViewById(R.id.line2).setBackgroundResource(R.color.colorLineNight);
        findViewById(R.id.line3).setBackgroundResource(R.color.colorLineNight);
    }

    private void applyThemeColors() {
        // Falls back to colorPrimary when no custom colour is saved; only the day branch below
        // uses it.
        int themeColor = SpUtil.getInt("sp_key_of_note_custom_theme_color", UiUtil.getColor(R.color.colorPrimary));
        boolean isNight = SpUtil.getBoolean("sp_key_of_is_night_mode", false);
        if (isNight) {
            applyNightTheme();
        } else {
            StatusBarHelper.setStatusBarMode(this, false);
            ImageUtils.setTint((ImageView) findViewById(R.id.iv_right1), UiUtil.getColor(R.color.colorLineNight));
            //上部背景
            findViewById(R.id.ll_root).setBackgroundColor(themeColor);
            //内容背景
            findViewById(R.id.ll_content).setBackgroundResource(R.color.colorBg);
            typeLayout.setBackgroundResource(R.color.colorWhite);
            leftMoneyLayout.setBackgroundResource(R.color.colorWhite);
            noteLayout.setBackgroundResource(R.color.colorWhite);
            //编辑框
            leftMoneyEdit.setHintTextColor(UiUtil.getColor(R.color.colorHint));
            noteEdit.setHintTextColor(UiUtil.getColor(R.color.colorHint));
            typeNameView.setHintTextColor(UiUtil.getColor(R.color.colorHint));
            //编辑框字体
            leftMoneyEdit.setTextColor(UiUtil.getColor(R.color.colorBlack80));
            noteEdit.setTextColor(UiUtil.getColor(R.color.colorBlack80));
            typeNameView.setTextColor(UiUtil.getColor(R.color.colorBlack80));
            //标题
            ((TextView)findViewById(R.id.tv_type_title)).setTextColor(UiUtil.getColor(R.color.colorBlack70));
            ((TextView)findViewById(R.id.tv_left_money_title)).setTextColor(UiUtil.getColor(R.color.colorBlack70));
            ((TextView)findViewById(R.id.tv_note_title)).setTextColor(UiUtil.getColor(R.color.colorBlack70));
            //分割线
            findViewById(R.id.line1).setBackgroundResource(R.color.colorLine);
            findViewById(R.id.line2).setBackgroundResource(R.color.colorLine);
            findViewById(R.id.line3).setBackgroundResource(R.color.colorLine);
        }
    }

    private void initViews() {
        RelativeLayout rlRoot = findViewById(R.id.ll_root);
        titleBar = findViewById(R.id.title_bar);
        typeLayout = findViewById(R.id.ll_type);
        typeNameView = findViewById(R.id.tv_type_name);
        leftMoneyLayout = findViewById(R.id.ll_left_money);
        leftMoneyEdit = findViewById(R.id.et_left_money);
        noteLayout = findViewById(R.id.ll_note);
        noteEdit = findViewById(R.id.et_note);
    }

    private void openWalletTypePicker() {
        // Request code 51 must match the check in onActivityResult, or the picked type is ignored.
        startActForResult(ChooseWalletTypeActivity.class, 51);
    }

    /**
     * Allows at most two characters after the first '.', and at most 10 characters when there is
     * no point. For example, "12.34" gives 5 - 2 = 3 and is accepted, while "12.345" gives 4 and
     * is rejected. "1234567890" is accepted and "12345678901" is rejected. When a point is
     * present, the length before it is not checked. Empty input reaches the last branch and
     * returns true.
     */
    private boolean isValidMoney(String money) {
        int pointIndex;
        if (money.endsWith(".")) {
            pointIndex = money.indexOf(".");
            // For a trailing point, e.g. "12.", the test gives 3 - 2 = 1, so the value is
            // accepted.
            if ((money.length() - pointIndex) >= 4) {
                return false;
            }
        } else if (money.contains(".")) {
            pointIndex = money.indexOf(".");
            if ((money.length() - pointIndex) >= 4) {
                return false;
            }
        } else {
            if (money.length() >= 11) {
                return false;
            }
        }
        return true;
    }

    private void saveWallet() {
        // Both inputs are trimmed, so a balance of only spaces counts as empty.
        String leftText = leftMoneyEdit.getText().toString().trim();
        String noteText = noteEdit.getText().toString().trim();
        AccountWallet wallet = new AccountWallet();
        // Without a picked type, a toast is shown and nothing is saved.
        if (typeId == 0L) {
            ToastUtil.showToast("请选择账户类型");
            return;
        } else {
            wallet.setTypeName(typeName);
            wallet.setType(typeCode);
            wallet.setTypeId(typeId);
            wallet.setIconName(iconName);
            wallet.setIconColor(iconColor);
            // A new wallet starts with zero transfer fee, zero transfers in and zero transfers
            // out.
            wallet.setTransferFee(0f);
            wallet.setTransferIn(0f);
            wallet.setTransferOut(0f);
            wallet.setCreateTime(System.currentTimeMillis());
            wallet.setEnable(true);
        }
        wallet.setNote(noteText);
        // An empty balance is stored as 0; anything else goes through MoneyFormatter.parse.
        wallet.setLeftMoney(leftText.length() == 0 ? 0f : MoneyFormatter.parse(leftText));
        // The base amount is set equal to the starting balance, so entering "100.5" stores 100.5
        // in both.
        wallet.setBaseMoney(wallet.getLeftMoney());
        // save() reports success as a boolean. On true, the activity sets RESULT_OK with no intent
        // and closes; on false, a toast is shown and the form stays open so the user can retry.
        boolean success = wallet.save();
        if (success) {
            setResult(RESULT_OK, null);
            closeAct();
        } else {
            ToastUtil.showToast("保存失败，请重试~");
        }
    }

    @Override
    public void initData() {
        applyThemeColors();
    }

    @Override
    public int getLayoutId() {
        // Sets a light status bar only when night mode is off, before returning the layout id.
        boolean isNight = SpUtil.getBoolean("sp_key_of_is_night_mode", false);
        UiUtil.setLightStatusBar(this,!isNight);
        return R.layout.activity_add_wallet;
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
                AddWalletActivity.this.closeAct();
            }

            @Override
            public void onRightClick(ImageView iv, MarkView mv, TextView tv) {
                // The right title-bar button is the only path to saving.
                saveWallet();
            }
        });
        // Tapping the type row opens the picker again, so the type can be changed before saving.
        typeLayout.setOnClickListener(v -> openWalletTypePicker());
        leftMoneyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An invalid text loses its final character and the cursor moves to the end, e.g.
                // "12.345" becomes "12.34". setText fires this watcher again with the shorter
                // text, which is checked once more.
                String text = s.toString();
                if (text.length() > 0) {
                    if (!isValidMoney(text)) {
                        leftMoneyEdit.setText(text.substring(0, text.length() - 1));
                        leftMoneyEdit.setSelection(leftMoneyEdit.getText().length());
                    }
                }
            }
        });
        // The picker opens right away, so a type is asked for before anything else.
        openWalletTypePicker();
    }

    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to request 51 is used; a cancelled pick keeps whatever type was
        // chosen before. ChooseWalletTypeActivity always attaches an intent when it sets
        // RESULT_OK.
        if (resultCode == RESULT_OK) {
            if (requestCode == 51) {
                // These keys must match the extras ChooseWalletTypeActivity puts. A missing typeId
                // or typeCode reads as 0, which leaves saving blocked for the id.
                typeId = data.getLongExtra("typeId", 0L);
                typeCode = data.getIntExtra("typeCode", 0);
                typeName = data.getStringExtra("typeName");
                iconColor = data.getStringExtra("iconColor");
                iconName = data.getStringExtra("iconName");
                typeNameView.setText(typeName);
            }
        }
    }
}
