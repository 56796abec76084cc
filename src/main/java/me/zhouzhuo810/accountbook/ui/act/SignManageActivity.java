/*
 * Lists the tags (AccountSign rows) of one type, read from LitePal by typeId, and lets the user
 * add, rename, delete, enable or disable and drag-reorder them. The adapter's data list is the one
 * in-memory copy, and every dialog callback, drag swap and save reads or changes it in place. A
 * drag only swaps entries in memory, and the new order is written as 1-based sortIndex values once
 * the touch goes idle. initEvent uses adapter, which only initData assigns, so initData must
 * already have run.
 */
package me.zhouzhuo810.accountbook.ui.act;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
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
import me.zhouzhuo810.accountbook.data.db.model.AccountSign;
import me.zhouzhuo810.accountbook.ui.widget.FixLinearLayoutManager;
import me.zhouzhuo810.accountbook.adapter.SignManageAdapter;
import me.zhouzhuo810.magpiex.ui.act.BaseActivity;
import me.zhouzhuo810.magpiex.ui.adapter.BaseRecyclerAdapter;
import me.zhouzhuo810.magpiex.ui.widget.MarkView;
import me.zhouzhuo810.magpiex.ui.widget.TitleBar;
import me.zhouzhuo810.magpiex.ui.widget.dialog.ConfirmDialog;
import me.zhouzhuo810.magpiex.ui.widget.dialog.InputDialog;
import me.zhouzhuo810.magpiex.ui.widget.dialog.ListDialog;
import me.zhouzhuo810.magpiex.utils.SpUtil;
import me.zhouzhuo810.magpiex.utils.ToastUtil;
import me.zhouzhuo810.magpiex.utils.UiUtil;

import org.litepal.LitePal;

public class SignManageActivity extends BaseActivity {

    private TitleBar titleBar;
    private SwipeRecyclerView recyclerView;
    private TextView addButton;

