/*
 * Shows one month of account records from the LitePal database as a swipeable list, with income,
 * expense and balance totals and an optional expense-versus-budget line with a progress bar. The
 * fields year and month hold the displayed month. The date picker, pull-down (previous month) and
 * pull-up (next month) change them, and each change queries the records whose targetTime falls in
 * that month, newest first, hands them to the adapter and copies the adapter's totals into the
 * header texts. A delete from the swipe menu or the long-press dialog removes the record, updates
 * the app widgets and reloads the month. Returning with RESULT_OK from the add or edit screen
 * reloads, as do import and theme events, while budget events redraw only the budget line.
 */
package me.zhouzhuo810.accountbook.count;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.scwang.smart.refresh.classics.ClassicsAbstract;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.jakewharton.rxbinding2.view.RxView;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

import io.reactivex.disposables.Disposable;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.zhouzhuo.zzhorizontalprogressbar.ZzHorizontalProgressBar;
import me.zhouzhuo810.accountbook.R;
import me.zhouzhuo810.accountbook.util.AppWidgetHelper;
import me.zhouzhuo810.accountbook.util.DateRangeUtils;
import me.zhouzhuo810.accountbook.util.MoneyFormatter;
import me.zhouzhuo810.accountbook.data.db.model.AccountDetail;
import me.zhouzhuo810.accountbook.data.event.ChangeThemeEvent;
import me.zhouzhuo810.accountbook.data.event.ImportDataEvent;
import me.zhouzhuo810.accountbook.data.event.YuSuanChangeEvent;
import me.zhouzhuo810.accountbook.adapter.DetailAdapter;
import me.zhouzhuo810.accountbook.ui.act.AddInOrOutActivity;
import me.zhouzhuo810.accountbook.ui.act.EditInOrOutActivity;
import me.zhouzhuo810.accountbook.ui.act.FindRecordActivity;
import me.zhouzhuo810.magpiex.ui.adapter.BaseRecyclerAdapter;
import me.zhouzhuo810.magpiex.ui.fragment.BaseFragment;
import me.zhouzhuo810.magpiex.ui.widget.TitleBar;
import me.zhouzhuo810.magpiex.ui.widget.dialog.ConfirmDialog;
import me.zhouzhuo810.magpiex.ui.widget.dialog.ListDialog;
import me.zhouzhuo810.magpiex.utils.CollectionUtil;
import me.zhouzhuo810.magpiex.utils.DateUtil;
import me.zhouzhuo810.magpiex.utils.DimenUtil;
import me.zhouzhuo810.magpiex.utils.KeyboardUtil;
import me.zhouzhuo810.magpiex.utils.SpUtil;
import me.zhouzhuo810.magpiex.utils.ToastUtil;
import me.zhouzhuo810.magpiex.utils.UiUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.LitePal;

public class DetailsFragment extends BaseFragment {

    private LinearLayout chooseDateLayout;
    private TextView yearText;
    private TextView monthText;
    private DetailAdapter adapter;
    private TextView inText;
    private TextView outText;
    private TextView plusText;
    private TextView addText;
    private LinearLayout inLayout;
    private LinearLayout outLayout;
    private SmartRefreshLayout refreshLayout;
    private ClassicsHeader header;
    private SwipeRecyclerView recyclerView;
    private ClassicsFooter footer;
    /**
     * Displayed year. Together with month it feeds every month-range query here. It is set from
     * the current date in initData and changed by the picker and by month stepping.
     */
    private int year;
    /**
     * Displayed month in the range 1..12, not Calendar's 0-based value. The wrap checks in
     * showPreviousMonth and showNextMonth depend on this range.
     */
    private int month;
    /**
     * Built on the first showDatePicker call and reused after that. The custom layout's buttons
     * reach the picker through this field.
     */
    private TimePickerView datePicker;
    /**
     * Last date chosen in the picker, used to preselect it when it reopens. It is set only when
     * the picker is first built and when a date is picked, so month stepping leaves it unchanged.
     */
    private long selectedTimeMillis;
    private Disposable addDisposable;
    private TitleBar titleBar;
    /**
     * Visible only while the budget setting is on. refreshBudget sets its progress and color.
     */
    private ZzHorizontalProgressBar budgetProgressBar;

