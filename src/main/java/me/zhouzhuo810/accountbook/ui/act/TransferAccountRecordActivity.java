/*
 * Shows the transfer records of one calendar year as a list grouped by month, and lets the user
 * change the year and delete records. initViews binds the views, and initData applies the theme,
 * creates the adapter, sets selectedYear to the current year and loads the list. initEvent
 * attaches a listener to that adapter, so it needs initData to have run first. Every year change,
 * whether from pull-down, pull-up or the year picker, updates selectedYear and then calls
 * refreshData, which queries LitePal and marks month headers. A confirmed delete removes the row,
 * rebuilds every wallet's stored transfer totals from the remaining transfers, and reloads the
 * list.
 */
package me.zhouzhuo810.accountbook.ui.act;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.classics.ClassicsAbstract;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.yanzhenjie.andserver.util.CollectionUtils;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import me.zhouzhuo810.accountbook.R;
import me.zhouzhuo810.accountbook.util.DateRangeUtils;
import me.zhouzhuo810.accountbook.util.StatusBarHelper;
import me.zhouzhuo810.accountbook.adapter.TransferRecordAdapter;
import me.zhouzhuo810.accountbook.data.db.model.AccountTransfer;
import me.zhouzhuo810.accountbook.data.db.model.AccountWallet;
import me.zhouzhuo810.magpiex.ui.widget.MarkView;
import me.zhouzhuo810.magpiex.ui.widget.TitleBar;
import me.zhouzhuo810.magpiex.utils.CollectionUtil;
import me.zhouzhuo810.magpiex.utils.ToastUtil;
import me.zhouzhuo810.magpiex.utils.DateUtil;
import me.zhouzhuo810.magpiex.utils.DimenUtil;
import me.zhouzhuo810.magpiex.utils.KeyboardUtil;
import me.zhouzhuo810.magpiex.utils.UiUtil;
import me.zhouzhuo810.magpiex.utils.SpUtil;

import org.litepal.LitePal;

public class TransferAccountRecordActivity extends me.zhouzhuo810.magpiex.ui.act.BaseActivity {

    private TitleBar titleBar;


    private SmartRefreshLayout refreshLayout;
    private ClassicsHeader refreshHeader;
    private SwipeRecyclerView recyclerView;
    private ClassicsFooter refreshFooter;
    private LinearLayout emptyView;
    private TransferRecordAdapter adapter;
    private com.bigkoo.pickerview.view.TimePickerView yearPicker;
    /**
     * Year whose records are listed; refreshData reads it, and the pull gestures move it by one
     * with no bound, unlike the picker's fixed range.
     */
    private int selectedYear;
    /**
     * Date last chosen in the picker, used to preset the wheel each time it opens; it is set to
     * the current time when the picker is first built.
     */
    private long selectedTimeMillis;

    private void initViews() {
        titleBar = findViewById(R.id.title_bar);

        RelativeLayout rlContent = findViewById(R.id.rl_content);

        refreshLayout = findViewById(R.id.refresh);
        refreshHeader = findViewById(R.id.refresh_header);
        recyclerView = findViewById(R.id.rv);
        refreshFooter = findViewById(R.id.refresh_footer);
        emptyView = findViewById(R.id.ll_no_data);
    }


