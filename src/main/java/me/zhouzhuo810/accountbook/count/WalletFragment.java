/*
 * Shows the user's wallets in a reorderable list under a running total, and lets the user add,
 * edit, delete, enable or disable wallets, transfer between them, and hide all amounts.
 * refreshData is the one path that loads wallets from storage into AccountWalletAdapter and
 * updates the total text and the empty-state hint. It runs after initData, after a successful
 * result from the add, edit or transfer screens, after a deletion, and on EventBus theme or wallet
 * events. Several handlers share the stored "sp_key_of_is_account_visibility" flag, which decides
 * whether the total is formatted or shown as "***". initEvent uses adapter, so initData must have
 * created it first.
 */
package me.zhouzhuo810.accountbook.count;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener;
import com.yanzhenjie.recyclerview.touch.OnItemStateChangedListener;

import me.zhouzhuo810.magpiex.ui.widget.dialog.ConfirmDialog;
import me.zhouzhuo810.magpiex.ui.widget.dialog.ListDialog;
import me.zhouzhuo810.magpiex.ui.fragment.BaseFragment;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.zhouzhuo810.accountbook.R;
import me.zhouzhuo810.accountbook.util.BackupUtils;
import me.zhouzhuo810.accountbook.util.MoneyFormatter;
import me.zhouzhuo810.accountbook.data.db.model.AccountDetail;
import me.zhouzhuo810.accountbook.data.db.model.AccountWallet;
import me.zhouzhuo810.accountbook.data.event.ChangeThemeEvent;
import me.zhouzhuo810.accountbook.data.event.WalletDataRefreshEvent;
import me.zhouzhuo810.accountbook.adapter.AccountWalletAdapter;
import me.zhouzhuo810.accountbook.ui.act.AddWalletActivity;
import me.zhouzhuo810.accountbook.ui.act.EditWalletActivity;
import me.zhouzhuo810.accountbook.ui.act.TransferAccountAddActivity;
import me.zhouzhuo810.accountbook.ui.widget.FixLinearLayoutManager;
import me.zhouzhuo810.magpiex.ui.adapter.BaseRecyclerAdapter;
import me.zhouzhuo810.magpiex.ui.widget.MarkView;
import me.zhouzhuo810.magpiex.ui.widget.TitleBar;
import me.zhouzhuo810.magpiex.utils.CollectionUtil;
import me.zhouzhuo810.magpiex.utils.RxHelper;
import me.zhouzhuo810.magpiex.utils.SpUtil;
import me.zhouzhuo810.magpiex.utils.ToastUtil;
import me.zhouzhuo810.magpiex.utils.UiUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.LitePal;

public class WalletFragment extends BaseFragment {


    /**
     * Views are looked up in bindViews, while adapter is only created in initData; code that runs
     * before initData must not touch adapter.
     */
    private TitleBar titleBar;
    private TextView totalText;
    private SwipeRecyclerView recyclerView;
    private TextView addButton;
    private AccountWalletAdapter adapter;


    private void applyThemeColor() {
        // A stored custom color wins over colorPrimary, but night mode ignores it and uses fixed
        // night resources.
        int themeColor = SpUtil.getInt("sp_key_of_note_custom_theme_color", UiUtil.getColor(R.color.colorPrimary));
        boolean isNight = SpUtil.getBoolean("sp_key_of_is_night_mode", false);
        if (isNight) {
            applyNightTheme();
        } else {
            titleBar.setBackgroundColor(themeColor);
            findView(R.id.ll_top).setBackgroundColor(themeColor);
            findView(R.id.ll_fgm_wallet_root).setBackgroundResource(R.color.colorBg);
            // mutate() gives this button its own drawable state, so recoloring it does not change
            // other views that share the same background resource.
            GradientDrawable shape = (GradientDrawable) addButton.getBackground().mutate();
            // Keeps the theme's RGB and sets alpha to 128 of 255, about half opacity. For example,
            // 0xFF3F51B5 becomes 0x803F51B5.
            int transColor = Color.argb(128, Color.red(themeColor), Color.green(themeColor), Color.blue(themeColor));
            shape.setColor(transColor);
        }
    }