    /**
     * The night-mode flag wins over the custom color. Otherwise the top area and the title bar
     * take the saved custom color, which defaults to colorPrimary, and the add button's fill
     * becomes that same color at half opacity.
     */
    private void applyThemeColors() {
        int color = SpUtil.getInt("sp_key_of_note_custom_theme_color", UiUtil.getColor(R.color.colorPrimary));
        if (SpUtil.getBoolean("sp_key_of_is_night_mode", false)) {
            applyNightTheme();
        } else {
            findView(R.id.ll_top).setBackgroundColor(color);
            titleBar.setBackgroundColor(color);
            findView(R.id.ll_fgm_details_root).setBackgroundResource(R.color.colorBg);
            // mutate() gives this view its own drawable state, so recoloring it does not change
            // other views that share the background resource. The cast requires the background to
            // be a GradientDrawable.
            GradientDrawable background = (GradientDrawable) addText.getBackground().mutate();
            // An alpha of 128 out of 255 is about 50% opacity. For example, a custom color
            // 0xFF3F51B5 becomes argb(128, 0x3F, 0x51, 0xB5), which is 0x803F51B5.
            int alpha = 128;
            int red = Color.red(color);
            int green = Color.green(color);
            int blue = Color.blue(color);
            int pressColor = Color.argb(alpha, red, green, blue);
            background.setColor(pressColor);
        }
    }

