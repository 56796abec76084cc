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

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.g.c_2;
import com.scwang.smartrefresh.layout.h.d_2;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.yanzhenjie.andserver.util.CollectionUtils;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import e.a.a.i.e_2;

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
import me.zhouzhuo810.magpiex.utils.d0;
import me.zhouzhuo810.magpiex.utils.j;
import me.zhouzhuo810.magpiex.utils.k;
import me.zhouzhuo810.magpiex.utils.o;
import me.zhouzhuo810.magpiex.utils.y;
import me.zhouzhuo810.magpiex.utils.z;

import org.litepal.LitePal;

/**
 * Lists one calendar year of transfers at a time. The title shows the year, and the pull gestures
 * step to the year before or after.
 */
public class TransferAccountRecordActivity extends me.zhouzhuo810.magpiex.ui.act.a {

    private TitleBar titleBar;


    private SmartRefreshLayout refreshLayout;
    private ClassicsHeader refreshHeader;
    private SwipeRecyclerView recyclerView;
    private ClassicsFooter refreshFooter;
    private LinearLayout emptyView;
    private TransferRecordAdapter adapter;
    private e.a.a.k.b yearPicker;
    private int selectedYear;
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
     * The picker is built once on first use. Later calls only move it to the last chosen time and
     * show it again.
     */
    private void showYearPicker() {
        if (yearPicker == null) {
            Calendar selectedDate = Calendar.getInstance();
            // Seeds the chosen time with "now" the first time, so the picker opens on the current
            // year.
            selectedTimeMillis = selectedDate.getTimeInMillis();

            Calendar startDate = Calendar.getInstance();
            startDate.set(2012, 1, 1);
            Calendar endDate = Calendar.getInstance();
            // The picker range ends three years after today.
            endDate.add(Calendar.YEAR, 3);

            e.a.a.g.a pickerBuilder = new e.a.a.g.a(this, new e_2() {
                @Override
                public void a(Date date, View v) {
                    // A picked date sets both the stored time and selectedYear before reloading,
                    // because N() reads selectedYear.
                    selectedTimeMillis = date.getTime();
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    selectedYear = calendar.get(Calendar.YEAR);
                    titleBar.getTvRight().setText(j.a(selectedTimeMillis, "yyyy"));
                    N();
                }
            });
            pickerBuilder.k(R.layout.layout_add_hint, new e.a.a.i.a() {
                @Override
                public void a(View v) {
                    y.d(v);
                    TextView tvTitle = v.findViewById(R.id.tv_title);
                    tvTitle.setText("选择转账年份");
                    //取消按钮
                    TextView tvCancel = v.findViewById(R.id.tv_cancel);
                    tvCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            yearPicker.f();
                        }
                    });
                    //确定按钮
                    TextView tvOk = v.findViewById(R.id.tv_ok);
                    tvOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            yearPicker.z();
                            yearPicker.f();
                        }
                    });
                }
            });
            // Only the first column, the year, is shown.
            pickerBuilder.u(new boolean[]{true, false, false, false, false, false});
            pickerBuilder.g(18);
            pickerBuilder.s(20);
            pickerBuilder.t("Title");
            pickerBuilder.l(true);

            pickerBuilder.c(false);

            pickerBuilder.r(0xff000000);
            int color = getResources().getColor(R.color.colorAccent);
            pickerBuilder.i(color);
            pickerBuilder.o(color);
            pickerBuilder.p(getResources().getColor(R.color.colorBlack60));
            pickerBuilder.n(Color.BLUE);
            pickerBuilder.f(Color.BLUE);
            pickerBuilder.q(0xff666666);
            pickerBuilder.e(Color.WHITE);
            pickerBuilder.h(selectedDate);
            pickerBuilder.m(startDate, endDate);
            pickerBuilder.j("年", "月", "日", "时", "分", "秒");
            pickerBuilder.b(false);
            pickerBuilder.d(false);
            yearPicker = pickerBuilder.a();
        }
        o.c(this);
        // Reopens on the last picked time, not on a year reached by pulling.
        Calendar nowCalendar = Calendar.getInstance();
        nowCalendar.setTimeInMillis(selectedTimeMillis);
        yearPicker.A(nowCalendar);
        yearPicker.t();
    }

    private void previousYear() {
        selectedYear -= 1;
        // %04d pads to four digits: 987 shows as "0987".
        titleBar.getTvRight().setText(String.format("%04d", selectedYear));
        N();
    }

    private void nextYear() {
        selectedYear += 1;
        titleBar.getTvRight().setText(String.format("%04d", selectedYear));
        N();
    }



    /**
     * Wallet totals are recomputed only when a row was actually deleted.
     */
    private void deleteRecord(final long id) {
        c0("删除转账记录", "确定删除么？", new f.a.a.j.a.e_2.f_2() {
            @Override
            public void a(TextView tv) {

            }

            @Override
            public void b(TextView tv) {
                int result = LitePal.delete(AccountTransfer.class, id);
                if (result > 0) {
                    updateWalletTotals();
                    d0.c("删除成功~");
                    N();
                }
            }
        });
    }

    /**
     * Rebuilds each wallet's transfer totals from scratch from every stored transfer, not from the
     * shown year, so a deleted transfer drops out of all sums. A wallet with no transfers ends
     * with all three totals at 0.
     */
    private void updateWalletTotals() {
        List<AccountWallet> list = LitePal.findAll(AccountWallet.class);
        if (me.zhouzhuo810.magpiex.utils.g.a(list)) {
            return;
        }
        for (AccountWallet accountWallet : list) {
            List<AccountTransfer> outList = LitePal.where("fromWalletId=?", accountWallet.getId() + "").find(AccountTransfer.class);
            List<AccountTransfer> inList = LitePal.where("toWalletId=?", accountWallet.getId() + "").find(AccountTransfer.class);
            Float transferOutTotal = 0f;
            if (!me.zhouzhuo810.magpiex.utils.g.a(outList)) {
                for (AccountTransfer accountTransfer : outList) {
                    transferOutTotal += accountTransfer.getMoney();
                }
            }
            // The fee is summed over outgoing transfers only, so it is charged to the sending
            // wallet. Two transfers out of 100 with fee 2 and 50 with fee 1 give out 150 and fee
            // 3.
            Float fee = 0f;
            if (!me.zhouzhuo810.magpiex.utils.g.a(outList)) {
                for (AccountTransfer accountTransfer : outList) {
                    fee += accountTransfer.getFee();
                }
            }
            Float transferInTotal = 0f;
            if (!me.zhouzhuo810.magpiex.utils.g.a(inList)) {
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
        StatusBarHelper.setDarkStatusBar(this, false);
        findViewById(R.id.ll_root).setBackgroundResource(R.color.colorPrimaryNight);
        findViewById(R.id.rl_content).setBackgroundResource(R.color.colorBgNight);
    }


    private void applyTheme() {
        int color = z.d("sp_key_of_note_custom_theme_color", y.a(R.color.colorPrimary));
        boolean isNight = z.a("sp_key_of_is_night_mode", false);
        if (isNight) {
            applyNightTheme();
        } else {
            StatusBarHelper.setDarkStatusBar(this, false);
            findViewById(R.id.ll_root).setBackgroundColor(color);
            findViewById(R.id.rl_content).setBackgroundResource(R.color.colorBg);
        }
    }


    @Override
    public boolean g() {
        return false;
    }

    @Override
    public void N(String... args) {
        super.N(args);
        // Bounds of the selected year. They are inclusive, because BETWEEN keeps both ends.
        long startTime = DateRangeUtils.getStartOfYear(selectedYear);
        long endTime = DateRangeUtils.getEndOfYear(selectedYear);
        List<AccountTransfer> list = (LitePal.where("targetTime between ? and ?", startTime + "", endTime + "")
                .order("targetTime desc")
                .find(AccountTransfer.class));


        // Marks the newest row of each month as a month header, with a 1-based month string, so
        // July gives "7". The list is fetched fresh on every call, so no old flags carry over.
        if (!CollectionUtils.isEmpty(list)) {
            Calendar calendar = Calendar.getInstance();

            AccountTransfer firstItem = list.get(0);
            calendar.setTimeInMillis(firstItem.getTargetTime());
            // The first row always starts a group. The loop below compares it with its own month
            // and leaves it as is.
            firstItem.setFirstOfMonth(true);
            int lastMonth = calendar.get(Calendar.MONTH);
            firstItem.setMonth((lastMonth + 1) + "");
            for (AccountTransfer item : list) {
                calendar.setTimeInMillis(item.getTargetTime());
                int month = calendar.get(Calendar.MONTH);
                // Rows are newest first within one year, so a month change means a new, earlier
                // month.
                if (lastMonth != month) {
                    item.setFirstOfMonth(true);
                    item.setMonth((month + 1) + "");
                }
                lastMonth = month;
            }
        }

        // An empty list is still handed over so the previous year's rows disappear.
        adapter.h(list);
        emptyView.setVisibility(me.zhouzhuo810.magpiex.utils.g.a(list) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void a() {
        applyTheme();
        ((TextView) refreshFooter.findViewById(c_2.s)).setTextSize(TypedValue.COMPLEX_UNIT_PX, y.b(36));
        ((TextView) refreshHeader.findViewById(c_2.s)).setTextSize(TypedValue.COMPLEX_UNIT_PX, y.b(36));
        ((TextView) refreshHeader.findViewById(ClassicsHeader.H)).setTextSize(TypedValue.COMPLEX_UNIT_PX, y.b(30));
        refreshHeader.t(k.b(y.b(45)));
        refreshFooter.t(k.b(y.b(45)));

        // The adapter must exist before N() runs.
        adapter = new TransferRecordAdapter(this, null);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        titleBar.getTvRight().setText(j.a(System.currentTimeMillis(), "yyyy"));
        // selectedYear is set before the first N() because that query depends on it.
        selectedYear = j.g();

        N();
    }

    @Override
    public int b() {
        y.e(this, !z.a("sp_key_of_is_night_mode", false));
        return R.layout.activity_transfer_account_record;
    }

    @Override
    public void c(@Nullable Bundle savedInstanceState) {
        initViews();
    }

    @Override
    public void d() {
        titleBar.setOnTitleClickListener(new TitleBar.f_2() {
            @Override
            public void a(TextView tv) {

            }

            @Override
            public void b(ImageView iv, MarkView mv, TextView tv) {
                y();
            }

            @Override
            public void c(ImageView iv, MarkView mv, TextView tv) {
                showYearPicker();
            }
        });

        // The refresh gesture moves to the previous year.
        refreshLayout.B(new d_2() {
            @Override
            public void b(@NonNull com.scwang.smartrefresh.layout.e.i refreshLayout) {
                previousYear();
                TransferAccountRecordActivity.this.refreshLayout.p(0);
            }
        });

        // The load-more gesture moves to the next year.
        refreshLayout.A(new com.scwang.smartrefresh.layout.h.b() {
            @Override
            public void f(@NonNull com.scwang.smartrefresh.layout.e.i refreshLayout) {
                nextYear();
                TransferAccountRecordActivity.this.refreshLayout.l(0);
            }
        });

        adapter.g(new me.zhouzhuo810.magpiex.ui.adapter.a.d_2() {
            @Override
            public boolean onItemLongClick(View itemView, final int position) {
                S(new String[]{"删除"}, true, new f.a.a.j.a.b.b_2() {
                    @Override
                    public void a(int position1, String text) {
                        if (position1 == 0) {
                            List<AccountTransfer> list = adapter.getData();
                            // The position is checked again when the menu item is chosen, in case
                            // the list changed meanwhile.
                            if (list != null && position >= 0 && position < list.size()) {
                                AccountTransfer item = list.get(position);
                                deleteRecord(item.getId());
                            }
                        }
                    }
                });
                return true;
            }
        });
    }
}
