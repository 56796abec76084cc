/*
 * Lists account types of one kind, chosen by two radio buttons that map to the isIn flag, and lets
 * the user open, rename, enable or disable, and reorder them. initData creates the adapter, checks
 * rb_out and loads the types ordered by sortIndex; initEvent attaches listeners to that adapter,
 * so it relies on initData having run. A tap opens SignManageActivity for the type, and a long
 * press offers rename. A drag swaps rows only in the adapter's list, and the new order is written
 * to the database as 1-based sortIndex values when the drag ends.
 */
package me.zhouzhuo810.accountbook.ui.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener;
import com.yanzhenjie.recyclerview.touch.OnItemStateChangedListener;

import java.util.Collections;
import java.util.List;

import me.zhouzhuo810.accountbook.R;
import me.zhouzhuo810.accountbook.util.StatusBarHelper;
import me.zhouzhuo810.accountbook.adapter.AccountTypeManageAdapter;
import me.zhouzhuo810.accountbook.data.db.model.AccountType;
import me.zhouzhuo810.accountbook.ui.widget.FixLinearLayoutManager;
import me.zhouzhuo810.magpiex.ui.act.BaseActivity;
import me.zhouzhuo810.magpiex.ui.adapter.BaseRecyclerAdapter;
import me.zhouzhuo810.magpiex.ui.widget.MarkView;
import me.zhouzhuo810.magpiex.ui.widget.TitleBar;
import me.zhouzhuo810.magpiex.ui.widget.dialog.InputDialog;
import me.zhouzhuo810.magpiex.ui.widget.dialog.ListDialog;
import me.zhouzhuo810.magpiex.utils.SpUtil;
import me.zhouzhuo810.magpiex.utils.ToastUtil;
import me.zhouzhuo810.magpiex.utils.UiUtil;

import org.litepal.LitePal;

public class TypeManageActivity extends BaseActivity {

    private TitleBar titleBar;
    private RadioGroup typeGroup;
    private RadioButton inRadioButton;
    private SwipeRecyclerView recyclerView;
    private AccountTypeManageAdapter adapter;


    private void applyNightTheme() {
        StatusBarHelper.setStatusBarMode(this, false);
        ((TextView) findViewById(R.id.tv_hint)).setTextColor(UiUtil.getColor(R.color.colorWhite60));
        findViewById(R.id.ll_root).setBackgroundResource(R.color.colorPrimaryNight);
        findViewById(R.id.ll_content).setBackgroundResource(R.color.colorBgNight);
    }

    /**
     * Night mode takes priority over the stored custom colour; the hint text colour is switched
     * along with the backgrounds.
     */
    private void applyTheme() {
        int color = SpUtil.getInt("sp_key_of_note_custom_theme_color", UiUtil.getColor(R.color.colorPrimary));
        boolean isNight = SpUtil.getBoolean("sp_key_of_is_night_mode", false);
        if (isNight) {
            applyNightTheme();
        } else {
            StatusBarHelper.setStatusBarMode(this, false);
            ((TextView) findViewById(R.id.tv_hint)).setTextColor(UiUtil.getColor(R.color.colorBlack60));
            findViewById(R.id.ll_root).setBackgroundColor(color);
            findViewById(R.id.ll_content).setBackgroundResource(R.color.colorBg);
        }
    }


