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
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.h;
import com.github.mikephil.charting.data.l;
import com.github.mikephil.charting.data.m;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.e.i;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import e.d.b.a.g.j;

import io.reactivex.z.g;
import io.reactivex.z.o;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import lib.base.common.ui.fragment.BaseFragment;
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
import me.zhouzhuo810.magpiex.utils.v;
import me.zhouzhuo810.magpiex.utils.y;
import me.zhouzhuo810.magpiex.utils.z;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows per-type totals from BackupUtils.queryTypeCounts as a pie chart in the list header, with
 * one row per type below. Clicking a row opens that type's records for the current range. isIn,
 * startTime and endTime start from the arguments and are replaced by events.
 */
public class PieChartFragment extends BaseFragment {

    private ClassicsHeader refreshHeader;
    private SmartRefreshLayout refreshLayout;
    private SwipeRecyclerView recyclerView;

    private PieChart pieChart;
    private boolean isIn;
    private long startTime;
    private long endTime;

    private TextView totalText;
    private TextView totalTitleText;

    private PieTypeAdapter adapter;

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

        refreshHeader.t(me.zhouzhuo810.magpiex.utils.k.b(y.b(45)));
    }

    /**
     * Styles the chart once; loadData sets the data later. Night-mode colors are read here and
     * again in onChangeThemeEvent.
     */
    private void setupChart() {
        pieChart.getDescription().g(false);
        int pa = y.b(95);
        pieChart.v(pa, pa, pa, pa);
        pieChart.setNoDataText("暂无数据");
        pieChart.setNoDataTextSizeInPixel(y.b(40));
        pieChart.getLegend().g(false);
        pieChart.setDrawEntryLabels(true);
        pieChart.setDrawHoleEnabled(true);
        // With percent values on, the value formatter receives each slice's share of the whole
        // rather than its amount.
        pieChart.setUsePercentValues(true);
        boolean nightMode = z.a("sp_key_of_is_night_mode", false);
        int entryLabelRes = nightMode ? R.color.colorWhite : R.color.colorBlack;
        pieChart.setEntryLabelColor(y.a(entryLabelRes));
        pieChart.setEntryLabelTextSizeInPixel(y.b(30));
        // Both radii are percent of the pie radius. The transparent circle at 60 reaches 10 past
        // the hole at 50, leaving a ring drawn at alpha 110 of 255.
        pieChart.setTransparentCircleRadius(60f);
        pieChart.setHoleRadius(50f);
        pieChart.setHoleColor(nightMode ? y.a(R.color.colorWhite70) : Color.WHITE);
        pieChart.setTransparentCircleColor(Color.WHITE);
        pieChart.setTransparentCircleAlpha(110);
    }

    @Override
    public void initView() {
        Bundle extras = getArguments();
        if (extras != null) {
            isIn = extras.getBoolean("isIn", false);
            startTime = extras.getLong("startTime", 0);
            endTime = extras.getLong("endTime", 0);
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        View header = LayoutInflater.from(getContext()).inflate(R.layout.header_pie_chart, recyclerView, false);
        // The chart and both total views live in the header. They must be found here before
        // loadData fills, shows or hides them.
        pieChart = header.findViewById(R.id.chart);
        totalText = header.findViewById(R.id.tv_total);
        totalTitleText = header.findViewById(R.id.tv_total_title);
        y.d(header);
        recyclerView.addHeaderView(header);
        View footer = LayoutInflater.from(getContext()).inflate(R.layout.empty_footer, recyclerView, false);
        y.d(footer);
        recyclerView.addFooterView(footer);

        adapter = new PieTypeAdapter(getContext(), null);
        recyclerView.setAdapter(adapter);

        // Order matters: setupChart needs pieChart from the header, and the load callback needs
        // the adapter and total views set above.
        setupChart();
        loadData();
    }

    @Override
    public void loadData(String... args) {
        super.loadData(args);
        // Query in the background, then fill the list and the chart on the main thread
        io.reactivex.l.just("1")
                .map(new o<String, List<AccountType>>() {
                    @Override
                    public List<AccountType> apply(String s) throws Exception {
                        // The "1" is only a trigger and is ignored; the query uses whatever isIn,
                        // startTime and endTime hold at this point.
                        List<AccountType> list = BackupUtils.queryTypeCounts(isIn, startTime, endTime);
                        return list;
                    }
                })
                .compose(v.a())
                .as(com.uber.autodispose.b.a(com.uber.autodispose.android.lifecycle.b.i(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(new g<List<AccountType>>() {
                    @Override
                    public void accept(List<AccountType> list) throws Exception {
                        // Set before the data so the rows are bound with the current mode.
                        adapter.setIsIn(isIn);
                        adapter.h(list);
                        if (!me.zhouzhuo810.magpiex.utils.g.a(list)) {
                            List<m> entries = new ArrayList<>();
                            List<Integer> list_c = new ArrayList<Integer>();
                            float totalIn = 0;
                            float totalOut = 0;
                            for (AccountType accountType : list) {
                                m pieEntry;
                                // Each slice takes the in or out count of its type, and only the
                                // matching total grows; the same flag picks which total and title
                                // are shown.
                                if (isIn) {
                                    pieEntry = new m(accountType.getInCount(), accountType.getTypeName());
                                    totalIn += pieEntry.m();
                                } else {
                                    pieEntry = new m(accountType.getOutCount(), accountType.getTypeName());
                                    totalOut += pieEntry.m();
                                }
                                entries.add(pieEntry);
                                // Colors are added in the same order as entries, so color i
                                // belongs to slice i. Color.parseColor throws on a malformed color
                                // string. The exception reaches the error handler after the
                                // adapter already holds the new list, and the chart is not
                                // updated.
                                list_c.add(Color.parseColor(accountType.getTypeColor()));
                            }
                            // The totals are shown only when there is data; the empty branch hides
                            // them again.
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
                            dataSet.J0(list_c);
                            dataSet.V0(0.6f);
                            dataSet.X0(0.6f);
                            dataSet.L0(list_c);
                            dataSet.U0(y.a(
                                    z.a("sp_key_of_is_night_mode", false) ?
                                            R.color.colorWhite : R.color.colorBlack
                            ));
                            dataSet.Y0(PieDataSet.ValuePosition.OUTSIDE_SLICE);
                            dataSet.Z0(PieDataSet.ValuePosition.OUTSIDE_SLICE);
                            dataSet.W0(100f);
                            dataSet.v(new e.d.b.a.b.f_2() {

                                // "#0.0" keeps one decimal and at least one integer digit. Slices
                                // of 30 and 90 show as "25.0%" and "75.0%", and a 0.5 share shows
                                // as "0.5%".
                                DecimalFormat formatter = new DecimalFormat("#0.0");

                                @Override
                                public String a(float value, h entry, int dataSetIndex, j viewPortHandler) {
                                    return formatter.format(value) + "%";
                                }
                            });
                            dataSet.M0(y.b(30));
                            l lineData = new l(dataSet);
                            pieChart.setData(lineData);
                            pieChart.f(500);
                            pieChart.invalidate();
                        } else {
                            totalText.setVisibility(View.GONE);
                            totalTitleText.setVisibility(View.GONE);
                            pieChart.h();
                        }
                        // Reached on every successful load, empty or not. The error handler makes
                        // the same call, so both paths end alike.
                        refreshLayout.o();
                    }
                }, new g<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        refreshLayout.o();
                    }
                });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fgm_pie_chart;
    }

    @Override
    public void bindListeners() {
        refreshLayout.B(new com.scwang.smartrefresh.layout.h.d_2() {
            @Override
            public void b(@NonNull i refreshLayout) {
                loadData();
            }
        });

        adapter.f(new me.zhouzhuo810.magpiex.ui.adapter.a.c_2() {
            @Override
            public void onItemClick(View view, int position) {
                List<AccountType> data = adapter.getData();
                // The position is checked against the adapter's current data, so one outside it
                // opens nothing.
                if (position >= 0 && position < data.size()) {
                    AccountType type = data.get(position);
                    Intent intent = new Intent(getContext(), FindRecordActivity.class);
                    // 0 for income, 1 for expense
                    intent.putExtra("inOutType", isIn ? 0 : 1);
                    intent.putExtra("typeId", type.getId());
                    intent.putExtra("typeName", type.getTypeName());
                    // The range is the fragment's current one, narrowed to the clicked type by
                    // typeId and typeName.
                    intent.putExtra("startTime", startTime);
                    intent.putExtra("endTime", endTime);
                    startActWithIntent(intent);
                }
            }
        });
    }

    /**
     * These argument keys must match the ones read in initView.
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
        // Re-reads the night-mode key so the label and hole colors follow the new theme without a
        // reload.
        boolean nightMode = z.a("sp_key_of_is_night_mode", false);
        pieChart.setEntryLabelColor(y.a(nightMode ? R.color.colorWhite : R.color.colorBlack));
        pieChart.setHoleColor(nightMode ? y.a(R.color.colorWhite90) : Color.WHITE);
    }

}
