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
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.h;
import com.github.mikephil.charting.data.i;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import io.reactivex.z.g;
import io.reactivex.z.o;

import java.util.ArrayList;
import java.util.List;

import lib.base.common.ui.fragment.BaseFragment;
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
import me.zhouzhuo810.magpiex.utils.k;
import me.zhouzhuo810.magpiex.utils.v;
import me.zhouzhuo810.magpiex.utils.y;
import me.zhouzhuo810.magpiex.utils.z;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows the amounts from BackupUtils.queryLineData as a line chart in the list header, with one
 * clickable row per item below it. isIn, startTime and endTime start from the arguments and are
 * replaced by events. Each load reads them when its query runs.
 */
public class LineChartFragment extends BaseFragment {

    private ClassicsHeader refreshHeader;
    private SmartRefreshLayout refreshLayout;
    private SwipeRecyclerView recyclerView;

    private LineChart lineChart;
    private boolean isIn;
    private long startTime;
    private long endTime;

    private LineRecordAdapter adapter;

    @Override
    public void bindViews(@Nullable Bundle savedInstanceState) {
        refreshHeader = (ClassicsHeader) findView(R.id.refresh_header);
        recyclerView = (SwipeRecyclerView) findView(R.id.rv);
        refreshLayout = (SmartRefreshLayout) findView(R.id.refresh);
        LinearLayout noDataLayout = (LinearLayout) findView(R.id.ll_no_data);

        TextView tvTitle = (TextView) refreshHeader.findViewById(com.scwang.smartrefresh.layout.g.c_2.s);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, y.b(36));

        TextView tv2ndLine = (TextView) refreshHeader.findViewById(ClassicsHeader.H);
        tv2ndLine.setTextSize(TypedValue.COMPLEX_UNIT_PX, y.b(30));

