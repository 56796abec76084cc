/*
 * Shows a line chart of amounts for either income or expense over a time range, with a tappable
 * list of the same items under it. initView only sizes the pull-to-refresh header. initData reads
 * the arguments, builds the list with the chart as its header view and styles the chart.
 * refreshData runs the query off the main thread, gives the result to the adapter and turns item i
 * into the chart point (i, amount). The filter fields isIn, startTime and endTime are read by the
 * query and by the row tap, and the event handlers change them and reload.
 */
package me.zhouzhuo810.accountbook.ui.chart;

import android.content.Intent;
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

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

import me.zhouzhuo810.magpiex.ui.fragment.BaseFragment;
import me.zhouzhuo810.accountbook.R;
import me.zhouzhuo810.accountbook.util.BackupUtils;
import me.zhouzhuo810.accountbook.adapter.LineRecordAdapter;
import me.zhouzhuo810.accountbook.data.bean.MyLineData;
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

public class LineChartFragment extends BaseFragment {

    private ClassicsHeader refreshHeader;
    private SmartRefreshLayout refreshLayout;
    private SwipeRecyclerView recyclerView;

    private LineChart lineChart;
    /**
     * Query filter shared by refreshData, the row tap and the event handlers; without arguments
     * these keep false and 0.
     */
    private boolean isIn;
    private long startTime;
    private long endTime;

    /**
     * Created in initData with no data; each refreshData replaces its list.
     */
    private LineRecordAdapter adapter;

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
     * Styles the chart once; refreshData sets the data later. The night-mode key is read at call
     * time, and onChangeThemeEvent re-reads the same key for the x-axis text.
     */
    private void setupChart() {
        int offset = UiUtil.scaleValue(100);
        // Extra space is added on the right side only; left, top and bottom keep no extra offset.
        lineChart.setExtraOffsets(0, 0, offset, 0);
        lineChart.getDescription().setEnabled(false);
        lineChart.setNoDataText("暂无数据");
        lineChart.setNoDataTextSizeInPixel(UiUtil.scaleValue(40));
        lineChart.getLegend().setEnabled(false);
        // Zoom, double-tap zoom and highlighting are all off, so touches on the chart do not
        // change or select it.
        lineChart.setScaleEnabled(false);
        lineChart.setDoubleTapToZoomEnabled(false);
        lineChart.setHighlightPerDragEnabled(false);
        lineChart.setHighlightPerTapEnabled(false);
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextSize(UiUtil.scaleValue(30));
        boolean nightMode = SpUtil.getBoolean("sp_key_of_is_night_mode", false);
        int res = nightMode ? R.color.colorWhite60 : R.color.colorBlack50;
        xAxis.setTextColor(UiUtil.getColor(res));
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(true);
        // Keeps the first and last x labels from being cut off at the chart edges.
        xAxis.setAvoidFirstLastClipping(true);

        lineChart.getAxisRight().setEnabled(false);
        YAxis lAxis = lineChart.getAxisLeft();
        lAxis.setTextSize(UiUtil.scaleValue(30));
        // The y axis starts at 0 with no bottom space, so the lowest amount is measured from zero.
        lAxis.setAxisMinimum(0);
        lAxis.setSpaceBottom(0);
        int leftTextRes = nightMode ? R.color.colorWhite60 : R.color.colorBlack50;
        lAxis.setTextColor(UiUtil.getColor(leftTextRes));
        lAxis.setDrawGridLines(false);
        lAxis.setDrawAxisLine(true);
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
        View header = LayoutInflater.from(getContext()).inflate(R.layout.header_line_chart, recyclerView, false);
        // The chart lives in the header and scrolls with the rows. lineChart must be assigned here
        // before setupChart and refreshData use it.
        lineChart = header.findViewById(R.id.chart);
        UiUtil.scaleView(header);
        recyclerView.addHeaderView(header);
        // An empty footer is added after the rows; it carries no data.
        View footer = LayoutInflater.from(getContext()).inflate(R.layout.empty_footer, recyclerView, false);
        UiUtil.scaleView(footer);
        recyclerView.addFooterView(footer);

        adapter = new LineRecordAdapter(getContext(), null);
        recyclerView.setAdapter(adapter);

        // Order matters: setupChart needs lineChart from the header, and the load in onStart needs
        // the adapter set above.
        setupChart();
    }

