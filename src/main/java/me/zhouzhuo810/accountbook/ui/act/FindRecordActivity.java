/*
 * Lists account records filtered by wallet, type, income-or-expense flag and an inclusive date
 * range, read through LitePal and sorted newest first. initData reads the starting filters from
 * intent extras, shows them in the filter bar, builds the adapter and runs the first query. The
 * filter fields are shared state. Each control (date picker, in/out list, type list, wallet
 * chooser result) overwrites its field and calls refreshData, which rebuilds the where clause from
 * all the fields. Tapping a row opens editing, and long-pressing offers deletion. Both reload the
 * list when they finish.
 */
package me.zhouzhuo810.accountbook.ui.act;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.scwang.smart.refresh.classics.ClassicsAbstract;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import me.zhouzhuo810.accountbook.R;
import me.zhouzhuo810.accountbook.util.AppWidgetHelper;
import me.zhouzhuo810.accountbook.util.DateRangeUtils;
import me.zhouzhuo810.accountbook.util.StatusBarHelper;
import me.zhouzhuo810.accountbook.data.db.model.AccountDetail;
import me.zhouzhuo810.accountbook.data.db.model.AccountType;
import me.zhouzhuo810.accountbook.adapter.DetailAdapter;
import me.zhouzhuo810.magpiex.ui.act.BaseActivity;
import me.zhouzhuo810.magpiex.ui.adapter.BaseRecyclerAdapter;
import me.zhouzhuo810.magpiex.ui.widget.MarkView;
import me.zhouzhuo810.magpiex.ui.widget.TitleBar;
import me.zhouzhuo810.magpiex.ui.widget.dialog.ConfirmDialog;
import me.zhouzhuo810.magpiex.ui.widget.dialog.ListDialog;
import me.zhouzhuo810.magpiex.utils.CollectionUtil;
import me.zhouzhuo810.magpiex.utils.DimenUtil;
import me.zhouzhuo810.magpiex.utils.SpUtil;
import me.zhouzhuo810.magpiex.utils.ToastUtil;
import me.zhouzhuo810.magpiex.utils.UiUtil;

import org.litepal.FluentQuery;
import org.litepal.LitePal;

/**
 * 查找流水
 */
public class FindRecordActivity extends BaseActivity {

    private TitleBar titleBar;
    private TextView startTimeView;
    private TextView endTimeView;
    private TextView typeView;
    private TextView inOutTypeView;
    private TextView walletView;
    private ClassicsHeader refreshHeader;
    private SwipeRecyclerView recyclerView;
    /**
     * Created in initData with no rows. initEvent registers its click listeners, so it relies on
     * initData having run first.
     */
    private DetailAdapter adapter;
    private SmartRefreshLayout refreshLayout;

    /**
     * refreshData adds a "typeId = ?" condition only when this is non-zero. Once showTypePicker
     * stores a real id, nothing here sets it back to 0.
     */
    private long typeId;        //传值过来的类型id 0表示所有类型
    private String typeName;        //传值过来的账户类型名

    private long walletId;        //传值过来的钱包id 0是所有
    private String walletName;  //传值过来的钱包名

    /**
     * Millisecond timestamps passed to SQL "between", which includes both ends. Both are replaced
     * by the picker's date.getTime() when the user picks a date.
     */
    private long startTime;  //传值过来的开始时间
    private long endTime;    //传值过来的截至时间
    /**
     * refreshData maps 0 to isIn "1" and any other value to isIn "0". showInOutTypePicker stores
     * the list position directly, which is 0 or 1.
     */
    private int inOutType;  //0收入，1支出
    /**
     * Kept as a field so the custom layout's cancel and OK buttons, created before build returns,
     * can reach the picker once it is shown.
     */
    private TimePickerView timePicker;