        refreshHeader.t(k.b(y.b(45)));
    }

    /**
     * Styles the chart once; loadData sets the data later. The night-mode key is read at call
     * time, and onChangeThemeEvent re-reads the same key for the x-axis text.
     */
    private void setupChart() {
        int pa = y.b(100);
        lineChart.v(0, 0, pa, 0);
        lineChart.getDescription().g(false);
        lineChart.setNoDataText("暂无数据");
        lineChart.setNoDataTextSizeInPixel(y.b(40));
        lineChart.getLegend().g(false);
        // With scaling, double-tap zoom and tap or drag highlighting all off, touches on the chart
        // leave its view unchanged.
        lineChart.setScaleEnabled(false);
        lineChart.setDoubleTapToZoomEnabled(false);
        lineChart.setHighlightPerDragEnabled(false);
        lineChart.setHighlightPerTapEnabled(false);
        XAxis xAxis = lineChart.getXAxis();
        xAxis.P(XAxis.XAxisPosition.BOTTOM);
        xAxis.i(y.b(30));
        boolean nightMode = z.a("sp_key_of_is_night_mode", false);
        int res = nightMode ? R.color.colorWhite60 : R.color.colorBlack50;
        xAxis.h(y.a(res));
        xAxis.G(false);
        xAxis.H(true);
        xAxis.O(true);

        lineChart.getAxisRight().g(false);
        YAxis lAxis = lineChart.getAxisLeft();
        lAxis.i(y.b(30));
        lAxis.F(0);
        lAxis.a0(0);
        int leftTextRes = nightMode ? R.color.colorWhite60 : R.color.colorBlack50;
        lAxis.h(y.a(leftTextRes));
        lAxis.G(false);
        lAxis.H(true);
    }

    @Override
    public void initView() {
        // Without arguments the fields keep false and 0.
        Bundle extras = getArguments();
        if (extras != null) {
            isIn = extras.getBoolean("isIn", false);
            startTime = extras.getLong("startTime", 0);
            endTime = extras.getLong("endTime", 0);
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Inflated with the list as parent but not attached, so the header gets the list's layout
        // params before addHeaderView adds it.
        View header = LayoutInflater.from(getContext()).inflate(R.layout.header_line_chart, recyclerView, false);
        // The chart lives in the header and scrolls with the rows. lineChart must be assigned here
        // before setupChart and loadData use it.
        lineChart = header.findViewById(R.id.chart);
        y.d(header);
        recyclerView.addHeaderView(header);
        View footer = LayoutInflater.from(getContext()).inflate(R.layout.empty_footer, recyclerView, false);
        y.d(footer);
        recyclerView.addFooterView(footer);

        adapter = new LineRecordAdapter(getContext(), null);
        recyclerView.setAdapter(adapter);

        // Order matters: setupChart needs lineChart from the header, and the load callback needs
        // the adapter set above.
        setupChart();
        loadData();
    }

    @Override
    public void loadData(String... args) {
        super.loadData(args);
        // Query in the background, then fill the list and the chart on the main thread
        io.reactivex.l.just("1")
                .map(new o<String, List<MyLineData>>() {
                    @Override
                    public List<MyLineData> apply(String s) throws Exception {
                        // The "1" is only a trigger and is ignored; the query uses whatever isIn,
                        // startTime and endTime hold at this point.
                        List<MyLineData> list = BackupUtils.queryLineData(isIn, startTime, endTime);
                        return list;
                    }
                })
                .compose(v.a())
                .as(com.uber.autodispose.b.a(com.uber.autodispose.android.lifecycle.b.i(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(new g<List<MyLineData>>() {
                    @Override
                    public void accept(List<MyLineData> list) throws Exception {
                        // The adapter gets the result before the empty check, so the rows match
                        // the result in both branches.
                        adapter.h(list);
                        if (!me.zhouzhuo810.magpiex.utils.g.a(list)) {
                            List<h> entries = new ArrayList<>();
                            int index = 0;
                            for (MyLineData item : list) {
                                float amount = item.getValue();
                                // x is the list index, not a time, so entry i and list.get(i)
                                // describe the same item. The label formatter below relies on
                                // this.
                                entries.add(new com.github.mikephil.charting.data.b(index, amount));
                                index++;
                            }

                            // With x at 0..n-1, these bounds sit half a step outside the first and
                            // last index; for 3 items they are -0.5 and 2.5.
                            lineChart.getXAxis().F(-0.5f);
                            lineChart.getXAxis().E(entries.size() - 0.5f);
                            lineChart.getXAxis().K(new e.d.b.a.b.d_2() {
                                @Override
                                public String a(float value, com.github.mikephil.charting.components.a axis) {
                                    // The cast truncates toward zero, so -0.5 maps to index 0.
                                    // Only values of -1 or less, or of at least list.size(), get
                                    // an empty label.
                                    int index = (int) value;
                                    if (index < 0 || index >= list.size()) {
                                        return "";
                                    }
                                    boolean inMode = isIn;
                                    return list.get(index).getLabel();
                                }
                            });

                            LineDataSet dataSet = new LineDataSet(entries, "");
                            dataSet.K0(false);
                            float cr = y.b(4);
                            dataSet.T0(cr);
                            float ccr = y.b(8);
                            dataSet.X0(ccr);
                            float chr = y.b(4);
                            dataSet.W0(chr);
                            int defaultViewColor = y.a(R.color.colorPrimary);
                            int accent = z.d("sp_key_of_note_custom_theme_color", defaultViewColor);
                            dataSet.I0(accent);
                            dataSet.V0(accent);
                            i lineData = new i(dataSet);
                            lineChart.setData(lineData);
                            lineChart.f(500);
                            lineChart.invalidate();
                        } else {
                            lineChart.h();
                        }
                        // Reached on every successful load, empty or not. The error handler makes
                        // the same call, so both paths end alike.
                        refreshLayout.o();
                    }
                }, new g<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        refreshLayout.o();
                    }
                });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fgm_line_chart;
    }

    @Override
    public void bindListeners() {
        refreshLayout.B(new com.scwang.smartrefresh.layout.h.d_2() {
            @Override
            public void b(@NonNull com.scwang.smartrefresh.layout.e.i refreshLayout) {
                loadData();
            }
        });

        adapter.f(new me.zhouzhuo810.magpiex.ui.adapter.a.c_2() {
            @Override
            public void onItemClick(View view, int position) {
                // The position is checked against the adapter's current data, so one outside it
                // opens nothing.
                List<MyLineData> data = adapter.getData();
                if (position >= 0 && position < data.size()) {
                    MyLineData bean = data.get(position);
                    Intent intent = new Intent(getContext(), FindRecordActivity.class);
                    // 0 for income, 1 for expense
                    intent.putExtra("inOutType", isIn ? 0 : 1);
                    // The time range comes from the clicked item, not from the fragment's own
                    // startTime and endTime.
                    intent.putExtra("startTime", bean.getStartTime());
                    intent.putExtra("endTime", bean.getEndTime());
                    startActWithIntent(intent);
                }
            }
        });
    }

    /**
     * These argument keys must match the ones read in initView.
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
        // this fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(CountDataRefreshEvent event) {
        loadData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImportDataEvent(ImportDataEvent event) {
        loadData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCountTypeChangeEvent(CountTypeChangeEvent event) {
        // The field changes before loadData because the query reads it.
        isIn = event.isIn();
        loadData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCountTimeValueEvent(CountTimeValueEvent event) {
        startTime = event.getStartTime();
        endTime = event.getEndTime();
        loadData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeThemeEvent(ChangeThemeEvent event) {
        // Same key and colors as setupChart, so the x-axis text follows the current theme without
        // a reload.
        boolean nightMode = z.a("sp_key_of_is_night_mode", false);
        int res = nightMode ? R.color.colorWhite60 : R.color.colorBlack50;
        lineChart.getXAxis().h(y.a(res));
    }

}