    /**
     * Fixed night resources replace the custom color. The add button takes colorPrimary50 directly
     * instead of an alpha derived from the theme color.
     */
    private void applyNightTheme() {
        findView(R.id.ll_top).setBackgroundResource(R.color.colorPrimaryNight);
        titleBar.setBackgroundResource(R.color.colorPrimaryNight);
        findView(R.id.ll_fgm_details_root).setBackgroundResource(R.color.colorBgNight);
        GradientDrawable background = (GradientDrawable) addText.getBackground().mutate();
        int pressColor = UiUtil.getColor(R.color.colorPrimary50);
        background.setColor(pressColor);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fgm_details;
    }

    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        titleBar = findView(R.id.title_bar);
        LinearLayout topLayout = findView(R.id.ll_top);
        chooseDateLayout = findView(R.id.ll_choose_date);
        yearText = findView(R.id.tv_year);
        monthText = findView(R.id.tv_month);
        inText = findView(R.id.tv_in);
        inLayout = findView(R.id.ll_in);
        outLayout = findView(R.id.ll_out);
        outText = findView(R.id.tv_out);
        plusText = findView(R.id.tv_plus);
        refreshLayout = findView(R.id.refresh);
        header = findView(R.id.refresh_header);
        recyclerView = findView(R.id.rv);
        footer = findView(R.id.refresh_footer);
        addText = findView(R.id.tv_add);
        FrameLayout bannerContainer = findView(R.id.banner_container);
        budgetProgressBar = findView(R.id.progress_bar);
    }

    @Override
    public void initEvent() {
        // Only the first click in each one-second window is passed on, so a quick double tap opens
        // a single add screen. AutoDispose ends the subscription at this fragment's ON_DESTROY,
        // and errors are only printed.
        RxView.clicks(addText)
                .throttleFirst(1, TimeUnit.SECONDS)
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this,
                        Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::onAddClicked, Throwable::printStackTrace);

        // Tapping the income or the expense summary opens the record search limited to the
        // displayed month.
        inLayout.setOnClickListener(this::onInClicked);

        outLayout.setOnClickListener(this::onOutClicked);

        // A long press opens the add screen with isIn set to true. It uses request code 1, the
        // same as the tap, so onActivityResult reloads after either one.
        addText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                startActWithIntentForResult(new Intent(getActivity(), AddInOrOutActivity.class)
                        .putExtra("isIn", true), 1);
                return true;
            }
        });

        // Item click handlers are attached only if the adapter already exists here. The adapter is
        // created in initData(), so if this runs first, rows get no click or long-click handler.
        if (adapter != null) {
            adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // The bounds check skips taps whose position no longer fits the current list,
                    // for example after the data was replaced.
                    List<AccountDetail> datas = adapter.getData();
                    if (datas != null && position >= 0 && position < datas.size()) {
                        AccountDetail detail = datas.get(position);
                        Intent intent = new Intent(getActivity(), EditInOrOutActivity.class);
                        intent.putExtra("accountId", detail.getId());
                        intent.putExtra("typeId", detail.getTypeId());
                        intent.putExtra("isIn", detail.isIn());
                        // Request code 2 marks an edit, and onActivityResult reloads the month
                        // when it ends with RESULT_OK.
                        DetailsFragment.this.startActWithIntentForResult(intent, 2);
                    }
                }
            });

            adapter.setOnItemLongClickListener(new BaseRecyclerAdapter.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(View view, final int position) {
                    // The dialog has one entry, so index 0 is the delete action.
                    showListDialog(new String[]{"删除"}, true, new ListDialog.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(int index, String item) {
                            switch (index) {
                                case 0:
                                    // The list is read again when the entry is chosen, because a
                                    // reload may have replaced it while the dialog was open. The
                                    // position is checked against that fresh list.
                                    List<AccountDetail> datas = adapter.getData();
                                    if (datas != null && position >= 0 && position < datas.size()) {
                                        AccountDetail detail = datas.get(position);
                                        deleteRecord(detail.getId());
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                    return true;
                }
            });
        }

        chooseDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker();
            }
        });

        // Pull down shows the previous month, pull up the next one
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            // showPreviousMonth loads the month synchronously, so the header can close at once
            // with a zero delay.
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                showPreviousMonth();
                DetailsFragment.this.refreshLayout.finishRefresh(0);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // As with the pull-down, the next month is already loaded when finishLoadMore(0)
                // closes the footer.
                showNextMonth();
                DetailsFragment.this.refreshLayout.finishLoadMore(0);
            }
        });
    }

    /**
     * The confirmation setting defaults to true, so the user is asked first unless that setting
     * was saved as false. Both branches do the same work. Widgets are updated, a toast is shown
     * and the month is reloaded only when LitePal reports at least one deleted row. A count of
     * zero changes nothing and shows no message.
     */
    private void deleteRecord(final long id) {
        if (SpUtil.getBoolean("sp_key_of_del_confirm", true)) {
            showTwoBtnDialog("删除账单", "确定删除么？", new ConfirmDialog.ConfirmCallback() {
                @Override
                public void onCancel(TextView confirmButton) {

                }

                @Override
                public void onConfirm(TextView confirmButton) {
                    // LitePal.delete returns the number of rows removed for this id.
                    if (LitePal.delete(AccountDetail.class, id) > 0) {
                        AppWidgetHelper.updateAllWidgets();
                        ToastUtil.showToast("删除成功~");
                        refreshData();
                    }
                }
            });
        } else {
            if (LitePal.delete(AccountDetail.class, id) > 0) {
                AppWidgetHelper.updateAllWidgets();
                ToastUtil.showToast("删除成功~");
                refreshData();
            }
        }

    }

    /**
     * Steps back one month, wrapping January to December of the previous year, e.g. 2024/01
     * becomes 2023/12. It then reloads the list, the totals and the budget line just like
     * refreshData().
     */
    private void showPreviousMonth() {
        int preMonth;
        // January wraps back to December of the year before.
        if (month == 1) {
            int preYear = year - 1;
            yearText.setText(preYear + "");
            monthText.setText(String.format("%02d", 12));
            year = preYear;
            month = 12;
            long start = DateRangeUtils.getMonthStartTime(preYear, 12);
            long end = DateRangeUtils.getMonthEndTime(preYear, 12);
            // The start and end times are bound to the placeholders as strings. SQL BETWEEN
            // includes both ends, so a record stamped exactly at the end time is listed.
            List<AccountDetail> accountDetails = LitePal.where("targetTime between ? and ?", start + "", end + "").order("targetTime desc").find(AccountDetail.class);
            adapter.setData(accountDetails);
            float inTotal = adapter.getInTotal();
            inText.setText(MoneyFormatter.format(inTotal));
            // refreshBudget reads the adapter's expense total, so it must run after setData.
            refreshBudget();
            float normalTotal = adapter.getBalanceTotal();
            plusText.setText(MoneyFormatter.format(normalTotal));
            // The empty-state view is shown only when the month has no records.
            findView(R.id.ll_no_data).setVisibility(CollectionUtil.isEmpty(accountDetails) ? View.VISIBLE : View.GONE);
        } else {
            // Other months step back within the same year. For example, month 5 of 2024 becomes 4,
            // and the year stays 2024.
            preMonth = month - 1;
            yearText.setText(year + "");
            monthText.setText(String.format("%02d", preMonth));
            month = preMonth;
            long start = DateRangeUtils.getMonthStartTime(year, preMonth);
            long end = DateRangeUtils.getMonthEndTime(year, preMonth);
            List<AccountDetail> accountDetails = LitePal.where("targetTime between ? and ?", start + "", end + "").order("targetTime desc").find(AccountDetail.class);
            adapter.setData(accountDetails);
            float inTotal = adapter.getInTotal();
            inText.setText(MoneyFormatter.format(inTotal));
            refreshBudget();
            float normalTotal = adapter.getBalanceTotal();
            plusText.setText(MoneyFormatter.format(normalTotal));
            findView(R.id.ll_no_data).setVisibility(CollectionUtil.isEmpty(accountDetails) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Mirrors showPreviousMonth. December wraps to January of the next year (2024/12 becomes
     * 2025/01), and any other month adds one. The same reload steps follow: list, income total,
     * budget line, balance and empty view.
     */
    private void showNextMonth() {
        int nextMonth;
        if (month == 12) {
            int nextYear = year + 1;
            yearText.setText(nextYear + "");
            monthText.setText(String.format("%02d", 1));
            year = nextYear;
            month = 1;
            long start = DateRangeUtils.getMonthStartTime(nextYear, 1);
            long end = DateRangeUtils.getMonthEndTime(nextYear, 1);
            List<AccountDetail> accountDetails = LitePal.where("targetTime between ? and ?", start + "", end + "").order("targetTime desc").find(AccountDetail.class);
            adapter.setData(accountDetails);
            float inTotal = adapter.getInTotal();
            inText.setText(MoneyFormatter.format(inTotal));
            refreshBudget();
            float normalTotal = adapter.getBalanceTotal();
            plusText.setText(MoneyFormatter.format(normalTotal));
            findView(R.id.ll_no_data).setVisibility(CollectionUtil.isEmpty(accountDetails) ? View.VISIBLE : View.GONE);
        } else {
            // For example, month 7 becomes 8 and the year is unchanged.
            nextMonth = month + 1;
            yearText.setText(year + "");
            monthText.setText(String.format("%02d", nextMonth));
            month = nextMonth;
            long start = DateRangeUtils.getMonthStartTime(year, nextMonth);
            long end = DateRangeUtils.getMonthEndTime(year, nextMonth);
            List<AccountDetail> accountDetails = LitePal.where("targetTime between ? and ?", start + "", end + "").order("targetTime desc").find(AccountDetail.class);
            adapter.setData(accountDetails);
            float inTotal = adapter.getInTotal();
            inText.setText(MoneyFormatter.format(inTotal));
            refreshBudget();
            float normalTotal = adapter.getBalanceTotal();
            plusText.setText(MoneyFormatter.format(normalTotal));
            findView(R.id.ll_no_data).setVisibility(CollectionUtil.isEmpty(accountDetails) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The first call builds the picker. Later calls reuse it and only reset the wheels to
     * selectedTimeMillis before showing it.
     */
    private void showDatePicker() {
        if (datePicker == null) {
            Calendar selectedDate = Calendar.getInstance();
            selectedTimeMillis = selectedDate.getTimeInMillis();

            Calendar startDate = Calendar.getInstance();
            // The earliest date that can be picked is 1 February 2012. The latest is three years
            // after the moment the picker is built.
            startDate.set(2012, Calendar.FEBRUARY, 1);
            Calendar endDate = Calendar.getInstance();
            endDate.add(Calendar.YEAR, 3);

            // On confirm the picked date is stored and split into year and 1-based month, then the
            // month is reloaded. For example, picking March 2023 gives Calendar.MONTH 2, which is
            // stored as month 3.
            TimePickerBuilder pickerBuilder = new TimePickerBuilder(getActivity(), new OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {
                    selectedTimeMillis = date.getTime();

                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    year = calendar.get(Calendar.YEAR);
                    month = calendar.get(Calendar.MONTH) + 1;

                    refreshData();
                }
            });
            // The custom layout must contain tv_cancel and tv_ok, because the picker's only
            // buttons are wired here.
            pickerBuilder.setLayoutRes(R.layout.layout_add_hint, new CustomListener() {
                @Override
                public void customLayout(View v) {
                    UiUtil.scaleView(v);
                    TextView cancelText = v.findViewById(R.id.tv_cancel);
                    cancelText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The field is already assigned at build() before any button in the
                            // layout can be tapped.
                            datePicker.dismiss();
                        }
                    });
                    TextView okText = v.findViewById(R.id.tv_ok);
                    okText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // returnData() passes the wheels' current date to the
                            // OnTimeSelectListener above. Dismiss runs after that.
                            datePicker.returnData();
                            datePicker.dismiss();
                        }
                    });
                }
            });
            // Only the year and month wheels are shown, so only the first two labels below appear.
            pickerBuilder.setType(new boolean[]{true, true, false, false, false, false});
            pickerBuilder.setContentTextSize(18);
            pickerBuilder.setTitleSize(20);
            pickerBuilder.setTitleText("Title");
            pickerBuilder.setOutSideCancelable(true);
            pickerBuilder.isCyclic(false);

            pickerBuilder.setTitleColor(Color.BLACK);
            pickerBuilder.setDividerColor(getResources().getColor(R.color.colorAccent));
            pickerBuilder.setTextColorCenter(getResources().getColor(R.color.colorAccent));
            pickerBuilder.setTextColorOut(getResources().getColor(R.color.colorBlack60));
            pickerBuilder.setSubmitColor(Color.BLUE);
            pickerBuilder.setCancelColor(Color.BLUE);
            pickerBuilder
                    .setTitleBgColor(0xff666666);
            pickerBuilder.setBgColor(0xFFFFFFFF);

            pickerBuilder.setDate(selectedDate);
            pickerBuilder.setRangDate(startDate, endDate);
            pickerBuilder.setLabel("年", "月", "日", "时", "分", "秒");
            pickerBuilder.isCenterLabel(false);
            pickerBuilder.isDialog(false);
            datePicker = pickerBuilder.build();
        }

        // Hides the soft keyboard so it does not cover the picker.
        KeyboardUtil.hideSoftInput(getActivity());
        // The wheels are reset on every open, so a date scrolled to and then dismissed does not
        // stay selected.
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(selectedTimeMillis);
        datePicker.setDate(date);
        datePicker.show();
    }

    /**
     * The emitted click value is ignored. Request code 1 marks an add for onActivityResult.
     */
    private void onAddClicked(Object unit) {
        startActForResult(AddInOrOutActivity.class, 1);
    }

    private void onInClicked(View v) {
        long startTime = DateRangeUtils.getMonthStartTime(year, month);
        long endTime = DateRangeUtils.getMonthEndTime(year, month);
        Intent intent = new Intent(getContext(), FindRecordActivity.class);
        intent.putExtra("startTime", startTime);
        intent.putExtra("endTime", endTime);
        // inOutType 0 is sent for the income summary, and onOutClicked sends 1 for expenses. Both
        // pass the same month range.
        intent.putExtra("inOutType", 0);
        startActWithIntent(intent);
    }

    private void onOutClicked(View v) {
        long startTime = DateRangeUtils.getMonthStartTime(year, month);
        long endTime = DateRangeUtils.getMonthEndTime(year, month);
        Intent intent = new Intent(getContext(), FindRecordActivity.class);
        intent.putExtra("inOutType", 1);
        intent.putExtra("startTime", startTime);
        intent.putExtra("endTime", endTime);
        startActWithIntent(intent);
    }

    @Override
    public void refreshData(String... params) {
        super.refreshData(params);
        yearText.setText(year + "");
        // The month is padded to two digits, so 3 becomes "03".
        monthText.setText(String.format("%02d", month));

        long start = DateRangeUtils.getMonthStartTime(year, month);
        long end = DateRangeUtils.getMonthEndTime(year, month);
        List<AccountDetail> accountDetails = LitePal.where("targetTime between ? and ?", start + "", end + "").order("targetTime desc").find(AccountDetail.class);
        adapter.setData(accountDetails);

        // The adapter computes the income and balance totals from the list just set. The texts are
        // updated from those values.
        float inTotal = adapter.getInTotal();
        inText.setText(MoneyFormatter.format(inTotal));
        refreshBudget();
        float normalTotal = adapter.getBalanceTotal();
        plusText.setText(MoneyFormatter.format(normalTotal));

        findView(R.id.ll_no_data).setVisibility(CollectionUtil.isEmpty(accountDetails) ? View.VISIBLE : View.GONE);
    }

    /**
     * The budget flag defaults to off and the budget amount defaults to 3000.
     */
    private void refreshBudget() {
        boolean isEnableYuSuan = SpUtil.getBoolean("sp_key_of_enbale_yu_suan", false);
        float yuSuan = SpUtil.getFloat("sp_key_of_yu_suan", 3000f);
        budgetProgressBar.setVisibility(isEnableYuSuan ? View.VISIBLE : View.GONE);
        TextView outTitle = findView(R.id.tv_out_title);
        if (isEnableYuSuan) {
            outTitle.setText("支出 / 预算 / 可用");
            float outTotal = adapter.getOutTotal();
            // Shows spent, budget and remaining amounts. The remaining amount turns negative once
            // spending exceeds the budget.
            outText.setText(MoneyFormatter.format(outTotal) + " / " + MoneyFormatter.format(yuSuan) + " / " + MoneyFormatter.format(yuSuan - outTotal));
            // For example, 2550 spent of 3000 gives a ratio of 0.85 and a progress of (int)(85 +
            // 0.5) = 85. A zero budget does not throw: float division gives Infinity, so progress
            // becomes Integer.MAX_VALUE, or NaN when nothing was spent, so progress becomes 0.
            float ratio = outTotal / yuSuan;
            int progress = (int) (ratio * 100 + 0.5f);
            this.budgetProgressBar.setProgress(progress);
            // Above 100% both the text and the bar turn colorDel. Above 80%, such as the 0.85 in
            // the example, they turn the accent color. Otherwise the text is white and the bar
            // keeps the accent color.
            if (ratio > 1f) {
                this.outText.setTextColor(UiUtil.getColor(R.color.colorDel));
                this.budgetProgressBar.setProgressColor(UiUtil.getColor(R.color.colorDel));
            } else if (ratio > 0.8f) {
                this.outText.setTextColor(UiUtil.getColor(R.color.colorAccent));
                this.budgetProgressBar.setProgressColor(UiUtil.getColor(R.color.colorAccent));
            } else {
                this.outText.setTextColor(Color.WHITE);
                this.budgetProgressBar.setProgressColor(UiUtil.getColor(R.color.colorAccent));
            }
        } else {
            // With the budget off, the text color is reset to white so that an earlier warning
            // color does not remain.
            outTitle.setText("支出");
            outText.setText(MoneyFormatter.format(adapter.getOutTotal()));
            this.outText.setTextColor(Color.WHITE);
        }
    }

    /**
     * One-time setup. The adapter must be created here, before onStart's refreshData() fills it.
     */
    @Override
    public void initData() {
        // The theme is applied first. It relies on the views found in initView, such as addText
        // and titleBar.
        applyThemeColors();
        RelativeLayout footerRoot = footer;
        // The classics header and footer expose their title and update-time texts through the
        // library's fixed view ids.
        TextView footerText = footerRoot.findViewById(ClassicsAbstract.ID_TEXT_TITLE);
        // Sizes are given in pixels, not sp, so the value from UiUtil.scaleValue is used as is.
        footerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiUtil.scaleValue(36));
        TextView headerText = header.findViewById(ClassicsAbstract.ID_TEXT_TITLE);
        headerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiUtil.scaleValue(36));
        TextView headerHintText = header.findViewById(ClassicsHeader.ID_TEXT_UPDATE);
        headerHintText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiUtil.scaleValue(30));
        // The icon size is scaled from 45 design pixels and converted to dp before it is passed to
        // setDrawableSize.
        header.setDrawableSize(DimenUtil.pxToDp(UiUtil.scaleValue(45)));
        footer.setDrawableSize(DimenUtil.pxToDp(UiUtil.scaleValue(45)));
        // Every row gets the same single delete item on the right, whatever its position.
        SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {
            @Override
            public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
                SwipeMenuItem mRightMenu = new SwipeMenuItem(getContext());
                mRightMenu.setBackgroundColorResource(R.color.colorDel);
                mRightMenu.setTextColorResource(R.color.colorWhite);
                mRightMenu.setTextSize(14);
                // The width is scaled from 160 design pixels, and the height fills the row.
                mRightMenu.setWidth(UiUtil.scaleValue(160));
                mRightMenu.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                mRightMenu.setText("删除");
                rightMenu.addMenuItem(mRightMenu);// 添加菜单到右侧。
            }
        };
        recyclerView.setSwipeMenuCreator(mSwipeMenuCreator);
        recyclerView.setOnItemMenuClickListener(new OnItemMenuClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge bridge, int position) {
                // The swiped row is closed first, so it does not stay open behind the confirmation
                // dialog.
                bridge.closeMenu();

                // bridge.getPosition() is the index of the item inside the menu, where 0 is the
                // only delete item. The position argument is the adapter row.
                if (bridge.getPosition() == 0) {
                    List<AccountDetail> datas = adapter.getData();
                    if (datas != null && position >= 0 && position < datas.size()) {
                        AccountDetail detail = datas.get(position);
                        deleteRecord(detail.getId());
                    }
                }
            }
        });
        // The adapter starts without data. onStart's refreshData() loads the first month.
        adapter = new DetailAdapter(getActivity(), null);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        // The first load shows the current year and month.
        year = DateUtil.getCurrentYear();
        month = DateUtil.getCurrentMonth();
    }

    @Override
    public void onDestroyView() {
        cancelDisposable(addDisposable);
        cancelDisposable(refreshDisposable);
        super.onDestroyView();
    }

    /**
     * Released in onDestroyView together with addDisposable.
     */
    private Disposable refreshDisposable;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from request code 1 (add) or 2 (edit) reloads. A canceled screen leaves
        // the list as it is.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1 || requestCode == 2) {
                refreshData();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The fragment is subscribed only between onStart and onStop. Events posted while it is
        // stopped are not delivered here. The month is loaded here, first when the view is ready
        // and again on return, since a screen opened from here, such as the record search, may
        // have changed or deleted records.
        EventBus.getDefault().register(this);
        refreshData();
    }

    @Override
    public void onStop() {
        super.onStop();
        // This is paired with the register call in onStart. EventBus throws when an object that is
        // already registered registers again.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImportDataEvent(ImportDataEvent event) {
        // An import can add records in any month, so the displayed month is reloaded in full.
        refreshData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeThemeEvent(ChangeThemeEvent event) {
        // The colors are reapplied before reloading so that the budget text colors set in
        // refreshData() are not overwritten.
        applyThemeColors();
        refreshData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onYuSuanChangeEvent(YuSuanChangeEvent event) {
        // The records did not change, so only the budget line is redrawn, using the adapter's
        // current expense total and the new budget settings.
        refreshBudget();
    }
}
