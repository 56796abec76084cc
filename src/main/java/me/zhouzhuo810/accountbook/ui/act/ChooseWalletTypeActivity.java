/*
 * Lists the enabled wallet types and returns the tapped one to the caller. refreshData loads types
 * whose enable column is 1 into the adapter, and initData calls it once after creating the
 * adapter. A tap puts typeId, typeCode, typeName, iconColor and iconName into a RESULT_OK intent
 * and closes the screen. These key names are the ones AddWalletActivity reads for its request 51,
 * so renaming one here breaks the type fill-in there. The click listener in initEvent reads
 * typeAdapter, so initData must run first.
 */
package me.zhouzhuo810.accountbook.ui.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.List;

import me.zhouzhuo810.accountbook.R;
import me.zhouzhuo810.accountbook.util.StatusBarHelper;
import me.zhouzhuo810.accountbook.adapter.AccountWalletTypeAdapter;
import me.zhouzhuo810.accountbook.data.db.model.AccountWalletType;
import me.zhouzhuo810.magpiex.ui.widget.MarkView;
import me.zhouzhuo810.magpiex.ui.widget.TitleBar;
import me.zhouzhuo810.magpiex.utils.UiUtil;
import me.zhouzhuo810.magpiex.utils.SpUtil;

import org.litepal.LitePal;

/**
 * 选择账户类型页面
 */
public class ChooseWalletTypeActivity extends me.zhouzhuo810.magpiex.ui.act.BaseActivity {

    private TitleBar titleBar;
    private SwipeRecyclerView recyclerView;
    /**
     * Created in initData and read by refreshData and by the click listener in initEvent.
     */
    private AccountWalletTypeAdapter typeAdapter;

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
        // No ORDER BY is given, so rows come back in the order the database returns them. No
        // empty-list view is toggled here.
        final List<AccountWalletType> tags = LitePal.where("enable = ?", "1").find(AccountWalletType.class);
        typeAdapter.setData(tags);
    }

    @Override
    public void initData() {
        applyThemeColors();
        // typeAdapter must be created before refreshData() runs below, because it reads it.
        typeAdapter = new AccountWalletTypeAdapter(this, null);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(typeAdapter);
        refreshData();
    }

    @Override
    public int getLayoutId() {
        boolean isNight = SpUtil.getBoolean("sp_key_of_is_night_mode", false);
        UiUtil.setLightStatusBar(this,!isNight);
        // This layout is also used by ChooseWalletActivity.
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
                ChooseWalletTypeActivity.this.closeAct();
            }

            @Override
            public void onRightClick(ImageView iv, MarkView mv, TextView tv) {

            }
        });
        typeAdapter.setOnItemClickListener(new me.zhouzhuo810.magpiex.ui.adapter.BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // Taps are ignored when the adapter has no list or the position is outside it.
                final List<AccountWalletType> walletTypeList = typeAdapter.getData();
                if (walletTypeList != null) {
                    if ((position >= 0 && position < walletTypeList.size())) {
                        AccountWalletType walletType = walletTypeList.get(position);
                        Intent intent = new Intent();
                        // Each key must match what AddWalletActivity.onActivityResult reads;
                        // typeId is read there with getLongExtra and typeCode with getIntExtra.
                        intent.putExtra("typeId", walletType.getId());
                        intent.putExtra("typeCode", walletType.getType());
                        intent.putExtra("typeName", walletType.getTypeName());
                        intent.putExtra("iconColor", walletType.getIconColor());
                        intent.putExtra("iconName", walletType.getIconName());
                        // The result is set before closeAct so the caller receives it.
                        ChooseWalletTypeActivity.this.setResult(RESULT_OK, intent );
                        ChooseWalletTypeActivity.this.closeAct();
                    }
                }

            }
        });
    }

    @Override
    public boolean isSwipeBackEnabled() {
        // Swipe-to-go-back is turned off; leaving is done through the title-bar icon or by picking
        // a type.
        return false;
    }
}
