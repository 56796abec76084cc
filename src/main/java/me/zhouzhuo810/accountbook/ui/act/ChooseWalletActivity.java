/*
 * Lists the enabled wallets so the user can pick one, and returns the choice to the caller.
 * refreshData queries LitePal for rows with enable 1, ordered by sortIndex and then newest
 * createTime first. It feeds them to the adapter and shows a no-data view when the list is empty.
 * Tapping a row puts the wallet's id, type, display name, icon colour and icon name into a
 * RESULT_OK intent and closes. The adapter is built in initData and its click listener is attached
 * in initEvent, so initData must run before initEvent.
 */
package me.zhouzhuo810.accountbook.ui.act;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.List;

import me.zhouzhuo810.accountbook.R;
import me.zhouzhuo810.accountbook.util.StatusBarHelper;
import me.zhouzhuo810.accountbook.adapter.AccountWalletChooseAdapter;
import me.zhouzhuo810.accountbook.data.db.model.AccountWallet;
import me.zhouzhuo810.magpiex.ui.widget.MarkView;
import me.zhouzhuo810.magpiex.ui.widget.TitleBar;
import me.zhouzhuo810.magpiex.utils.CollectionUtil;
import me.zhouzhuo810.magpiex.utils.UiUtil;
import me.zhouzhuo810.magpiex.utils.SpUtil;

import org.litepal.LitePal;

/**
 * 选择账户页面
 */
public class ChooseWalletActivity extends me.zhouzhuo810.magpiex.ui.act.BaseActivity {

    private TitleBar titleBar;
    private SwipeRecyclerView recyclerView;
    /**
     * Created in initData; refreshData and the click listener both read it.
     */
    private AccountWalletChooseAdapter walletAdapter;

    /**
     * 夜间模式
     */
    private void applyNightTheme() {
        StatusBarHelper.setStatusBarMode(this, false);
        findViewById(R.id.ll_root).setBackgroundResource(R.color.colorPrimaryNight);
        findViewById(R.id.rl_content).setBackgroundResource(R.color.colorBgNight);
    }

    private void applyThemeColors() {
        int themeColor = SpUtil.getInt("sp_key_of_note_custom_theme_color", UiUtil.getColor(R.color.colorPrimary));
        boolean isNight = SpUtil.getBoolean("sp_key_of_is_night_mode", false);
        if (isNight) {
            applyNightTheme();
        } else {
            StatusBarHelper.setStatusBarMode(this, false);
            findViewById(R.id.ll_root).setBackgroundColor(themeColor);
            findViewById(R.id.rl_content).setBackgroundResource(R.color.colorBg);
        }
    }

    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        recyclerView = findViewById(R.id.rv);
    }

    @Override
    public void refreshData(String... strs) {
        super.refreshData(strs);
        // Keeps only rows whose enable column is 1. Sorting is by sortIndex ascending, and ties go
        // to the most recently created wallet first.
        List<AccountWallet> walletList = LitePal.where("enable=?", "1")
                .order("sortIndex, createTime desc")
                .find(AccountWallet.class);
        walletAdapter.setData(walletList);
        // The ll_no_data view is shown when CollectionUtil reports the list as empty, and hidden
        // otherwise.
        findViewById(R.id.ll_no_data).setVisibility(CollectionUtil.isEmpty(walletList) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void initData() {
        applyThemeColors();
        // The title is set in code because this screen reuses the wallet-type picker's layout.
        titleBar.getTvTitle().setText("选择账户");
        // walletAdapter must be created before refreshData() runs below, because it reads it.
        walletAdapter = new AccountWalletChooseAdapter(this, null);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(walletAdapter);
        refreshData();
    }

    @Override
    public int getLayoutId() {
        boolean isNight = SpUtil.getBoolean("sp_key_of_is_night_mode", false);
        UiUtil.setLightStatusBar(this,!isNight);
        // The same layout as ChooseWalletTypeActivity; only the title and adapter differ.
        return R.layout.activity_choose_wallet_type;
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
                ChooseWalletActivity.this.closeAct();
            }

            @Override
            public void onRightClick(ImageView iv, MarkView mv, TextView tv) {

            }
        });
        walletAdapter.setOnItemClickListener(new me.zhouzhuo810.magpiex.ui.adapter.BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // Taps are ignored when the adapter has no list or the position is outside it.
                final List<AccountWallet> walletList = walletAdapter.getData();
                if (walletList != null) {
                    if ((position >= 0 && position < walletList.size())) {
                        AccountWallet wallet = walletList.get(position);
                        Intent intent = new Intent();
                        intent.putExtra("walletId", wallet.getId());
                        intent.putExtra("walletType", wallet.getType());
                        // The note is appended in parentheses only when it is non-empty. Type
                        // "Cash" with note "daily" gives "Cash(daily)"; with an empty or null note
                        // it gives "Cash".
                        intent.putExtra("walletName", wallet.getTypeName() + (TextUtils.isEmpty(wallet.getNote()) ? "" : ("(" + wallet.getNote() + ")")));
                        intent.putExtra("iconColor", wallet.getIconColor());
                        intent.putExtra("iconName", wallet.getIconName());
                        // The result is set before closeAct so the caller receives it.
                        ChooseWalletActivity.this.setResult(RESULT_OK, intent );
                        ChooseWalletActivity.this.closeAct();
                    }
                }

            }
        });
    }

    @Override
    public boolean isSwipeBackEnabled() {
        // Swipe-to-go-back is turned off; leaving is done through the title-bar icon or by picking
        // a row.
        return false;
    }
}