    @Override
    public void refreshData(String... args) {
        super.refreshData(args);
        // Query in the background, then fill the list and the chart on the main thread
        io.reactivex.Observable.just("1")
                .map(new Function<String, List<MyLineData>>() {
                    @Override
                    public List<MyLineData> apply(String s) throws Exception {
                        // The filter fields are read when this runs, so a change made before the
                        // call is used by the query.
                        List<MyLineData> list = BackupUtils.queryLineData(isIn, startTime, endTime);
                        return list;
                    }
                })
                .compose(RxHelper.ioToMain())
                .as(com.uber.autodispose.AutoDispose.autoDisposable(com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(new Consumer<List<MyLineData>>() {
                    @Override
                    public void accept(List<MyLineData> list) throws Exception {
                        // The adapter gets the list even when it is empty, so the rows clear
                        // together with the chart.
                        adapter.setData(list);
                        if (!CollectionUtil.isEmpty(list)) {
                            List<Entry> entries = new ArrayList<>();
                            int index = 0;
                            for (MyLineData item : list) {
                                float amount = item.getValue();
                                // The x value is the item's position, not a time. Example: three
                                // items give the points x = 0, 1 and 2.
                                entries.add(new Entry(index, amount));
                                index++;
                            }

                            lineChart.getXAxis().setAxisMinimum(-0.5f);
                            // The axis runs from half a step before the first point to half a step
                            // after the last. With 3 entries that is -0.5 to 2.5, so no point sits
                            // on an edge.
                            lineChart.getXAxis().setAxisMaximum(entries.size() - 0.5f);
                            lineChart.getXAxis().setValueFormatter(new com.github.mikephil.charting.formatter.IAxisValueFormatter() {
                                @Override
                                public String getFormattedValue(float value, com.github.mikephil.charting.components.AxisBase axis) {
                                    // The cast truncates toward zero, so 1.7 maps to item 1 and
                                    // -0.5 to item 0. Only values at or below -1, or at or past
                                    // list.size(), get an empty label.
                                    int index = (int) value;
                                    if (index < 0 || index >= list.size()) {
                                        return "";
                                    }
                                    boolean inMode = isIn;
                                    return list.get(index).getLabel();
                                }
                            });

                            // The label is empty because the legend is turned off in setupChart.
                            LineDataSet dataSet = new LineDataSet(entries, "");
                            dataSet.setDrawValues(false);
                            dataSet.setLineWidth(UiUtil.scaleValue(4));
                            dataSet.setCircleRadius(UiUtil.scaleValue(8));
                            dataSet.setCircleHoleRadius(UiUtil.scaleValue(4));
                            int defaultViewColor = UiUtil.getColor(R.color.colorPrimary);
                            // The line and circle color comes from the saved custom theme color,
                            // falling back to colorPrimary.
                            int accent = SpUtil.getInt("sp_key_of_note_custom_theme_color", defaultViewColor);
                            dataSet.setColor(accent);
                            dataSet.setCircleColor(accent);
                            LineData lineData = new LineData(dataSet);
                            lineChart.setData(lineData);
                            // Points rise from the bottom over 500 ms; invalidate then forces a
                            // redraw with the new data.
                            lineChart.animateY(500);
                            lineChart.invalidate();
                        } else {
                            // Clearing removes the old data, so the chart shows its no-data text
                            // rather than stale points.
                            lineChart.clear();
                        }
                        // finishRefresh is called on both success branches and on error, so the
                        // pull-to-refresh spinner always stops.
                        refreshLayout.finishRefresh();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On error the list and the chart keep what they showed before; only the
                        // trace is printed.
                        throwable.printStackTrace();
                        refreshLayout.finishRefresh();
                    }
                });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fgm_line_chart;
    }

    @Override
    public void initEvent() {
        // Pull-to-refresh reloads with the current filter fields.
        refreshLayout.setOnRefreshListener(new com.scwang.smart.refresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
                refreshData();
            }
        });

        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                List<MyLineData> data = adapter.getData();
                // Positions outside the adapter's current data are ignored.
                if (position >= 0 && position < data.size()) {
                    MyLineData bean = data.get(position);
                    Intent intent = new Intent(getContext(), FindRecordActivity.class);
                    // 0 for income, 1 for expense
                    intent.putExtra("inOutType", isIn ? 0 : 1);
                    // The search uses the tapped item's own start and end times, not the
                    // fragment's whole range.
                    intent.putExtra("startTime", bean.getStartTime());
                    intent.putExtra("endTime", bean.getEndTime());
                    startActWithIntent(intent);
                }
            }
        });
    }

    /**
     * These argument keys must match the ones read in initData.
     */
    public static LineChartFragment newInstance(boolean isIn, long startTime, long endTime) {
        Bundle args = new Bundle();
        LineChartFragment fragment = new LineChartFragment();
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
        // Same key and colors as setupChart, so the x-axis text follows the current theme without
        // a reload; the chart is redrawn to show it.
        boolean nightMode = SpUtil.getBoolean("sp_key_of_is_night_mode", false);
        int res = nightMode ? R.color.colorWhite60 : R.color.colorBlack50;
        lineChart.getXAxis().setTextColor(UiUtil.getColor(res));
        lineChart.invalidate();
    }

}