    @Override
    public int getLayoutId() {
        // Sets the light status bar style as a side effect before the layout id is returned,
        // turning it on only when night mode is off.
        UiUtil.setLightStatusBar(this, !SpUtil.getBoolean("sp_key_of_is_night_mode", false));
        return R.layout.activity_type_manage;
    }

    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        initViews();
    }

    @Override
    public void initEvent() {
        titleBar.setOnTitleClickListener(new TitleBar.OnTitleClickListener() {
            @Override
            public void onTitleClick(TextView tv) {

            }

            @Override
            public void onLeftClick(ImageView iv, MarkView mv, TextView tv) {
                closeAct();
            }

            @Override
            public void onRightClick(ImageView iv, MarkView mv, TextView tv) {

            }
        });

        // Passes the tapped type's id and name as the extras typeId and typeName; a position
        // outside the current list is ignored.
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                List<AccountType> list = adapter.getData();
                if (list != null && position >= 0 && position < list.size()) {
                    Intent intent = new Intent(TypeManageActivity.this, SignManageActivity.class);
                    intent.putExtra("typeId", adapter.getData().get(position).getId());
                    intent.putExtra("typeName", adapter.getData().get(position).getTypeName());
                    startActWithIntent(intent);
                }
            }
        });

        adapter.setOnItemLongClickListener(new BaseRecyclerAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(View itemView, final int position) {
                showListDialog(new String[]{"重命名"}, true, new ListDialog.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int position1, String text) {
                        if (position1 == 0) {
                            String name = null;
                            List<AccountType> list = adapter.getData();
                            if (list != null && position >= 0 && position < list.size()) {
                                name = list.get(position).getTypeName();
                            }
                            // The dialog is prefilled with the current name, or with nothing if
                            // the position no longer matches the list.
                            showInputDialog("重命名", name, "请输入新名称", true, new InputDialog.InputCallback() {
                                @Override
                                public void onConfirm(String text) {
                                    // An empty name shows a toast, and nothing is saved.
                                    if (text.length() == 0) {
                                        ToastUtil.showToast("类型名称不能为空~");
                                        return;
                                    }
                                    // The list is read again on confirm, since the data may have
                                    // been reloaded while the dialog was open, for example by
                                    // switching the radio button.
                                    List<AccountType> list = adapter.getData();
                                    if (list != null && position >= 0 && position < list.size()) {
                                        AccountType item = list.get(position);
                                        item.setTypeName(text);
                                        item.setModifyTime(System.currentTimeMillis());
                                        // The row is redrawn only when LitePal reports that the
                                        // save succeeded.
                                        if (item.save()) {
                                            ToastUtil.showToast("修改成功~");
                                            adapter.notifyItemChanged(position);
                                        }
                                    }
                                }

                                @Override
                                public void onCancel(String text) {

                                }
                            });
                        }
                    }
                });
                return true;
            }
        });
        // Switching between the two radio buttons reloads the list for the other kind.
        typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                refreshData();
            }
        });

        recyclerView.setOnItemMoveListener(new OnItemMoveListener() {
            @Override
            public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
                // A row is never moved onto a row of another view type; returning false leaves
                // both in place.
                if (srcHolder.getItemViewType() != targetHolder.getItemViewType()) {
                    return false;
                }
                int fromPosition = srcHolder.getAdapterPosition();
                int toPosition = targetHolder.getAdapterPosition();
                // Only the in-memory list and the view change here; sortIndex is written once the
                // drag ends.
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
                // IDLE arrives when a drag or swipe is released, so the order is persisted then;
                // an exception while saving is only printed, and the reordered list stays on
                // screen.
                if (actionState != ItemTouchHelper.ACTION_STATE_DRAG) {
                    if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                        // swiping: nothing to do
                    } else if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                        try {
                            saveSortOrder();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            }

        });

        adapter.setActionListener(new AccountTypeManageAdapter.AccountTypeManageListener() {
            @Override
            public void onStartDrag(BaseRecyclerAdapter.ViewHolder holder) {
                // The adapter reports a drag start from a row, and the SwipeRecyclerView carries
                // out the drag.
                recyclerView.startDrag(holder);
            }

            @Override
            public void onItemSwitch(AccountType item, int position) {
                // Flips the enable flag, saves it at once and redraws that row.
                item.setEnable(!item.isEnable());
                item.save();
                adapter.notifyItemChanged(position);
            }
        });
    }

    /**
     * Writes each type's position in the current list, counting from 1, and saves every row.
     * Example: [A, B, C] dragged to [C, A, B] stores C=1, A=2, B=3. Only the types of the checked
     * kind are in the list, so the other kind keeps its indices.
     */
    private void saveSortOrder() {
        List<AccountType> typeList = adapter.getData();
        if (typeList != null) {
            for (int i = 0; i < typeList.size(); i++) {
                AccountType type = typeList.get(i);
                type.setSortIndex(i + 1);
                type.save();
            }
        }
    }

    private void initViews() {
        titleBar = findViewById(R.id.title_bar);

        typeGroup = findViewById(R.id.rg_type);
        RadioButton outRadioButton = findViewById(R.id.rb_out);
        inRadioButton = findViewById(R.id.rb_in);

        recyclerView = findViewById(R.id.rv);
    }

    @Override
    public void refreshData(String... args) {
        super.refreshData(args);

        // The checked button selects isIn "1" or "0"; types sort by sortIndex ascending, and types
        // with equal sortIndex show the newest first.
        List<AccountType> types = LitePal.where("isIn=?", inRadioButton.isChecked() ? "1" : "0")
                .order("sortIndex, createTime desc")
                .find(AccountType.class);
        adapter.setData(types);
    }

    @Override
    public void initData() {
        applyTheme();
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        adapter = new AccountTypeManageAdapter(this, null);
        recyclerView.setLayoutManager(new FixLinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        // rb_out is checked first, so the first load queries isIn "0".
        typeGroup.check(R.id.rb_out);

        refreshData();
    }
}