    /**
     * Builds the year-only picker on the first call and reuses it afterwards; every call hides the
     * keyboard, moves the wheel back to selectedTimeMillis and shows it.
     */
    private void showYearPicker() {
        if (yearPicker == null) {
            Calendar selectedDate = Calendar.getInstance();
            selectedTimeMillis = selectedDate.getTimeInMillis();

            Calendar startDate = Calendar.getInstance();
            // Earliest selectable date; with only the year wheel shown, 2012 is the first year
            // offered.
            startDate.set(2012, Calendar.FEBRUARY, 1);
            Calendar endDate = Calendar.getInstance();
            // Latest selectable date is three years after now, so a current year Y offers years up
            // to Y+3.
            endDate.add(Calendar.YEAR, 3);

            com.bigkoo.pickerview.builder.TimePickerBuilder pickerBuilder = new com.bigkoo.pickerview.builder.TimePickerBuilder(this, new OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {
                    // A picked date sets both the stored time and selectedYear before reloading,
                    // because refreshData() reads selectedYear.
                    selectedTimeMillis = date.getTime();
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    selectedYear = calendar.get(Calendar.YEAR);
                    titleBar.getTvRight().setText(DateUtil.formatDate(selectedTimeMillis, "yyyy"));
                    refreshData();
                }
            });
            // The custom layout supplies its own title and buttons; OK calls returnData, which
            // hands the wheel's date to onTimeSelect above, and only then dismisses.
            pickerBuilder.setLayoutRes(R.layout.layout_add_hint, new com.bigkoo.pickerview.listener.CustomListener() {
                @Override
                public void customLayout(View v) {
                    UiUtil.scaleView(v);
                    TextView tvTitle = v.findViewById(R.id.tv_title);
                    tvTitle.setText("选择转账年份");
                    //取消按钮
                    TextView tvCancel = v.findViewById(R.id.tv_cancel);
                    tvCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            yearPicker.dismiss();
                        }
                    });
                    //确定按钮
                    TextView tvOk = v.findViewById(R.id.tv_ok);
                    tvOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            yearPicker.returnData();
                            yearPicker.dismiss();
                        }
                    });
                }
            });
            // Flags follow the order year, month, day, hour, minute, second, so only the year
            // wheel is shown.
            pickerBuilder.setType(new boolean[]{true, false, false, false, false, false});
            pickerBuilder.setContentTextSize(18);
            pickerBuilder.setTitleSize(20);
            pickerBuilder.setTitleText("Title");
            pickerBuilder.setOutSideCancelable(true);

            pickerBuilder.isCyclic(false);

            pickerBuilder.setTitleColor(0xff000000);
            int color = getResources().getColor(R.color.colorAccent);
            pickerBuilder.setDividerColor(color);
            pickerBuilder.setTextColorCenter(color);
            pickerBuilder.setTextColorOut(getResources().getColor(R.color.colorBlack60));
            pickerBuilder.setSubmitColor(Color.BLUE);
            pickerBuilder.setCancelColor(Color.BLUE);
            pickerBuilder.setTitleBgColor(0xff666666);
            pickerBuilder.setBgColor(Color.WHITE);
            pickerBuilder.setDate(selectedDate);
            pickerBuilder.setRangDate(startDate, endDate);
            pickerBuilder.setLabel("年", "月", "日", "时", "分", "秒");
            pickerBuilder.isCenterLabel(false);
            pickerBuilder.isDialog(false);
            yearPicker = pickerBuilder.build();
        }
        KeyboardUtil.hideSoftInput(this);
        // Runs on every show, so the picker reopens at the last picked date rather than wherever
        // the wheel was left when it was cancelled.
        Calendar nowCalendar = Calendar.getInstance();
        nowCalendar.setTimeInMillis(selectedTimeMillis);
        yearPicker.setDate(nowCalendar);
        yearPicker.show();
    }

    /**
     * Called from pull-down refresh; %04d pads the title to four digits, so year 999 would show as
     * 0999.
     */
    private void previousYear() {
        selectedYear -= 1;
        titleBar.getTvRight().setText(String.format("%04d", selectedYear));
        refreshData();
    }

    private void nextYear() {
        selectedYear += 1;
        titleBar.getTvRight().setText(String.format("%04d", selectedYear));
        refreshData();
    }



    /**
     * Asks for confirmation first; LitePal.delete returns the number of rows removed, and the
     * follow-up work runs only when at least one was, so an id that no longer exists changes
     * nothing and shows no toast.
     */
    private void deleteRecord(final long id) {
        showTwoBtnDialog("删除转账记录", "确定删除么？", new me.zhouzhuo810.magpiex.ui.widget.dialog.ConfirmDialog.ConfirmCallback() {
            @Override
            public void onCancel(TextView tv) {

            }

            @Override
            public void onConfirm(TextView tv) {
                int result = LitePal.delete(AccountTransfer.class, id);
                if (result > 0) {
                    // Wallet totals are stored aggregates of the transfer table, so they are
                    // rebuilt after the row is gone and before the list reloads.
                    updateWalletTotals();
                    ToastUtil.showToast("删除成功~");
                    refreshData();
                }
            }
        });
    }

    /**
     * Rebuilds each wallet's transferOut, transferIn and transferFee from all stored transfers of
     * every year, then saves the wallet; fees count only against the sending wallet. Example: a
     * wallet that sent 100 with fee 2 and 50 with fee 0, and received 30, ends with transferOut
     * 150, transferFee 2 and transferIn 30. With no wallets the method returns at once, and a
     * wallet with no transfers gets all three set to 0.
     */
    private void updateWalletTotals() {
        List<AccountWallet> list = LitePal.findAll(AccountWallet.class);
        if (CollectionUtil.isEmpty(list)) {
            return;
        }
        for (AccountWallet accountWallet : list) {
            // Ids are bound as strings because LitePal's where arguments are String values.
            List<AccountTransfer> outList = LitePal.where("fromWalletId=?", accountWallet.getId() + "").find(AccountTransfer.class);
            List<AccountTransfer> inList = LitePal.where("toWalletId=?", accountWallet.getId() + "").find(AccountTransfer.class);
            Float transferOutTotal = 0f;
            if (!CollectionUtil.isEmpty(outList)) {
                for (AccountTransfer accountTransfer : outList) {
                    transferOutTotal += accountTransfer.getMoney();
                }
            }
            Float fee = 0f;
            if (!CollectionUtil.isEmpty(outList)) {
                for (AccountTransfer accountTransfer : outList) {
                    fee += accountTransfer.getFee();
                }
            }
            Float transferInTotal = 0f;
            if (!CollectionUtil.isEmpty(inList)) {
                for (AccountTransfer accountTransfer : inList) {
                    transferInTotal += accountTransfer.getMoney();
                }
            }
            accountWallet.setTransferOut(transferOutTotal);
            accountWallet.setTransferIn(transferInTotal);
            accountWallet.setTransferFee(fee);
            accountWallet.save();
        }
    }

    private void applyNightTheme() {
        StatusBarHelper.setStatusBarMode(this, false);
        findViewById(R.id.ll_root).setBackgroundResource(R.color.colorPrimaryNight);
        findViewById(R.id.rl_content).setBackgroundResource(R.color.colorBgNight);
    }


    /**
     * Night mode takes priority over the custom theme colour stored in preferences; otherwise the
     * root takes that colour, falling back to colorPrimary when none is stored.
     */
    private void applyTheme() {
        int color = SpUtil.getInt("sp_key_of_note_custom_theme_color", UiUtil.getColor(R.color.colorPrimary));
        boolean isNight = SpUtil.getBoolean("sp_key_of_is_night_mode", false);
        if (isNight) {
            applyNightTheme();
        } else {
            StatusBarHelper.setStatusBarMode(this, false);
            findViewById(R.id.ll_root).setBackgroundColor(color);
            findViewById(R.id.rl_content).setBackgroundResource(R.color.colorBg);
        }
    }


    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }

    /**
     * Loads transfers whose targetTime lies between the first and last instant of selectedYear,
     * both ends included by BETWEEN, newest first, then flags the first record of each month so
     * the adapter can draw month headers.
     */
    @Override
    public void refreshData(String... args) {
        super.refreshData(args);
        long startTime = DateRangeUtils.getStartOfYear(selectedYear);
        long endTime = DateRangeUtils.getEndOfYear(selectedYear);
        List<AccountTransfer> list = (LitePal.where("targetTime between ? and ?", startTime + "", endTime + "")
                .order("targetTime desc")
                .find(AccountTransfer.class));


        if (!CollectionUtils.isEmpty(list)) {
            Calendar calendar = Calendar.getInstance();

            // The newest record always opens a group; the loop below starts from it again, but its
            // month equals lastMonth, so it is not flagged twice.
            AccountTransfer firstItem = list.get(0);
            calendar.setTimeInMillis(firstItem.getTargetTime());
            firstItem.setFirstOfMonth(true);
            // Calendar months are 0-based, hence the +1 when storing the label.
            int lastMonth = calendar.get(Calendar.MONTH);
            firstItem.setMonth((lastMonth + 1) + "");
            for (AccountTransfer item : list) {
                calendar.setTimeInMillis(item.getTargetTime());
                int month = calendar.get(Calendar.MONTH);
                // Because the list is sorted newest first, each month forms one run; only the
                // record where the month changes gets a header. Example: records in December,
                // December and November get headers "12" on the first and "11" on the third, with
                // the middle one unflagged.
                if (lastMonth != month) {
                    item.setFirstOfMonth(true);
                    item.setMonth((month + 1) + "");
                }
                lastMonth = month;
            }
        }

        // An empty result still replaces the adapter data, clearing the previous year's rows, and
        // the empty view is shown in their place.
        adapter.setData(list);
        emptyView.setVisibility(CollectionUtil.isEmpty(list) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void initData() {
        applyTheme();
        ((TextView) refreshFooter.findViewById(ClassicsAbstract.ID_TEXT_TITLE)).setTextSize(TypedValue.COMPLEX_UNIT_PX, UiUtil.scaleValue(36));
        ((TextView) refreshHeader.findViewById(ClassicsAbstract.ID_TEXT_TITLE)).setTextSize(TypedValue.COMPLEX_UNIT_PX, UiUtil.scaleValue(36));
        ((TextView) refreshHeader.findViewById(ClassicsHeader.ID_TEXT_UPDATE)).setTextSize(TypedValue.COMPLEX_UNIT_PX, UiUtil.scaleValue(30));
        // Together with the text sizes above, the header and footer icons are scaled; the scaled
        // pixels pass through pxToDp because setDrawableSize takes a dp value.
        refreshHeader.setDrawableSize(DimenUtil.pxToDp(UiUtil.scaleValue(45)));
        refreshFooter.setDrawableSize(DimenUtil.pxToDp(UiUtil.scaleValue(45)));

        // The adapter must exist before refreshData() runs.
        adapter = new TransferRecordAdapter(this, null);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        titleBar.getTvRight().setText(DateUtil.formatDate(System.currentTimeMillis(), "yyyy"));
        // selectedYear is set before the first refreshData() because that query depends on it.
        selectedYear = DateUtil.getCurrentYear();

        refreshData();
    }

    @Override
    public int getLayoutId() {
        // Sets the light status bar style as a side effect before the layout id is returned,
        // turning it on only when night mode is not stored.
        UiUtil.setLightStatusBar(this, !SpUtil.getBoolean("sp_key_of_is_night_mode", false));
        return R.layout.activity_transfer_account_record;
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

            // The right title text shows the year, and tapping it opens the picker.
            @Override
            public void onRightClick(ImageView iv, MarkView mv, TextView tv) {
                showYearPicker();
            }
        });

        // Pull-down shows the previous year; the query runs synchronously inside previousYear, so
        // the refresh animation is finished at once with no delay.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
                previousYear();
                TransferAccountRecordActivity.this.refreshLayout.finishRefresh(0);
            }
        });

        // Pull-up shows the next year in the same way.
        refreshLayout.setOnLoadMoreListener(new com.scwang.smart.refresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
                nextYear();
                TransferAccountRecordActivity.this.refreshLayout.finishLoadMore(0);
            }
        });

        adapter.setOnItemLongClickListener(new me.zhouzhuo810.magpiex.ui.adapter.BaseRecyclerAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(View itemView, final int position) {
                // The menu has a single entry, so index 0 is delete.
                showListDialog(new String[]{"删除"}, true, new me.zhouzhuo810.magpiex.ui.widget.dialog.ListDialog.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int position1, String text) {
                        if (position1 == 0) {
                            List<AccountTransfer> list = adapter.getData();
                            // The position was captured at the long press and is checked again
                            // against the current list, in case the data changed before the entry
                            // was picked.
                            if (list != null && position >= 0 && position < list.size()) {
                                AccountTransfer item = list.get(position);
                                deleteRecord(item.getId());
                            }
                        }
                    }
                });
                // Returning true reports the long press as handled.
                return true;
            }
        });
    }
}
