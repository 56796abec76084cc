/*
 * Shows a pie chart of how much each account type holds for either income or expense over a time
 * range, plus a list of the types and a total. initData builds the list with a header view that
 * holds the chart and the two total texts, then styles the chart. refreshData queries the types
 * off the main thread and builds one slice per type from its income or expense count and its
 * stored color. It sums those values into the total and hides the totals when there is no data.
 * Tapping a type opens the record search for that type and the fragment's range; events change the
 * filter fields and reload.
 */
package me.zhouzhuo810.accountbook.ui.chart;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import com.github.mikephil.charting.utils.ViewPortHandler;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import me.zhouzhuo810.magpiex.ui.fragment.BaseFragment;
import me.zhouzhuo810.accountbook.R;
import me.zhouzhuo810.accountbook.util.BackupUtils;
import me.zhouzhuo810.accountbook.util.MoneyFormatter;
import me.zhouzhuo810.accountbook.adapter.PieTypeAdapter;
import me.zhouzhuo810.accountbook.data.db.model.AccountType;
import me.zhouzhuo810.accountbook.data.event.ChangeThemeEvent;
import me.zhouzhuo810.accountbook.data.event.CountDataRefreshEvent;
import me.zhouzhuo810.accountbook.data.event.CountTimeValueEvent;
import me.zhouzhuo810.accountbook.data.event.CountTypeChangeEvent;
import me.zhouzhuo810.accountbook.data.event.ImportDataEvent;
import me.zhouzhuo810.accountbook.ui.act.FindRecordActivity;
import me.zhouzhuo810.magpiex.ui.adapter.BaseRecyclerAdapter;
import me.zhouzhuo810.magpiex.utils.CollectionUtil;
import me.zhouzhuo810.magpiex.utils.DimenUtil;
import me.zhouzhuo810.magpiex.utils.RxHelper;
import me.zhouzhuo810.magpiex.utils.SpUtil;
import me.zhouzhuo810.magpiex.utils.UiUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PieChartFragment extends BaseFragment {

    private ClassicsHeader refreshHeader;
    private SmartRefreshLayout refreshLayout;
    private SwipeRecyclerView recyclerView;

    private PieChart pieChart;
    /**
     * Query filter shared by refreshData, the row tap and the event handlers; without arguments
     * these keep false and 0.
     */
    private boolean isIn;
    private long startTime;
    private long endTime;

    /**
     * Both total texts sit in the chart header; they are shown only when the query returns data.
     */
    private TextView totalText;
    private TextView totalTitleText;

    /**
     * Needs the isIn side as well as the data; refreshData sets both.
     */
    private PieTypeAdapter adapter;

    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        refreshHeader = (ClassicsHeader) findView(R.id.refresh_header);
        recyclerView = (SwipeRecyclerView) findView(R.id.rv);
        refreshLayout = (SmartRefreshLayout) findView(R.id.refresh);
        LinearLayout noDataLayout = (LinearLayout) findView(R.id.ll_no_data);

        // Sizes are passed as raw pixels (COMPLEX_UNIT_PX), so the scaled value is used unchanged.
        TextView tvTitle = (TextView) refreshHeader.findViewById(com.scwang.smart.refresh.classics.ClassicsAbstract.ID_TEXT_TITLE);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiUtil.scaleValue(36));

        TextView tv2ndLine = (TextView) refreshHeader.findViewById(ClassicsHeader.ID_TEXT_UPDATE);
        tv2ndLine.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiUtil.scaleValue(30));

        // The scaled pixel value is converted to dp before it goes to setDrawableSize.
        refreshHeader.setDrawableSize(DimenUtil.pxToDp(UiUtil.scaleValue(45)));
    }

    /**
     * Styles the chart once; refreshData sets the data later. Night-mode colors are read here and
     * again in onChangeThemeEvent.
     */
    private void setupChart() {
        pieChart.getDescription().setEnabled(false);
        int offset = UiUtil.scaleValue(95);
        // Equal offsets on all four sides leave room for the labels and lines that refreshData
        // places outside the slices.
        pieChart.setExtraOffsets(offset, offset, offset, offset);
        pieChart.setNoDataText("暂无数据");
        pieChart.setNoDataTextSizeInPixel(UiUtil.scaleValue(40));
        pieChart.getLegend().setEnabled(false);
        pieChart.setDrawEntryLabels(true);
        pieChart.setDrawHoleEnabled(true);
        // Slice values are drawn as percentages of the total, which the value formatter in
        // refreshData marks with "%".
        pieChart.setUsePercentValues(true);
        boolean nightMode = SpUtil.getBoolean("sp_key_of_is_night_mode", false);
        int entryLabelRes = nightMode ? R.color.colorWhite : R.color.colorBlack;
        pieChart.setEntryLabelColor(UiUtil.getColor(entryLabelRes));
        pieChart.setEntryLabelTextSizeInPixel(UiUtil.scaleValue(30));
        // Both radii are percentages of the pie radius: the hole covers 50% and the see-through
        // white ring reaches 60%.
        pieChart.setTransparentCircleRadius(60f);
        pieChart.setHoleRadius(50f);
        pieChart.setHoleColor(nightMode ? UiUtil.getColor(R.color.colorWhite70) : Color.WHITE);
        pieChart.setTransparentCircleColor(Color.WHITE);
        // The ring stays white in both themes, at alpha 110 out of 255.
        pieChart.setTransparentCircleAlpha(110);
    }

    @Override
    public void initData() {
        Bundle extras = getArguments();
        // Each key falls back to false or 0 if it is missing; if there are no arguments at all the
        // fields are not touched.
        if (extras != null) {
            isIn = extras.getBoolean("isIn", false);
            startTime = extras.getLong("startTime", 0);
            endTime = extras.getLong("endTime", 0);
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        View header = LayoutInflater.from(getContext()).inflate(R.layout.header_pie_chart, recyclerView, false);
        // The chart and both total views live in the header. They must be found here before
        // refreshData fills, shows or hides them.
        pieChart = header.findViewById(R.id.chart);
        totalText = header.findViewById(R.id.tv_total);
        totalTitleText = header.findViewById(R.id.tv_total_title);
        UiUtil.scaleView(header);
        recyclerView.addHeaderView(header);
        // An empty footer is added after the rows; it carries no data.
        View footer = LayoutInflater.from(getContext()).inflate(R.layout.empty_footer, recyclerView, false);
        UiUtil.scaleView(footer);
        recyclerView.addFooterView(footer);

        // Created with no data; refreshData sets its side and list.
        adapter = new PieTypeAdapter(getContext(), null);
        recyclerView.setAdapter(adapter);

        // Order matters: setupChart needs pieChart from the header, and the load in onStart needs
        // the adapter and total views set above.
        setupChart();
    }

    @Override
    public void refreshData(String... args) {
        super.refreshData(args);
        // Query in the background, then fill the list and the chart on the main thread
        io.reactivex.Observable.just("1")
                .map(new Function<String, List<AccountType>>() {
                    @Override
                    public List<AccountType> apply(String s) throws Exception {
                        // The filter fields are read when this runs, so a change made before the
                        // call is used by the query.
                        List<AccountType> list = BackupUtils.queryTypeCounts(isIn, startTime, endTime);
                        return list;
                    }
                })
                .compose(RxHelper.ioToMain())
                .as(com.uber.autodispose.AutoDispose.autoDisposable(com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(new Consumer<List<AccountType>>() {
                    @Override
                    public void accept(List<AccountType> list) throws Exception {
                        // The side is set before the list, so both are in place when the new rows
                        // are handed over.
                        adapter.setIsIn(isIn);
                        adapter.setData(list);
                        if (!CollectionUtil.isEmpty(list)) {
                            List<PieEntry> entries = new ArrayList<>();
                            List<Integer> colors = new ArrayList<Integer>();
                            // Only one total grows in a pass, chosen by isIn. Example: income
                            // counts 10.5 and 4.5 give totalIn 15.0, shown after "¥ ".
                            float totalIn = 0;
                            float totalOut = 0;
                            for (AccountType accountType : list) {
                                PieEntry pieEntry;
                                if (isIn) {
                                    pieEntry = new PieEntry(accountType.getInCount(), accountType.getTypeName());
                                    totalIn += pieEntry.getValue();
                                } else {
                                    pieEntry = new PieEntry(accountType.getOutCount(), accountType.getTypeName());
                                    totalOut += pieEntry.getValue();
                                }
                                entries.add(pieEntry);
                                // Color.parseColor throws IllegalArgumentException for a string it
                                // cannot parse, which stops this pass before the chart data is
                                // set.
                                colors.add(Color.parseColor(accountType.getTypeColor()));
                            }
                            totalText.setVisibility(View.VISIBLE);
                            totalTitleText.setVisibility(View.VISIBLE);
                            if (isIn) {
                                totalText.setText("¥ " + MoneyFormatter.format(totalIn));
                                totalTitleText.setText("共收入");
                            } else {
                                totalText.setText("¥ " + MoneyFormatter.format(totalOut));
                                totalTitleText.setText("共支出");
                            }
                            PieDataSet dataSet = new PieDataSet(entries, "");
                            dataSet.setColors(colors);
                            // Labels outside the slices are joined to them by a two-part line,
                            // each part at 0.6.
                            dataSet.setValueLinePart1Length(0.6f);
                            dataSet.setValueLinePart2Length(0.6f);
                            // The same color list is used for the value text, so each percentage
                            // matches its slice.
                            dataSet.setValueTextColors(colors);
                            // The line color reads the night-mode key at load time, so a theme
                            // change shows in these lines only on the next reload.
                            dataSet.setValueLineColor(UiUtil.getColor(
                                    SpUtil.getBoolean("sp_key_of_is_night_mode", false) ?
                                            R.color.colorWhite : R.color.colorBlack
                            ));
                            dataSet.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
                            dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
                            // At 100% the line starts at the slice's outer edge.
                            dataSet.setValueLinePart1OffsetPercentage(100f);
                            dataSet.setValueFormatter(new com.github.mikephil.charting.formatter.IValueFormatter() {

                                // Shows one decimal place. Example: a slice worth a third of the
                                // total is drawn as "33.3%".
                                DecimalFormat formatter = new DecimalFormat("#0.0");

                                @Override
                                public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                                    return formatter.format(value) + "%";
                                }
                            });
                            dataSet.setValueTextSize(UiUtil.scaleValue(30));
                            PieData pieData = new PieData(dataSet);
                            pieChart.setData(pieData);
                            // Slices grow over 500 ms; invalidate then forces a redraw with the
                            // new data.
                            pieChart.animateY(500);
                            pieChart.invalidate();
                        } else {
                            // With no data the totals are hidden and the chart is cleared, so it
                            // shows its no-data text.
                            totalText.setVisibility(View.GONE);
                            totalTitleText.setVisibility(View.GONE);
                            pieChart.clear();
                        }
                        refreshLayout.finishRefresh();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On error only the spinner stops; the list, chart and totals keep their
                        // previous content.
                        refreshLayout.finishRefresh();
                    }
                });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fgm_pie_chart;
    }

    @Override
    public void initEvent() {
        // Pull-to-refresh reloads with the current filter fields.
        refreshLayout.setOnRefreshListener(new com.scwang.smart.refresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                refreshData();
            }
        });

        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                List<AccountType> data = adapter.getData();
                // Positions outside the adapter's current data are ignored.
                if (position >= 0 && position < data.size()) {
                    AccountType type = data.get(position);
                    Intent intent = new Intent(getContext(), FindRecordActivity.class);
                    // 0 for income, 1 for expense
                    intent.putExtra("inOutType", isIn ? 0 : 1);
                    // The search is narrowed by type id and name and uses the fragment's whole
                    // range, because types carry no time bounds of their own.
                    intent.putExtra("typeId", type.getId());
                    intent.putExtra("typeName", type.getTypeName());
                    intent.putExtra("startTime", startTime);
                    intent.putExtra("endTime", endTime);
                    startActWithIntent(intent);
                }
            }
        });
    }

    /**
     * These argument keys must match the ones read in initData.
     */
    public static PieChartFragment newInstance(boolean isIn, long startTime, long endTime) {
        Bundle args = new Bundle();
        PieChartFragment fragment = new PieChartFragment();
        args.putBoolean("isIn", isIn);
        args.putLong("startTime", startTime);
        args.putLong("endTime", endTime);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Subscribed only between onStart and onStop; events posted while stopped do not reach
        // this fragment. The chart is loaded here, first when the view is ready and again on
        // return, since the record search opened from its rows may have changed records.
        EventBus.getDefault().register(this);
        refreshData();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregisters to match the register in onStart, so the handlers run only while started.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(CountDataRefreshEvent event) {
        // Refresh and import events reload with the filter unchanged.
        refreshData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImportDataEvent(ImportDataEvent event) {
        refreshData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCountTypeChangeEvent(CountTypeChangeEvent event) {
        // The field changes before refreshData because the query reads it.
        isIn = event.isIn();
        refreshData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCountTimeValueEvent(CountTimeValueEvent event) {
        // Both bounds are replaced before the reload, so the query never sees one old bound and
        // one new one.
        startTime = event.getStartTime();
        endTime = event.getEndTime();
        refreshData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeThemeEvent(ChangeThemeEvent event) {
        // Re-reads the night-mode key so the label and hole colors follow the new theme without a
        // reload; the colors are those of the first setup, and the chart is redrawn to show them.
        boolean nightMode = SpUtil.getBoolean("sp_key_of_is_night_mode", false);
        pieChart.setEntryLabelColor(UiUtil.getColor(nightMode ? R.color.colorWhite : R.color.colorBlack));
        pieChart.setHoleColor(nightMode ? UiUtil.getColor(R.color.colorWhite70) : Color.WHITE);
        pieChart.invalidate();
    }

}