    /**
     * Owning type from the launching intent, or 0 when the extra is missing; it filters the query
     * and is stored on new tags.
     */
    private long typeId;
    /**
     * Created in initData with no data; refreshData later fills it with the query result.
     */
    private SignManageAdapter adapter;

    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    public int getLayoutId() {
        // Status-bar icons are dark only in day mode, because setLightStatusBar gets the negated
        // night flag.
        boolean isNightMode = SpUtil.getBoolean("sp_key_of_is_night_mode", false);
        UiUtil.setLightStatusBar(this, !isNightMode);
        return R.layout.activity_sign_manage;
    }

    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        initViews();
    }

    private void initViews() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        recyclerView = (SwipeRecyclerView) findViewById(R.id.rv);
        addButton = (TextView) findViewById(R.id.tv_add);
    }

    @Override
    public void initEvent() {
        titleBar.setOnTitleClickListener(new TitleBar.OnTitleClickListener() {
            @Override
            public void onTitleClick(TextView tvTitle) {

            }

            @Override
            public void onLeftClick(ImageView ivLeft, MarkView ivLeftPoint, TextView tvLeft) {
                // Returns RESULT_OK with no data, the same as onBackPressed, so the caller can
                // tell the screen closed normally.
                setResult(RESULT_OK, null);
                closeAct();
            }

            @Override
            public void onRightClick(ImageView ivRight, MarkView ivRightPoint, TextView tvRight) {

            }
        });
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, final int position) {
                showListDialog(new String[] {"重命名", "删除"}, true, new ListDialog.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(final int index, String item) {
                        if (index == 0) {
                            // Stays null when position no longer fits the list, and the rename
                            // dialog then gets null as its initial text.
                            String oldName = null;
                            List<AccountSign> datas = adapter.getData();
                            if (datas != null && position >= 0 && position < datas.size()) {
                                oldName = datas.get(position).getWords();
                            }
                            showInputDialog("重命名", oldName, "请输入新名称", true, new InputDialog.InputCallback() {
                                @Override
                                public void onConfirm(String content) {
                                    // Only a zero-length name is refused; a name made only of
                                    // spaces has non-zero length and is accepted.
                                    if (content.length() == 0) {
                                        ToastUtil.showToast("标签名称不能为空~");
                                    } else {
                                        List<AccountSign> datas = adapter.getData();
                                        if (datas != null && position >= 0 && position < datas.size()) {
                                            AccountSign item = datas.get(position);
                                            item.setWords(content);
                                            // The list row is redrawn only when save() reports
                                            // success.
                                            item.setModifyTime(System.currentTimeMillis());
                                            if (item.save()) {
                                                ToastUtil.showToast("修改成功~");
                                                adapter.notifyItemChanged(position);
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onCancel(String content) {

                                }
                            });
                        } else if (index == 1) {
                            showTwoBtnDialog("删除标签", "确定删除么?", new ConfirmDialog.ConfirmCallback() {
                                @Override
                                public void onCancel(TextView textView) {

                                }

                                @Override
                                public void onConfirm(TextView textView) {
                                    List<AccountSign> datas = adapter.getData();
                                    if (datas != null && position >= 0 && position < datas.size()) {
                                        // The row leaves the list only when LitePal reports at
                                        // least one deleted row, so the list and the table stay in
                                        // step.
                                        if (LitePal.delete(AccountSign.class, datas.get(position).getId()) > 0) {
                                            ToastUtil.showToast("删除成功~");
                                            datas.remove(position);
                                            adapter.notifyItemRemoved(position);
                                        }
                                    }
                                }
                            });
                        }
                    }
                });
            }
        });
        recyclerView.setOnItemMoveListener(new OnItemMoveListener() {
            @Override
            public boolean onItemMove(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
                // Rejects moves across view types; returning false leaves both items where they
                // are.
                if (source.getItemViewType() != target.getItemViewType()) {
                    return false;
                }

                int fromPosition = source.getAdapterPosition();
                int toPosition = target.getAdapterPosition();

                // Changes only the in-memory order; the database is updated when the drag ends and
                // the state turns idle.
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
                    // A failure while saving is printed and swallowed, so some rows may keep their
                    // old sortIndex; the touch callback itself does not throw.
                    try {
                        saveSortIndexes();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // 拖拽或者滑动结束了，手指松开。
                }
            }
        });
        adapter.setSignItemCallback(new SignManageAdapter.SignItemCallback() {
            @Override
            public void onStartDrag(BaseRecyclerAdapter.ViewHolder viewHolder) {
                // Passes the holder from the adapter's drag trigger to SwipeRecyclerView, which
                // runs the drag.
                recyclerView.startDrag(viewHolder);
            }

            @Override
            public void onToggleEnable(AccountSign sign, int position) {
                // Flips the flag and saves, ignoring the save result; the row is redrawn either
                // way.
                sign.setEnable(!sign.isEnable());
                sign.save();
                adapter.notifyItemChanged(position);
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddSignDialog();
            }
        });
    }

    /**
     * Renumbers every tag by its list position, starting at 1, and writes each row even if its
     * index did not change. For example, if C is dragged to the top of [A, B, C], the saved order
     * is C=1, A=2, B=3.
     */
    private void saveSortIndexes() {
        List<AccountSign> data = adapter.getData();
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                AccountSign sign = data.get(i);
                sign.setSortIndex(i + 1);
                sign.save();
            }
        }
    }

    @Override
    public void initData() {
        applyTheme();
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        adapter = new SignManageAdapter(this, null);
        recyclerView.setLayoutManager(new FixLinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // typeId must be set before refreshData runs, because the query filters on it.
        typeId = getIntent().getLongExtra("typeId", 0L);
        String typeName = getIntent().getStringExtra("typeName");
        titleBar.getTvTitle().setText(typeName + "的标签");
        refreshData();
    }

    @Override
    public void refreshData(String... params) {
        super.refreshData(params);
        // Sorts by sortIndex, then puts newer tags first when sortIndex values are equal; typeId
        // is passed as a string query argument.
        List<AccountSign> list = LitePal
                .where("typeId=?", typeId + "")
                .order("sortIndex, createTime desc").find(AccountSign.class);
        adapter.setData(list);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK, null);
        closeAct();
    }

    private void showAddSignDialog() {
        showInputDialog("新增标签", null, "请输入新名称", true, new InputDialog.InputCallback() {
            @Override
            public void onConfirm(String word) {
                if (word.length() == 0) {
                    ToastUtil.showToast("标签名称不能为空~");
                } else {
                    AccountSign accountSign = new AccountSign();
                    accountSign.setCreateTime(System.currentTimeMillis());
                    accountSign.setEnable(true);
                    // Puts the new tag after the existing ones: with 3 tags it gets sortIndex 4,
                    // which matches the 1-based numbering from saveSortIndexes.
                    accountSign.setSortIndex(adapter.getItemCount() + 1);
                    accountSign.setWords(word);
                    accountSign.setTypeId(typeId);
                    if (accountSign.save()) {
                        ToastUtil.showToast("添加成功~");
                        // Reloads the whole list from the database instead of inserting into the
                        // adapter, so the new row appears in query order.
                        refreshData();
                    } else {
                        ToastUtil.showToast("添加失败，请重试~");
                    }
                }
            }

            @Override
            public void onCancel(String content) {

            }
        });
    }

    private void applyTheme() {
        // Falls back to colorPrimary when no custom theme colour has been stored.
        int primaryColor = SpUtil.getInt("sp_key_of_note_custom_theme_color", UiUtil.getColor(R.color.colorPrimary));
        boolean isNight = SpUtil.getBoolean("sp_key_of_is_night_mode", false);
        if (isNight) {
            applyNightTheme();
        } else {
            StatusBarHelper.setStatusBarMode(this, false);
            ((TextView) findViewById(R.id.tv_hint)).setTextColor(UiUtil.getColor(R.color.colorBlack60));
            findViewById(R.id.ll_root).setBackgroundColor(primaryColor);
            findViewById(R.id.ll_content).setBackgroundResource(R.color.colorBg);
            // mutate() gives this button its own drawable state, so recolouring it does not change
            // other views that share the same background resource.
            GradientDrawable gd = (GradientDrawable) addButton.getBackground().mutate();
            // Keeps the theme colour's RGB and sets alpha to 128, about half opacity; for example,
            // 0xFF3F51B5 becomes 0x803F51B5.
            gd.setColor(android.graphics.Color.argb(128, android.graphics.Color.red(primaryColor),
                    android.graphics.Color.green(primaryColor), android.graphics.Color.blue(primaryColor)));
        }
    }

    /**
     * Night mode uses fixed colour resources and ignores the custom theme colour.
     */
    private void applyNightTheme() {
        StatusBarHelper.setStatusBarMode(this, false);
        ((TextView) findViewById(R.id.tv_hint)).setTextColor(UiUtil.getColor(R.color.colorWhite60));
        findViewById(R.id.ll_root).setBackgroundResource(R.color.colorPrimaryNight);
        findViewById(R.id.ll_content).setBackgroundResource(R.color.colorBgNight);
        GradientDrawable gd = (GradientDrawable) addButton.getBackground().mutate();
        gd.setColor(UiUtil.getColor(R.color.colorPrimary50));
    }
}