    /**
     * Applies the same three backgrounds and button tint as the day branch, but uses fixed night
     * colors instead of the custom theme color.
     */
    private void applyNightTheme() {
        titleBar.setBackgroundResource(R.color.colorPrimaryNight);
        findView(R.id.ll_top).setBackgroundResource(R.color.colorPrimaryNight);
        findView(R.id.ll_fgm_wallet_root).setBackgroundResource(R.color.colorBgNight);
        GradientDrawable shape = (GradientDrawable) addButton.getBackground().mutate();
        shape.setColor(UiUtil.getColor(R.color.colorPrimary50));
    }

    @Override
    public int getLayoutId() {
        return R.layout.fgm_wallet;
    }

    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        bindViews();
        // The flag defaults to true, so a fresh install shows amounts and the "visible" eye icon.
        boolean isVisibility = SpUtil.getBoolean("sp_key_of_is_account_visibility", true);
        titleBar.getIvRight().setBackgroundResource(isVisibility ? R.drawable.ic_visibility_black_24dp :
                R.drawable.ic_visibility_off_black_24dp);
    }

    // Detaches all details that belonged to the given wallet
    private int resetDetailsWallet(long walletId) {
        // The caller ignores the returned row count. Detail rows keep their amounts and lose only
        // their wallet link, with walletId set to 0 and the cached name, icon and color cleared.
        ContentValues values = new ContentValues();
        values.put("walletId", 0);
        values.put("walletName", (String) null);
        values.put("walletIconName", (String) null);
        values.put("walletIconColor", (String) null);
        // LitePal takes condition arguments as strings, so the long id is concatenated with "".
        int i = LitePal.updateAll(AccountDetail.class, values, "walletId = ?", walletId + "");
        return i;
    }

    @Override
    public void initEvent() {
        titleBar.setOnTitleClickListener(new TitleBar.OnTitleClickListener() {
            @Override
            public void onTitleClick(TextView tv) {

            }

            @Override
            public void onLeftClick(ImageView iv, MarkView mv, TextView tv) {
                // Request code 69 marks the transfer screen, and onActivityResult refreshes on it.
                startActForResult(TransferAccountAddActivity.class, 69);
            }

            @Override
            public void onRightClick(ImageView iv, MarkView mv, TextView tv) {
                boolean isVisibility = SpUtil.getBoolean("sp_key_of_is_account_visibility", true);
                // The flag is inverted and saved first. The UI is then driven from the new value
                // !isVisibility. For example, when true is stored, false is written, the "off"
                // icon appears and the total becomes "***".
                SpUtil.putBoolean("sp_key_of_is_account_visibility", !isVisibility);
                titleBar.getIvRight().setBackgroundResource(!isVisibility ? R.drawable.ic_visibility_black_24dp :
                        R.drawable.ic_visibility_off_black_24dp);
                totalText.setText(!isVisibility ? MoneyFormatter.format(adapter.getTotalMoney()) : "***");
                adapter.reloadAccountVisibility();
            }
        });
        // throttleFirst passes the first click and drops any further clicks within one second, so
        // rapid taps open only one add screen. AutoDispose ends the subscription at ON_DESTROY.
        com.jakewharton.rxbinding2.view.RxView.clicks(addButton).throttleFirst(1, TimeUnit.SECONDS)
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object v) {
                        onAddClick(v);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
        addButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so it opens only the transfer screen and
                // the plain click path does not also fire.
                startActForResult(TransferAccountAddActivity.class, 69);
                return true;
            }
        });
        adapter.setOnItemLongClickListener(new BaseRecyclerAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(View v, int position) {
                // The first menu label names the action that will happen, based on the current
                // sort mode. Index 0 toggles sorting and index 1 asks for confirmation before
                // deleting.
                showListDialog(new String[]{adapter.isSortable() ? "关闭排序" : "启用排序", "删除"}, true, new ListDialog.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int position1, String value) {
                        if (position1 == 0) {
                            toggleSort();
                        } else if (position1 == 1) {
                            showTwoBtnDialog("删除账户", "确定删除么?",
                                    new ConfirmDialog.ConfirmCallback() {
                                        @Override
                                        public void onCancel(TextView tv) {

                                        }

                                        @Override
                                        public void onConfirm(TextView tv) {
                                            // position was captured at the long press, so the
                                            // bounds are checked again here before indexing.
                                            List<AccountWallet> datas = adapter.getData();
                                            if (datas != null) {
                                                if (position >= 0 && position < datas.size()) {
                                                    long id = datas.get(position).getId();
                                                    int effectRow = LitePal.delete(AccountWallet.class, id);
                                                    // Only a real database deletion detaches the
                                                    // wallet's details and removes the row from the list
                                                    // in memory. Removing it in place lets
                                                    // notifyItemRemoved animate the removal.
                                                    if (effectRow > 0) {
                                                        resetDetailsWallet(id);
                                                        ToastUtil.showToast("删除成功~");
                                                        datas.remove(position);
                                                        adapter.notifyItemRemoved(position);
                                                    }
                                                    // A full reload follows 300 ms later, whether or not
                                                    // the delete succeeded, so the total and the
                                                    // empty-state hint match storage again.
                                                    RxHelper.timer(300, TimeUnit.MILLISECONDS, new Consumer<Long>() {
                                                        @Override
                                                        public void accept(Long aLong) {
                                                            refreshData();
                                                        }
                                                    });
                                                }
                                            }
                                        }
                                    });
                        }
                    }
                });
                return true;
            }
        });
        recyclerView.setOnItemMoveListener(new OnItemMoveListener() {
            @Override
            public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
                // Rows of different view types refuse to swap. Returning false cancels that move
                // step.
                if (srcHolder.getItemViewType() != targetHolder.getItemViewType()) {
                    return false;
                }
                int fromPosition = srcHolder.getAdapterPosition();
                int toPosition = targetHolder.getAdapterPosition();
                // The swap changes only the list in memory. The new order is written when the drag
                // ends and the state returns to idle. For example, dragging row 2 past row 3 swaps
                // those two entries.
                Collections.swap(adapter.getData(), fromPosition, toPosition);
                adapter.notifyItemMoved(fromPosition, toPosition);
                return true;
            }

            @Override
            public void onItemDismiss(RecyclerView.ViewHolder srcHolder) {

            }
        });
        recyclerView.setOnItemStateChangedListener(new OnItemStateChangedListener() {
            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {

                } else if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {

                } else if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                    try {
                        saveSortIndexes();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                List<AccountWallet> datas = adapter.getData();
                if (datas != null) {
                    if (position >= 0 && position < datas.size()) {
                        AccountWallet wallet = datas.get(position);
                        Intent intent = new Intent(getActivity(), EditWalletActivity.class);
                        intent.putExtra("walletId", wallet.getId());
                        // Passes the wallet's database id under "walletId". Request code 52
                        // triggers a refresh when the edit screen returns OK.
                        startActWithIntentForResult(intent, 52);
                    }
                }
            }
        });
        adapter.setActionListener(new AccountWalletAdapter.AccountWalletListener() {
            @Override
            public void onStartDrag(BaseRecyclerAdapter.ViewHolder holder) {
                // The drag handle in the adapter starts the drag through SwipeRecyclerView's touch
                // helper.
                recyclerView.startDrag(holder);
            }

            @Override
            public void onWalletSwitch(AccountWallet data, int pos) {
                // The enable flag is flipped and saved straight away. Only that row is rebound,
                // and then the total text is recomputed, honouring the visibility flag.
                data.setEnable(!data.isEnable());
                data.save();
                adapter.notifyItemChanged(pos);
                boolean isVisibility = SpUtil.getBoolean("sp_key_of_is_account_visibility", true);
                totalText.setText(isVisibility ? MoneyFormatter.format(adapter.getTotalMoney()) : "***");
            }
        });
    }

    private void toggleSort() {
        adapter.setSortable(!adapter.isSortable());
        // Every row is rebound so that all of them reflect the new sort mode.
        adapter.notifyDataSetChanged();
        ToastUtil.showLongToast("排序已" + (adapter.isSortable() ? "开启" : "关闭"));
    }

    // Persists the current list order as 1-based sort indexes
    private void saveSortIndexes() {
        // Every wallet is saved on each call, one write per row. For example, with three wallets,
        // the top row gets 1 and the bottom row gets 3, matching their order on screen.
        List<AccountWallet> datas = adapter.getData();
        if (datas != null) {
            for (int i = 0; i < datas.size(); i++) {
                AccountWallet wallet = datas.get(i);
                wallet.setSortIndex(i + 1);
                wallet.save();
            }
        }
    }

    private void bindViews() {
        // Each cast must match the view type declared in fgm_wallet, or a ClassCastException is
        // thrown here.
        RelativeLayout root = (RelativeLayout) findView(R.id.ll_fgm_wallet_root);
        titleBar = (TitleBar) findView(R.id.title_bar);

        LinearLayout ll = (LinearLayout) findView(R.id.ll_top);
        totalText = (TextView) findView(R.id.tv_total);

        RelativeLayout rlContent = (RelativeLayout) findView(R.id.rl_content);
        recyclerView = (SwipeRecyclerView) findView(R.id.rv);

        LinearLayout textHint = (LinearLayout) findView(R.id.ll_no_data);
        addButton = (TextView) findView(R.id.tv_add);
    }

    @Override
    public void initData() {
        applyThemeColor();
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // The adapter starts with no data; the refresh below fills it.
        adapter = new AccountWalletAdapter(getContext(), null);
        recyclerView.setLayoutManager(new FixLinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        refreshData();
    }

    @Override
    public void refreshData(String... extras) {
        super.refreshData(extras);
        // The "1" is only a trigger and its value is ignored; the wallets are read in map.
        Observable.just("1").map(new Function<String, List<AccountWallet>>() {
            @Override
            public List<AccountWallet> apply(String str) {
                return BackupUtils.getWallets();
            }
        }).compose(RxHelper.ioToMain())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(new Consumer<List<AccountWallet>>() {
                    @Override
                    public void accept(List<AccountWallet> list) {
                        // The subscriber writes to views, so delivery must happen on the main
                        // thread. Errors reach the empty consumer below, which leaves the previous
                        // list on screen.
                        adapter.setData(list);
                        boolean isVisibility = SpUtil.getBoolean("sp_key_of_is_account_visibility", true);
                        totalText.setText(isVisibility ? MoneyFormatter.format(adapter.getTotalMoney()) : "***");
                        // The "no data" hint shows only when the loaded list is empty, and is
                        // hidden otherwise.
                        findView(R.id.ll_no_data).setVisibility(CollectionUtil.isEmpty(list) ? View.VISIBLE : View.GONE);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {

                    }
                });
    }

    private void onAddClick(Object v) {
        // Request code 68 marks the add screen for onActivityResult.
        startActForResult(AddWalletActivity.class, 68);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeThemeEvent(ChangeThemeEvent event) {
        // The colors are reapplied first, and then the list is reloaded so its rows are rebound
        // under the new theme.
        applyThemeColor();
        refreshData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWalletDataRefreshEvent(WalletDataRefreshEvent event) {
        refreshData();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The fragment receives the events above only between onStart and onStop. Events posted
        // while it is stopped are not delivered to it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three screens this fragment opens lead to the same reload. A cancelled result, or
        // any other request code, leaves the list unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 68) {
                refreshData();
            } else if (requestCode == 52) {
                refreshData();
            } else if (requestCode == 69) {
                refreshData();
            }
        }
    }
}
