package me.zhouzhuo810.accountbook.count;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import e.a.a.k.b;

import f.a.a.j.b.a;

import java.util.Calendar;
import java.util.Date;

import me.zhouzhuo810.accountbook.R;
import me.zhouzhuo810.accountbook.util.DateRangeUtils;
import me.zhouzhuo810.accountbook.util.ImageUtils;
import me.zhouzhuo810.accountbook.data.event.ChangeThemeEvent;
import me.zhouzhuo810.accountbook.data.event.CountTimeValueEvent;
import me.zhouzhuo810.accountbook.data.event.CountTypeChangeEvent;
import me.zhouzhuo810.accountbook.ui.chart.LineChartFragment;
import me.zhouzhuo810.accountbook.ui.chart.PieChartFragment;
import me.zhouzhuo810.accountbook.ui.widget.NoConflictViewPager;
import me.zhouzhuo810.magpiex.ui.widget.Indicator;
import me.zhouzhuo810.magpiex.ui.widget.MarkView;
import me.zhouzhuo810.magpiex.ui.widget.TitleBar;
import me.zhouzhuo810.magpiex.utils.j;
import me.zhouzhuo810.magpiex.utils.y;
import me.zhouzhuo810.magpiex.utils.z;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CountFragment extends a {
    private TitleBar titleBar;
    private RadioGroup typeGroup;
    private ImageView prevButton;
    private TextView selectedTimeText;
    private TextView midLineText;
    private TextView startTimeText;
    private TextView endTimeText;
    private ImageView nextButton;
    private Indicator indicator;
    private NoConflictViewPager viewPager;

    private long startTime;
    private long endTime;
    private int year;
    private int month;
    private int day;
    private b picker;

    @Override
    public int b() {
        return R.layout.fgm_count;
    }

    @Override
    public void c(@Nullable Bundle savedInstanceState) {
        bindViews();
    }

    private void applyNightTheme() {
        titleBar.setBackgroundResource(R.color.colorPrimaryNight);
        k(R.id.ll_fgm_count_root).setBackgroundResource(R.color.colorBgNight);
        k(R.id.ll_time_bar).setBackgroundResource(R.color.colorTimeBarNight);
        k(R.id.line).setBackgroundResource(R.color.colorLineNight);
        indicator.H(y.a(R.color.colorAccent));
        indicator.F(y.a(R.color.colorAccent));
        indicator.G(y.a(R.color.colorCountTimeNight));
        indicator.M();
        selectedTimeText.setTextColor(y.a(R.color.colorWhite70));
        midLineText.setTextColor(y.a(R.color.colorWhite70));
        startTimeText.setTextColor(y.a(R.color.colorWhite70));
        endTimeText.setTextColor(y.a(R.color.colorWhite70));
        ImageUtils.setTint(prevButton, y.a(R.color.colorCountTimeNight));
        ImageUtils.setTint(nextButton, y.a(R.color.colorCountTimeNight));
    }

    private void applyTheme() {
        // In night mode the custom title color is ignored and fixed night colors are used instead.
        int customColor = z.d("sp_key_of_note_custom_theme_color", y.a(R.color.colorPrimary));
        boolean isNight = z.a("sp_key_of_is_night_mode", false);
        if (isNight) {
            applyNightTheme();
        } else {
            titleBar.setBackgroundColor(customColor);
            k(R.id.ll_fgm_count_root).setBackgroundResource(R.color.colorBg);
            k(R.id.ll_time_bar).setBackgroundResource(R.color.colorTimeBarDay);
            k(R.id.line).setBackgroundResource(R.color.colorLine);
            indicator.H(y.a(R.color.colorAccent));
            indicator.F(y.a(R.color.colorAccent));
            indicator.G(y.a(R.color.colorBlack40));
            indicator.M();
            selectedTimeText.setTextColor(y.a(R.color.colorBlack40));
            midLineText.setTextColor(y.a(R.color.colorBlack40));
            startTimeText.setTextColor(y.a(R.color.colorBlack40));
            endTimeText.setTextColor(y.a(R.color.colorBlack40));
            ImageUtils.setTint(prevButton, y.a(R.color.colorCountTimeDay));
            ImageUtils.setTint(nextButton, y.a(R.color.colorCountTimeDay));
        }
    }

    private void bindViews() {
        titleBar = k(R.id.title_bar);
        typeGroup = k(R.id.rg_type);
        RadioButton rbIn = k(R.id.rb_in);
        RadioButton rbOut = k(R.id.rb_out);

        prevButton = k(R.id.iv_last);
        selectedTimeText = k(R.id.tv_selected_time);
        midLineText = k(R.id.tv_mid_line);
        startTimeText = k(R.id.tv_selected_start_time);
        endTimeText = k(R.id.tv_selected_end_time);
        nextButton = k(R.id.iv_next);

        indicator = k(R.id.indicator);
        viewPager = k(R.id.view_pager);
    }

    private void showCountTypeDialog() {
        // Read once when the dialog opens; a choice is always stored, but the range is only
        // recomputed and posted when it differs from this value.
        final int countType = z.d("sp_key_of_count_type", 0);
        H("\u7edf\u8ba1\u7c7b\u578b\u9009\u62e9",
                new String[]{countType == 0 ? "\u6309\u6708\u7edf\u8ba1 \u221a" : "\u6309\u6708\u7edf\u8ba1   ", countType == 1 ? "\u6309\u5468\u7edf\u8ba1 \u221a" : "\u6309\u5468\u7edf\u8ba1   ", countType == 2 ? "\u6309\u5e74\u7edf\u8ba1 \u221a" : "\u6309\u5e74\u7edf\u8ba1   ", countType == 3 ? "\u81ea\u5b9a\u4e49   \u221a" : "\u81ea\u5b9a\u4e49     "},
                true, new f.a.a.j.a.b.b_2() {
                    @Override
                    public void a(int position, String text) {
                        // The chosen position is stored as the count type, so the item order has
                        // to follow the mapping in updateRangeText.
                        switch (position) {
                            case 0:
                                z.k("sp_key_of_count_type", 0);
                                if (countType != 0) {
                                    onCountChanged();
                                }
                                break;
                            case 1:
                                z.k("sp_key_of_count_type", 1);
                                if (countType != 1) {
                                    onCountChanged();
                                }
                                break;
                            case 2:
                                z.k("sp_key_of_count_type", 2);
                                if (countType != 2) {
                                    onCountChanged();
                                }
                                break;
                            case 3:
                                z.k("sp_key_of_count_type", 3);
                                if (countType != 3) {
                                    onCountChanged();
                                }
                                break;
                        }
                    }
                });
    }

    /**
     * Picker for one end of the custom range. isStart picks which field seeds the picker and which
     * field the chosen date replaces.
     */
    private void showDatePicker(boolean isStart) {
        Calendar current = Calendar.getInstance();
        current.setTimeInMillis(isStart ? startTime : endTime);

        Calendar startDate = Calendar.getInstance();
        startDate.set(2012, 1, 1);
        Calendar endDate = Calendar.getInstance();
        // The upper bound is three years after today.
        endDate.add(Calendar.YEAR, 3);

        e.a.a.g.a pvTime = new e.a.a.g.a(getActivity(), new e.a.a.i.e_2() {

            @Override
            public void a(Date date, View v) {
                Calendar c = Calendar.getInstance();
                c.setTime(date);
                // Calendar months are 0-based while month is kept as 1 to 12, hence the + 1. The
                // anchor date moves too, so a later switch away from custom starts from the picked
                // day.
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH) + 1;
                day = c.get(Calendar.DATE);
                if (isStart) {
                    startTime = date.getTime();
                } else {
                    endTime = date.getTime();
                }
                onCountChanged();
            }
        });

        pvTime.k(R.layout.layout_add_hint, new e.a.a.i.a() {
            @Override
            public void a(View v) {
                y.d(v);

                ((TextView) v.findViewById(R.id.tv_title)).setText(isStart ? "\u9009\u62e9\u5f00\u59cb\u65e5\u671f" : "\u9009\u62e9\u7ed3\u675f\u65e5\u671f");
                ((TextView) v.findViewById(R.id.tv_cancel)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the picker field rather than a local, so it acts on whichever
                        // picker was built last.
                        picker.f();
                    }
                });
                ((TextView) v.findViewById(R.id.tv_ok)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        picker.z();
                        picker.f();
                    }
                });
            }
        });

        // year, month and day columns only
        pvTime.u(new boolean[]{true, true, true, false, false, false});

        pvTime.g(18);

        pvTime.s(20);

        pvTime.t("Title");

        pvTime.l(true);

        pvTime.c(false);

        pvTime.r(Color.BLACK);

        pvTime.i(getResources().getColor(R.color.colorAccent));

        pvTime.o(getResources().getColor(R.color.colorAccent));

        pvTime.p(getResources().getColor(R.color.colorBlack60));

        pvTime.n(Color.BLUE);

        pvTime.f(Color.BLUE);

        pvTime.q(0xFF666666);

        pvTime.e(0xFFFFFFFF);

        pvTime.h(current);

        pvTime.m(startDate, endDate);

        pvTime.j("\u5e74", "\u6708", "\u65e5", "\u65f6", "\u5206", "\u79d2");


        pvTime.b(false);

        pvTime.d(false);


        // Stored in the field so the cancel and OK listeners above can reach the built picker; a
        // picker opened later replaces it.
        picker = pvTime.a();
        picker.t();
    }

    /**
     * Picker for the anchor date of the month, week and year modes. Only year, month and day
     * change here; startTime and endTime are recomputed from them in updateRangeText.
     */
    private void showSingleDatePicker() {
        Calendar current = Calendar.getInstance();
        current.setTimeInMillis(startTime);

        Calendar startDate = Calendar.getInstance();
        startDate.set(2012, 1, 1);
        Calendar endDate = Calendar.getInstance();
        endDate.add(Calendar.YEAR, 3);

        int countType = z.d("sp_key_of_count_type", 0);

        e.a.a.g.a pvTime = new e.a.a.g.a(getActivity(), new e.a.a.i.e_2() {

            @Override
            public void a(Date date, View v) {
                Calendar c = Calendar.getInstance();
                c.setTime(date);
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH) + 1;
                day = c.get(Calendar.DATE);
                onCountChanged();
            }
        });

        pvTime.k(R.layout.layout_add_hint, new e.a.a.i.a() {
            @Override
            public void a(View v) {
                y.d(v);

                ((TextView) v.findViewById(R.id.tv_title)).setText("\u9009\u62e9\u5f00\u59cb\u65e5\u671f");
                ((TextView) v.findViewById(R.id.tv_cancel)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        picker.f();
                    }
                });
                ((TextView) v.findViewById(R.id.tv_ok)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        picker.z();
                        picker.f();
                    }
                });
            }
        });

        // columns follow the count type: no month for yearly, a day only for weekly
        pvTime.u(new boolean[]{true, countType != 2, countType == 1, false, false, false});

        pvTime.g(18);

        pvTime.s(20);

        pvTime.t("Title");

        pvTime.l(true);

        pvTime.c(false);

        pvTime.r(Color.BLACK);

        pvTime.i(getResources().getColor(R.color.colorAccent));

        pvTime.o(getResources().getColor(R.color.colorAccent));

        pvTime.p(getResources().getColor(R.color.colorBlack60));

        pvTime.n(Color.BLUE);

        pvTime.f(Color.BLUE);

        pvTime.q(0xFF666666);

        pvTime.e(0xFFFFFFFF);

        pvTime.h(current);

        pvTime.m(startDate, endDate);

        pvTime.j("\u5e74", "\u6708", "\u65e5", "\u65f6", "\u5206", "\u79d2");


        pvTime.b(false);

        pvTime.d(false);


        picker = pvTime.a();
        picker.t();
    }

    @Override
    public void a() {
        applyTheme();
        // If the listener set in d() is already attached and the button was not checked, this also
        // posts a CountTypeChangeEvent with false.
        typeGroup.check(R.id.rb_out);
        year = j.g();
        month = j.f();
        day = j.e();
        // Computes the first range without posting it; the chart pages read startTime and endTime
        // when they are created.
        updateRangeText();
    }

    /**
     * Every range change goes through here so the shown text and the posted CountTimeValueEvent
     * carry the same startTime and endTime.
     */
    private void onCountChanged() {
        updateRangeText();
        EventBus.getDefault().post(new CountTimeValueEvent(startTime, endTime));
    }

    /**
     * Derives startTime and endTime from year, month and day for the stored count type and shows
     * them. It posts nothing, so callers that change the range use onCountChanged. A type outside
     * 0 to 3 leaves the range and views untouched.
     */
    private void updateRangeText() {
        // 0: by month, 1: by week, 2: by year, 3: custom range
        int countType = z.d("sp_key_of_count_type", 0);
        switch (countType) {
            case 0:
                k(R.id.ll_custom).setVisibility(View.GONE);
                k(R.id.ll_other).setVisibility(View.VISIBLE);
                startTime = DateRangeUtils.getMonthStart(year, month);
                endTime = DateRangeUtils.getMonthEnd(year, month);
                selectedTimeText.setText(new StringBuilder().append(DateRangeUtils.formatDate(startTime)).append(" - ").append(DateRangeUtils.formatDate(endTime)).toString());
                break;
            case 1:
                k(R.id.ll_custom).setVisibility(View.GONE);
                k(R.id.ll_other).setVisibility(View.VISIBLE);
                startTime = DateRangeUtils.getWeekStart(year, month, day);
                endTime = DateRangeUtils.getWeekEnd(year, month, day);
                selectedTimeText.setText(new StringBuilder().append(DateRangeUtils.formatDate(startTime)).append(" - ").append(DateRangeUtils.formatDate(endTime)).toString());
                break;
            case 2:
                k(R.id.ll_custom).setVisibility(View.GONE);
                k(R.id.ll_other).setVisibility(View.VISIBLE);
                // The year range runs from the start of January to the end of December of the
                // anchor year.
                startTime = DateRangeUtils.getMonthStart(year, 1);
                endTime = DateRangeUtils.getMonthEnd(year, 12);
                selectedTimeText.setText(new StringBuilder().append(DateRangeUtils.formatDate(startTime)).append(" - ").append(DateRangeUtils.formatDate(endTime)).toString());
                break;
            case 3:
                k(R.id.ll_custom).setVisibility(View.VISIBLE);
                k(R.id.ll_other).setVisibility(View.GONE);
                // Zero means not set yet. The other count types overwrite both fields, so
                // switching to custom after them keeps their last range instead of the defaults.
                if (startTime == 0L) {
                    startTime = DateRangeUtils.getDefaultStartTime();
                }
                if (endTime == 0L) {
                    endTime = DateRangeUtils.getDefaultEndTime();
                }
                startTimeText.setText(DateRangeUtils.formatDate(startTime));
                endTimeText.setText(DateRangeUtils.formatDate(endTime));
                break;
        }
    }

    /**
     * Moves the anchor one period back for the stored count type. Custom range (3) has no branch,
     * so its dates stay as they are but the range is still reposted.
     */
    private void moveToPrevious() {
        int countType = z.d("sp_key_of_count_type", 0);
        switch (countType) {
            case 0:
                // Wraps across the year boundary, e.g. month 1 of 2024 becomes month 12 of 2023.
                if (month == 1) {
                    month = 12;
                    year--;
                } else {
                    month--;
                }
                break;
            case 1:
                // The returned time only supplies the new anchor date; the shown week is
                // recomputed from year, month and day in updateRangeText.
                long weekStart = DateRangeUtils.getPreviousWeekTime(year, month, day);
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(weekStart);
                year = cal.get(Calendar.YEAR);
                month = cal.get(Calendar.MONTH) + 1;
                day = cal.get(Calendar.DAY_OF_MONTH);
                break;
            case 2:
                // Month and day reset to 1, so a later switch to monthly or weekly starts at
                // January 1 of the new year.
                year--;
                month = 1;
                day = 1;
                break;
        }
        onCountChanged();
    }

    private void moveToNext() {
        int countType = z.d("sp_key_of_count_type", 0);
        switch (countType) {
            case 0:
                // Wraps forward, e.g. month 12 of 2024 becomes month 1 of 2025.
                if (month == 12) {
                    month = 1;
                    year++;
                } else {
                    month++;
                }
                break;
            case 1:
                Calendar cal = Calendar.getInstance();
                // The next week is anchored on the date of the current endTime rather than stepped
                // by a fixed number of days, so it relies on the range left by the last
                // updateRangeText call.
                cal.setTimeInMillis(endTime);
                year = cal.get(Calendar.YEAR);
                month = cal.get(Calendar.MONTH) + 1;
                day = cal.get(Calendar.DAY_OF_MONTH);
                break;
            case 2:
                year++;
                month = 1;
                day = 1;
                break;
        }
        onCountChanged();
    }

    @Override
    public void d() {
        titleBar.setOnTitleClickListener(new TitleBar.f_2() {
            @Override
            public void c(ImageView imageView, MarkView markView, TextView textView) {
                showCountTypeDialog();
            }

            @Override
            public void b(ImageView imageView, MarkView markView, TextView textView) {

            }

            @Override
            public void a(TextView titleTv) {

            }
        });
        startTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(true);
            }
        });
        endTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(false);
            }
        });
        selectedTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSingleDatePicker();
            }
        });
        typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The flag is true only when rb_in is checked; any other id posts false.
                EventBus.getDefault().post(new CountTypeChangeEvent(checkedId == R.id.rb_in));
            }
        });

        viewPager.setAdapter(new me.zhouzhuo810.magpiex.ui.widget.a.a(getChildFragmentManager(), new String[]{"\u6309\u7c7b\u578b", "\u6309\u65e5\u671f"}) {

            // A page gets the range current at its creation; later range changes reach it through
            // CountTimeValueEvent.
            @Override
            protected Fragment x(int position) {
                if (position == 0) {
                    return PieChartFragment.newInstance(false, startTime, endTime);
                }
                return LineChartFragment.newInstance(false, startTime, endTime);
            }

            @Override
            public int a(int position) {
                return 0;
            }

            @Override
            public int b(int position) {
                return 0;
            }
        });
        indicator.L(viewPager);
        indicator.E(0, false);

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToPrevious();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToNext();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so theme changes while stopped are not
        // delivered here; applyTheme in a() sets the look on setup.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeThemeEvent(ChangeThemeEvent event) {
        applyTheme();
    }
}
