/*
 * Lists every stored wallet type in a swipe-capable list and lets the user rename a type by
 * tapping it or flip its enabled flag through the adapter's switch callback. initView binds the
 * views. initData styles the screen and loads all AccountWalletType rows from LitePal into the
 * adapter. initEvent then attaches the listeners to that adapter, so initEvent needs initData to
 * have run first. Each edit saves the changed row straight away and redraws only that row. Colours
 * come from the shared preferences for night mode and the custom theme colour.
 */
package me.zhouzhuo810.accountbook.ui.act;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import me.zhouzhuo810.magpiex.ui.widget.dialog.InputDialog;

import java.util.List;

import me.zhouzhuo810.accountbook.R;
import me.zhouzhuo810.accountbook.util.StatusBarHelper;
import me.zhouzhuo810.accountbook.adapter.AccountWalletTypeManageAdapter;
import me.zhouzhuo810.accountbook.data.db.model.AccountWalletType;
import me.zhouzhuo810.magpiex.ui.act.BaseActivity;
import me.zhouzhuo810.magpiex.ui.adapter.BaseRecyclerAdapter;
import me.zhouzhuo810.magpiex.ui.widget.MarkView;
import me.zhouzhuo810.magpiex.ui.widget.TitleBar;
import me.zhouzhuo810.magpiex.utils.ToastUtil;
import me.zhouzhuo810.magpiex.utils.UiUtil;
import me.zhouzhuo810.magpiex.utils.SpUtil;

import org.litepal.LitePal;

/**
 * 账户类型管理界面
 */
public class WalletTypeManageActivity extends BaseActivity {

    private TitleBar titleBar;
    private SwipeRecyclerView recyclerView;
    private AccountWalletTypeManageAdapter adapter;

    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    public int getLayoutId() {
        // Dark status bar icons are requested only when night mode is off. The flag is read from
        // the same preference key that applyTheme checks.
        UiUtil.setLightStatusBar(this, !SpUtil.getBoolean("sp_key_of_is_night_mode", false));
        return R.layout.activity_choose_wallet_type;
    }

    @Override
    public void initData() {
        applyTheme();
        titleBar.getTvTitle().setText("账户类型管理");

        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // The adapter starts with no data, and refreshData fills it right after the list is
        // attached.
        adapter = new AccountWalletTypeManageAdapter(this, null);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        refreshData();
    }

    @Override
    public void refreshData(String... messages) {
        super.refreshData(messages);
        // Loads every row, enabled or not, so disabled types stay listed and can be switched back
        // on.
        List<AccountWalletType> list = LitePal.findAll(AccountWalletType.class);
        adapter.setData(list);
    }

    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        findViews();
    }

    private void findViews() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        recyclerView = (SwipeRecyclerView) findViewById(R.id.rv);
        findViewById(R.id.tv_hint).setVisibility(View.VISIBLE);
    }

    @Override
    public void initEvent() {
        titleBar.setOnTitleClickListener(new TitleBar.OnTitleClickListener() {
            @Override
            public void onTitleClick(TextView tvTitle) {

            }

            @Override
            public void onLeftClick(ImageView ivLeft, MarkView mvLeft, TextView tvLeft) {
                WalletTypeManageActivity.this.closeAct();
            }

            @Override
            public void onRightClick(ImageView ivRight, MarkView mvRight, TextView tvRight) {

            }
        });

        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                final List<AccountWalletType> data = adapter.getData();
                // Stays null when the position is outside the current list, so the dialog then
                // opens without a prefilled name.
                String name = null;
                if (data != null) {
                    if (position >= 0 && position < data.size()) {
                        name = data.get(position).getTypeName();
                    }
                }
                showInputDialog("重命名", name, "请输入新名称", true, new InputDialog.InputCallback() {
                    @Override
                    public void onConfirm(String inputText) {
                        // Only an empty string is refused. A name made only of spaces passes and
                        // is saved.
                        if (inputText.length() == 0) {
                            ToastUtil.showToast("账户类型名称不能为空~");
                            return;
                        }

                        // The list and the position are checked again here because the data may
                        // have been replaced while the dialog was open.
                        List<AccountWalletType> data = adapter.getData();
                        if (data != null) {
                            if (position >= 0 && position < data.size()) {
                                AccountWalletType accountWalletType = data.get(position);
                                accountWalletType.setTypeName(inputText);
                                accountWalletType.setModifyTime(System.currentTimeMillis());
                                // If the save fails, no message is shown and the row is not
                                // redrawn, although the object in memory already holds the new
                                // name.
                                boolean success = accountWalletType.save();
                                if (success) {
                                    ToastUtil.showToast("修改成功~");
                                    adapter.notifyItemChanged(position);
                                }
                            }
                        }
                    }

                    @Override
                    public void onCancel(String inputText) {

                    }
                });
            }
        });
        adapter.setActionListener(new AccountWalletTypeManageAdapter.AccountWalletTypeManageListener() {
            @Override
            public void onWalletTypeSwitch(AccountWalletType type, int pos) {
                // Inverts the flag on the object the adapter passed in and writes it back. The
                // save result is not checked, and the row at pos is redrawn either way.
                type.setEnable(!type.isEnable());
                type.save();
                adapter.notifyItemChanged(pos);
            }
        });
    }


    /**
     * 夜间模式
     */
    private void applyNightTheme() {
        StatusBarHelper.setStatusBarMode(this, false);

        ((TextView) findViewById(R.id.tv_hint)).setTextColor(UiUtil.getColor(R.color.colorWhite60));
        findViewById(R.id.ll_root).setBackgroundResource(R.color.colorPrimaryNight);
        findViewById(R.id.rl_content).setBackgroundResource(R.color.colorBgNight);
    }

    /**
     * 切换主题
     */
    private void applyTheme() {
        // Falls back to colorPrimary when no custom colour was stored. Only the day branch uses
        // this value, as the root background.
        int color = SpUtil.getInt("sp_key_of_note_custom_theme_color", UiUtil.getColor(R.color.colorPrimary));
        if (SpUtil.getBoolean("sp_key_of_is_night_mode", false)) {
            // Night mode ignores the custom colour and uses fixed night colours for the header
            // area, the content area and the hint text.
            applyNightTheme();
        } else {
            StatusBarHelper.setStatusBarMode(this, false);
            ((TextView) findViewById(R.id.tv_hint)).setTextColor(UiUtil.getColor(R.color.colorBlack60));
            findViewById(R.id.ll_root).setBackgroundColor(color);
            findViewById(R.id.rl_content).setBackgroundResource(R.color.colorBg);
        }
    }
}