    @Override
    public int getLayoutId() {
        // Reads the same night-mode preference key as applyThemeColors. A light status bar is
        // requested only outside night mode.
        UiUtil.setLightStatusBar(this, !SpUtil.getBoolean("sp_key_of_is_night_mode", false));
        return R.layout.activity_find_record;
    }

    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        titleBar = findViewById(R.id.title_bar);
        startTimeView = findViewById(R.id.tv_start_time);
        endTimeView = findViewById(R.id.tv_end_time);
        typeView = findViewById(R.id.tv_type);
        inOutTypeView = findViewById(R.id.tv_in_out_type);
        walletView = findViewById(R.id.tv_all_wallet);
        refreshHeader = findViewById(R.id.refresh_header);
        LinearLayout filterView = findViewById(R.id.ll_filter);
        recyclerView = findViewById(R.id.rv);
        refreshLayout = findViewById(R.id.refresh);
        // The refresh header's title and last-update texts are sized in raw pixels scaled by
        // UiUtil, so they follow the same scaling as the rest of the layout.
        TextView headerTitleView = refreshHeader.findViewById(ClassicsAbstract.ID_TEXT_TITLE);
        headerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiUtil.scaleValue(36));
        TextView headerRecentView = refreshHeader.findViewById(ClassicsHeader.ID_TEXT_UPDATE);
        headerRecentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiUtil.scaleValue(30));
        // The icon size is scaled in pixels and then converted to dp before it is passed to the
        // header.
        refreshHeader.setDrawableSize(DimenUtil.pxToDp(UiUtil.scaleValue(45)));
    }

    @Override
    public void initData() {
        // Colors are applied before the extras are read. The following line casts the item
        // animator to SimpleItemAnimator and turns off change animations, so changed rows are not
        // cross-faded.
        applyThemeColors();
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        // Every missing extra defaults to 0. For example, with no startTime and no endTime the
        // query becomes "between 0 and 0" and matches only records whose targetTime is exactly 0.
        typeId = getIntent().getLongExtra("typeId", 0);
        typeName = getIntent().getStringExtra("typeName");
        walletId = getIntent().getLongExtra("walletId", 0);
        walletName = getIntent().getStringExtra("walletName");
        startTime = getIntent().getLongExtra("startTime", 0);
        endTime = getIntent().getLongExtra("endTime", 0);
        inOutType = getIntent().getIntExtra("inOutType", 0);

        //起始时间
        startTimeView.setText(DateRangeUtils.formatDate(startTime));
        //截至时间
        endTimeView.setText(DateRangeUtils.formatDate(endTime));
        //类型
        typeView.setText(this.typeId == 0 ? "全部类型" : this.typeName);
        //钱包
        walletView.setText(this.walletId == 0 ? "全部账户" : this.walletName);
        //收支类型
        switch (inOutType) {
            // Only 0 and 1 set a label. Any other value leaves the view's layout text, while
            // refreshData still treats it as expense.
            case 0:
                inOutTypeView.setText("收入");
                break;
            case 1:
                inOutTypeView.setText("支出");
                break;
        }

        // Created with null data. The refreshData call below fills it and toggles the empty view.
        adapter = new DetailAdapter(this, null);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        refreshData();
    }

    /**
     * 根据设置是否需要主题颜色
     */
    private void applyThemeColors() {
        // The custom theme color defaults to colorPrimary and is used only for the root background
        // in the day branch.
        int color = SpUtil.getInt("sp_key_of_note_custom_theme_color", UiUtil.getColor(R.color.colorPrimary));
        boolean isNight = SpUtil.getBoolean("sp_key_of_is_night_mode", false);
        if (isNight) {
            applyNightTheme();
        } else {
            // Both this branch and applyNightTheme pass false here. Only the view colors differ
            // between day and night.
            StatusBarHelper.setStatusBarMode(this, false);

            // Re-finds views by id instead of using the fields, so these ids must stay in step
            // with the ones looked up in initView and applyNightTheme.
            findViewById(R.id.ll_root).setBackgroundColor(color);
            findViewById(R.id.ll_content).setBackgroundResource(R.color.colorBg);
            findViewById(R.id.ll_filter).setBackgroundResource(R.color.colorWhite);
            TextView tvStartTime = findViewById(R.id.tv_start_time);
            TextView tvEndTime = findViewById(R.id.tv_end_time);
            TextView tvInOutType = findViewById(R.id.tv_in_out_type);
            TextView tvType = findViewById(R.id.tv_type);
            TextView tvAllWallet = findViewById(R.id.tv_all_wallet);
            TextView tvLine1 = findViewById(R.id.tv_line_1);
            View line3 = findViewById(R.id.tv_line_3);
            View line4 = findViewById(R.id.tv_line_4);
            int colorThree = UiUtil.getColor(R.color.colorThree);
            tvStartTime.setTextColor(colorThree);
            tvEndTime.setTextColor(colorThree);
            tvAllWallet.setTextColor(colorThree);
            tvInOutType.setTextColor(colorThree);
            tvType.setTextColor(colorThree);
            tvLine1.setTextColor(colorThree);
            int colorLine = UiUtil.getColor(R.color.colorLine);
            line3.setBackgroundColor(colorLine);
            line4.setBackgroundColor(colorLine);
        }
    }

    /**
     * Mirrors the day branch of applyThemeColors view for view, using night resources. A view
     * added to the filter bar needs coloring in both places.
     */
    private void applyNightTheme() {
        StatusBarHelper.setStatusBarMode(this, false);

        findViewById(R.id.ll_root).setBackgroundResource(R.color.colorPrimaryNight);
        findViewById(R.id.ll_content).setBackgroundResource(R.color.colorBgNight);
        findViewById(R.id.ll_filter).setBackgroundResource(R.color.colorBlack);

        TextView tvStartTime = findViewById(R.id.tv_start_time);
        TextView tvEndTime = findViewById(R.id.tv_end_time);
        TextView tvInOutType = findViewById(R.id.tv_in_out_type);
        TextView tvType = findViewById(R.id.tv_type);
        TextView tvAllWallet = findViewById(R.id.tv_all_wallet);
        TextView tvLine1 = findViewById(R.id.tv_line_1);
        View line3 = findViewById(R.id.tv_line_3);
        View line4 = findViewById(R.id.tv_line_4);

        int colorThree = UiUtil.getColor(R.color.colorD);
        tvStartTime.setTextColor(colorThree);
        tvEndTime.setTextColor(colorThree);
        tvAllWallet.setTextColor(colorThree);
        tvInOutType.setTextColor(colorThree);
        tvType.setTextColor(colorThree);
        tvLine1.setTextColor(colorThree);

        int colorLine = UiUtil.getColor(R.color.colorLineNight);
        line3.setBackgroundColor(colorLine);
        line4.setBackgroundColor(colorLine);
    }

    @Override
    public boolean isSwipeBackEnabled() {
        // Returns false to turn off BaseActivity's swipe-back for this screen.
        return false;
    }

    @Override
    public void initEvent() {
        titleBar.setOnTitleClickListener(new TitleBar.OnTitleClickListener() {
            @Override
            public void onTitleClick(TextView title) {

            }

            @Override
            public void onLeftClick(ImageView imageView, MarkView markView, TextView textView) {
                // Only the left title-bar button has an action. The title and right clicks are
                // ignored.
                closeAct();
            }

            @Override
            public void onRightClick(ImageView imageView, MarkView markView, TextView textView) {

            }
        });

        inOutTypeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInOutTypePicker();
            }
        });

        typeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTypePicker();
            }
        });

        walletView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 51 is the one onActivityResult matches to read back walletId and
                // walletName.
                startActForResult(ChooseWalletActivity.class, 51);
            }
        });

        startTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // true edits startTime, and the end-time listener below passes false to edit
                // endTime.
                showDatePicker(true);
            }
        });

        endTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(false);
            }
        });

        //编辑
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            // The position is bounds-checked against the adapter's current list because the list
            // may have been replaced by a refresh.
            @Override
            public void onItemClick(View itemView, int position) {
                List<AccountDetail> data = adapter.getData();
                if (data != null && position >= 0 && position < data.size()) {
                    AccountDetail detail = data.get(position);
                    Intent intent = new Intent(FindRecordActivity.this, EditInOrOutActivity.class);
                    intent.putExtra("accountId", detail.getId());
                    intent.putExtra("typeId", detail.getTypeId());
                    intent.putExtra("isIn", detail.isIn());
                    // Request code 2 makes onActivityResult rerun the query on RESULT_OK, so edits
                    // show up in the list.
                    startActWithIntentForResult(intent, 2);
                }
            }
        });

        //删除
        adapter.setOnItemLongClickListener(new BaseRecyclerAdapter.OnItemLongClickListener() {
            // The dialog has one entry, so which == 0 means delete. position is captured at
            // long-press time and checked again against the data present when the entry is chosen.
            @Override
            public boolean onItemLongClick(View itemView, int position) {
                showListDialog(new String[]{"删除"}, true, new ListDialog.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int which, String itemStr) {
                        if (which == 0) {
                            List<AccountDetail> data = adapter.getData();
                            if (data != null && position >= 0 && position < data.size()) {
                                AccountDetail detail = data.get(position);
                                confirmDelete(detail.getId());
                            }
                        }
                    }
                });
                // Returning true consumes the long press, so it does not also count as a click
                // that opens the editor.
                return true;
            }
        });

        //刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            // Pull-to-refresh reruns the query. refreshData ends with finishRefresh, which stops
            // the header animation.
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                refreshData();
            }
        });

    }

    /**
     * The confirmation preference defaults to true, and both paths then delete the same way. A
     * toast, a widget update and a reload happen only when LitePal reports at least one deleted
     * row, so a missing id does nothing.
     */
    private void confirmDelete(final long accountId) {
        boolean isConfirm = SpUtil.getBoolean("sp_key_of_del_confirm", true);
        if (isConfirm) {
            showTwoBtnDialog("删除账单", "确定删除么？", new ConfirmDialog.ConfirmCallback() {
                @Override
                public void onCancel(TextView negativeBtn) {

                }

                @Override
                public void onConfirm(TextView positiveBtn) {
                    int count = LitePal.delete(AccountDetail.class, accountId);
                    if (count > 0) {
                        AppWidgetHelper.updateAllWidgets();
                        ToastUtil.showToast("删除成功~");
                        refreshData();
                    }
                }
            });
        } else {
            int count = LitePal.delete(AccountDetail.class, accountId);
            if (count > 0) {
                AppWidgetHelper.updateAllWidgets();
                ToastUtil.showToast("删除成功~");
                refreshData();
            }
        }
    }

    @Override
    public void refreshData(String... s) {
        // The variadic arguments are forwarded to BaseActivity and are not used in the query
        // below.
        super.refreshData(s);
        FluentQuery query;
        // Eight branches cover wallet all/specific × type all/specific × income/expense, and every
        // argument is turned into a string. Example: walletId 3, typeId 0, inOutType 1, startTime
        // 1000, endTime 2000 gives "walletId = ? and isIn = ? and targetTime between ? and ?" with
        // "3", "0", "1000", "2000". If startTime is after endTime, "between" matches no rows.
        if (walletId == 0) {
            //全部账户
            if (typeId == 0) {
                //全部类型
                if (inOutType == 0) {
                    //收入
                    query = LitePal.where("isIn = ? and targetTime between ? and ?", "1", startTime + "", "" + endTime);
                } else {
                    //支出
                    query = LitePal.where("isIn = ? and targetTime between ? and ?", "0", "" + startTime, "" + endTime);
                }
            } else {
                //指定类型
                if (inOutType == 0) {
                    //收入
                    query = LitePal.where("typeId = ? and isIn = ? and targetTime between ? and ?", typeId + "", "1", startTime + "", "" + endTime);
                } else {
                    //支出
                    query = LitePal.where("typeId = ? and isIn = ? and targetTime between ? and ?", typeId + "", "0", startTime + "", "" + endTime);
                }
            }
        } else {
            //指定账户
            if (typeId == 0) {
                //全部类型
                if (inOutType == 0) {
                    //收入
                    query = LitePal.where("walletId = ? and isIn = ? and targetTime between ? and ?", this.walletId + "", "1", startTime + "", "" + endTime);
                } else {
                    //支出
                    query = LitePal.where("walletId = ? and isIn = ? and targetTime between ? and ?", this.walletId + "", "0", startTime + "", "" + endTime);
                }
            } else {
                //指定类型
                if (inOutType == 0) {
                    //收入
                    query = LitePal.where("walletId = ? and typeId = ? and isIn = ? and targetTime between ? and ?", this.walletId + "", typeId + "", "1", startTime + "", "" + endTime);
                } else {
                    //支出
                    query = LitePal.where("walletId = ? and typeId = ? and isIn = ? and targetTime between ? and ?", this.walletId + "", typeId + "", "0", startTime + "", "" + endTime);
                }
            }
        }
        // Newest records come first. The same ordering applies to every branch above.
        List<AccountDetail> details = query.order("targetTime desc").find(AccountDetail.class);
        adapter.setData(details);
        // The empty-state view is shown when the result is null or empty and hidden otherwise.
        findViewById(R.id.ll_no_data).setVisibility(!CollectionUtil.isEmpty(details) ? View.GONE : View.VISIBLE);
        // Called on every reload, even when no pull gesture started it, which is harmless when the
        // header is idle.
        refreshLayout.finishRefresh();
    }

    /**
     * 选择日期
     *
     * @param isStart 是否选择开始日期
     */
    private void showDatePicker(final boolean isStart) {
        // The wheel opens on the current start or end value, depending on which label was tapped.
        Calendar selectedDate = Calendar.getInstance();
        selectedDate.setTimeInMillis(isStart ? startTime : endTime);

        Calendar startDate = Calendar.getInstance();
        // The selectable range runs from this fixed date to three years after the current moment,
        // and it is applied through setRangDate below.
        startDate.set(2012, Calendar.FEBRUARY, 1);

        Calendar endDate = Calendar.getInstance();
        endDate.add(Calendar.YEAR, 3);

        TimePickerBuilder timePickerBuilder = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);

                if (isStart) {
                    startTime = date.getTime();
                    startTimeView.setText(DateRangeUtils.formatDate(startTime));
                } else {
                    endTime = date.getTime();
                    endTimeView.setText(DateRangeUtils.formatDate(endTime));
                }

                refreshData();
            }
        });
        //自定义布局
        timePickerBuilder.setLayoutRes(R.layout.layout_add_hint, new CustomListener() {
            // The custom layout takes the place of the builder's own buttons. OK calls returnData,
            // which fires onTimeSelect and with it refreshData, and then dismisses. Cancel only
            // dismisses and leaves the fields unchanged.
            @Override
            public void customLayout(View v) {
                UiUtil.scaleView(v);
                TextView tvTitle = v.findViewById(R.id.tv_title);
                tvTitle.setText(isStart ? "选择开始日期" : "选择结束日期");
                TextView tvCancel = v.findViewById(R.id.tv_cancel);
                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        timePicker.dismiss();
                    }
                });
                TextView tvSubmit = v.findViewById(R.id.tv_ok);
                tvSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        timePicker.returnData();
                        timePicker.dismiss();
                    }
                });
            }
        });
        //年月日时分秒 的显示与否
        timePickerBuilder.setType(new boolean[]{true, true, true, false, false, false});
        // The setType flags just above show only the year, month and day wheels, so the user
        // cannot choose a time of day.
        timePickerBuilder.setContentTextSize(18);
        timePickerBuilder.setTitleSize(20);
        timePickerBuilder.setTitleText("Title");

        timePickerBuilder.setOutSideCancelable(true);
        timePickerBuilder.isCyclic(false);

        timePickerBuilder.setTitleColor(0xFF000000);
        timePickerBuilder.setDividerColor(getResources().getColor(R.color.colorAccent));
        timePickerBuilder.setTextColorCenter(getResources().getColor(R.color.colorAccent));
        timePickerBuilder.setTextColorOut(getResources().getColor(R.color.colorBlack60));
        timePickerBuilder.setSubmitColor(0xFF0000FF);
        timePickerBuilder.setCancelColor(0xFF0000FF);
        timePickerBuilder.setTitleBgColor(0xFF666666);
        timePickerBuilder.setBgColor(0xFFFFFFFF);
        timePickerBuilder.setDate(selectedDate);

        // Only the range bounds and the initial date come from Calendar values. The fixed colors
        // and sizes affect just the appearance.
        timePickerBuilder.setRangDate(startDate, endDate);
        timePickerBuilder.setLabel("年", "月", "日", "时", "分", "秒");
        timePickerBuilder.isCenterLabel(false);
        timePickerBuilder.isDialog(false);

        // The field is assigned before show(), so the custom buttons wired in customLayout find a
        // built picker when they are clicked.
        timePicker = timePickerBuilder.build();

        timePicker.show();
    }

    /**
     * 选择收支方式
     */
    private void showInOutTypePicker() {
        // The option order must match refreshData's coding: index 0 is income (isIn "1") and index
        // 1 is expense.
        List<String> options = new ArrayList<>();
        options.add("收入");
        options.add("支出");
        showListDialog("选择收支类型", options, true, new ListDialog.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position, String itemStr) {
                // Changing the flag leaves typeId untouched, and the reload uses whatever typeId
                // is currently set.
                inOutType = position;
                inOutTypeView.setText(itemStr);
                refreshData();
            }
        });
    }

    /**
     * 选择类型
     */
    private void showTypePicker() {
        // Options are filled in the same order as accountTypes, so a dialog position indexes
        // straight into that list. accountTypes is final so the listener can read it.
        List<String> options = new ArrayList<>();
        final List<AccountType> accountTypes;
        // Only types whose isIn matches the current flag are offered, ordered by sortIndex and
        // then by newest createTime.
        if (inOutType == 0) {
            //收入
            accountTypes = LitePal.where("isIn=?", "1").order("sortIndex, createTime desc").find(AccountType.class);
            // A null result returns without opening a dialog, while an empty list still opens one
            // with no entries.
            if (accountTypes == null) {
                return;
            }
            for (AccountType top : accountTypes) {
                options.add(top.getTypeName());
            }
            showListDialog("选择收入类型", options, true, true, new ListDialog.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int position, String itemStr) {
                    // The chosen position is used to pick the AccountType, and its id becomes the
                    // new typeId filter.
                    AccountType top = accountTypes.get(position);
                    typeView.setText(top.getTypeName());
                    typeId = top.getId();
                    refreshData();
                }
            });
        } else {
            //支出
            accountTypes = LitePal.where("isIn=?", "0").order("sortIndex, createTime desc").find(AccountType.class);
            // Same as the income branch, but only types with isIn "0" are loaded.
            if (accountTypes == null) {
                return;
            }
            for (AccountType top : accountTypes) {
                options.add(top.getTypeName());
            }

            showListDialog("选择支出类型", options, true, true, new ListDialog.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int position, String itemStr) {
                    AccountType top = accountTypes.get(position);
                    typeView.setText(top.getTypeName());
                    typeId = top.getId();
                    refreshData();
                }
            });
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a cancelled chooser, leave the filters and the
        // list as they were.
        if (resultCode == RESULT_OK) {
            // For code 51 the returned intent is read directly. A missing walletId extra reads as
            // 0, which refreshData treats as all wallets. Code 2, from editing, just reloads the
            // list.
            if (requestCode == 51) {
                //选择账户返回
                walletId = data.getLongExtra("walletId", 0);
                walletName = data.getStringExtra("walletName");
                walletView.setText(walletName);
                refreshData();
            } else if (requestCode == 2) {
                //编辑返回
                refreshData();
            }
        }
    }


}
