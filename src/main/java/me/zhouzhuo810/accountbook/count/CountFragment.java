/*
 * Runs the statistics screen: a time bar picks a month, week, year or custom range, and a two-page
 * pager shows a pie chart and a line chart for that range. The fields year, month and day act as
 * an anchor date, and updateRangeText turns them into startTime and endTime according to the count
 * type stored under "sp_key_of_count_type". The prev/next buttons, both date pickers and the
 * count-type dialog each change the anchor or the range and then call onCountChanged. That method
 * redraws the range text and posts a CountTimeValueEvent carrying the new bounds. initView must
 * bind the views before applyTheme, initData or initEvent touch them, and the theme follows the
 * SpUtil night-mode flag and ChangeThemeEvent while the fragment is started.
 */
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

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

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
import me.zhouzhuo810.magpiex.ui.fragment.BaseFragment;
import me.zhouzhuo810.magpiex.ui.widget.adapter.BaseFragmentPagerAdapter;
import me.zhouzhuo810.magpiex.ui.widget.dialog.ListDialog;
import me.zhouzhuo810.magpiex.utils.DateUtil;
import me.zhouzhuo810.magpiex.utils.SpUtil;
import me.zhouzhuo810.magpiex.utils.UiUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CountFragment extends BaseFragment {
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

    /**
     * Epoch-millisecond bounds of the range now shown; 0 means never set, and only the custom case
     * checks for that to fill in defaults.
     */
    private long startTime;
    private long endTime;
    /**
     * Anchor date from which the month, week and year ranges are derived; month is 1-based here,
     * unlike Calendar.MONTH, so every conversion adds or subtracts one.
     */
    private int year;
    private int month;
    private int day;
    /**
     * The last picker built by either picker method; the cancel and ok handlers in the custom
     * layout reach it through this field, so it must be assigned before the user can tap them.
     */
    private TimePickerView picker;

    @Override
    public int getLayoutId() {
        return R.layout.fgm_count;
    }

    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        // All later setup depends on the fields filled here; until bindViews runs they are null
        // and applyTheme or initEvent would throw.
        bindViews();
    }

    /**
     * Only reached from applyTheme when the night flag is set; it ignores the custom theme colour
     * and uses fixed night resources for every part the day branch also paints.
     */
    private void applyNightTheme() {
        titleBar.setBackgroundResource(R.color.colorPrimaryNight);
        findView(R.id.ll_fgm_count_root).setBackgroundResource(R.color.colorBgNight);
        findView(R.id.ll_time_bar).setBackgroundResource(R.color.colorTimeBarNight);
        findView(R.id.line).setBackgroundResource(R.color.colorLineNight);
        indicator.setUnderlineColor(UiUtil.getColor(R.color.colorAccent));
        indicator.setTabTextColorSelect(UiUtil.getColor(R.color.colorAccent));
        indicator.setTabTextColorUnSelect(UiUtil.getColor(R.color.colorCountTimeNight));
        indicator.update();
        selectedTimeText.setTextColor(UiUtil.getColor(R.color.colorWhite70));
        midLineText.setTextColor(UiUtil.getColor(R.color.colorWhite70));
        startTimeText.setTextColor(UiUtil.getColor(R.color.colorWhite70));
        endTimeText.setTextColor(UiUtil.getColor(R.color.colorWhite70));
        ImageUtils.setTint(prevButton, UiUtil.getColor(R.color.colorCountTimeNight));
        ImageUtils.setTint(nextButton, UiUtil.getColor(R.color.colorCountTimeNight));
    }

    private void applyTheme() {
        // The custom colour is read even in night mode but only applied to the title bar in the
        // day branch; colorPrimary is the fallback when nothing was saved.
        int customColor = SpUtil.getInt("sp_key_of_note_custom_theme_color", UiUtil.getColor(R.color.colorPrimary));
        boolean isNight = SpUtil.getBoolean("sp_key_of_is_night_mode", false);
        if (isNight) {
            applyNightTheme();
        } else {
            titleBar.setBackgroundColor(customColor);
            findView(R.id.ll_fgm_count_root).setBackgroundResource(R.color.colorBg);
            findView(R.id.ll_time_bar).setBackgroundResource(R.color.colorTimeBarDay);
            findView(R.id.line).setBackgroundResource(R.color.colorLine);
            indicator.setUnderlineColor(UiUtil.getColor(R.color.colorAccent));
            indicator.setTabTextColorSelect(UiUtil.getColor(R.color.colorAccent));
            indicator.setTabTextColorUnSelect(UiUtil.getColor(R.color.colorBlack40));
            // The indicator is given new colours through setters, so update() is needed to redraw
            // its tabs with them.
            indicator.update();
            selectedTimeText.setTextColor(UiUtil.getColor(R.color.colorBlack40));
            midLineText.setTextColor(UiUtil.getColor(R.color.colorBlack40));
            startTimeText.setTextColor(UiUtil.getColor(R.color.colorBlack40));
            endTimeText.setTextColor(UiUtil.getColor(R.color.colorBlack40));
            ImageUtils.setTint(prevButton, UiUtil.getColor(R.color.colorCountTimeDay));
            ImageUtils.setTint(nextButton, UiUtil.getColor(R.color.colorCountTimeDay));
        }
    }

    /**
     * Looks up each view once by id; the two radio buttons are only read locally, while the
     * group's checked id decides income versus expense.
     */
    private void bindViews() {
        titleBar = findView(R.id.title_bar);
        typeGroup = findView(R.id.rg_type);
        RadioButton rbIn = findView(R.id.rb_in);
        RadioButton rbOut = findView(R.id.rb_out);

        prevButton = findView(R.id.iv_last);
        selectedTimeText = findView(R.id.tv_selected_time);
        midLineText = findView(R.id.tv_mid_line);
        startTimeText = findView(R.id.tv_selected_start_time);
        endTimeText = findView(R.id.tv_selected_end_time);
        nextButton = findView(R.id.iv_next);

        indicator = findView(R.id.indicator);
        viewPager = findView(R.id.view_pager);
    }

    private void showCountTypeDialog() {
        // Read once when the dialog opens: it marks the entry whose index equals the stored type
        // and is compared after the choice, so reselecting the current type saves the same value
        // and triggers no recompute.
        final int countType = SpUtil.getInt("sp_key_of_count_type", 0);
        showListDialog("\u7edf\u8ba1\u7c7b\u578b\u9009\u62e9",
                new String[]{countType == 0 ? "\u6309\u6708\u7edf\u8ba1 \u221a" : "\u6309\u6708\u7edf\u8ba1   ", countType == 1 ? "\u6309\u5468\u7edf\u8ba1 \u221a" : "\u6309\u5468\u7edf\u8ba1   ", countType == 2 ? "\u6309\u5e74\u7edf\u8ba1 \u221a" : "\u6309\u5e74\u7edf\u8ba1   ", countType == 3 ? "\u81ea\u5b9a\u4e49   \u221a" : "\u81ea\u5b9a\u4e49     "},
                true, new ListDialog.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int position, String text) {
                        // The list position is stored directly as the count type, so the entry
                        // order here must stay 0 month, 1 week, 2 year, 3 custom to match
                        // updateRangeText and the move methods.
                        switch (position) {
                            case 0:
                                SpUtil.putInt("sp_key_of_count_type", 0);
                                if (countType != 0) {
                                    onCountChanged();
                                }
                                break;
                            case 1:
                                SpUtil.putInt("sp_key_of_count_type", 1);
                                if (countType != 1) {
                                    onCountChanged();
                                }
                                break;
                            case 2:
                                SpUtil.putInt("sp_key_of_count_type", 2);
                                if (countType != 2) {
                                    onCountChanged();
                                }
                                break;
                            case 3:
                                SpUtil.putInt("sp_key_of_count_type", 3);
                                if (countType != 3) {
                                    onCountChanged();
                                }
                                break;
                        }
                    }
                });
    }

    /**
     * Edits one bound of the custom range: isStart selects whether startTime or endTime is
     * replaced, and the picker opens on that bound's current value.
     */
    private void showDatePicker(boolean isStart) {
        Calendar current = Calendar.getInstance();
        current.setTimeInMillis(isStart ? startTime : endTime);

        // The selectable dates run from a fixed lower bound up to three years after the current
        // moment.
        Calendar startDate = Calendar.getInstance();
        startDate.set(2012, Calendar.FEBRUARY, 1);
        Calendar endDate = Calendar.getInstance();
        endDate.add(Calendar.YEAR, 3);

        TimePickerBuilder pvTime = new TimePickerBuilder(getActivity(), new OnTimeSelectListener() {

            @Override
            public void onTimeSelect(Date date, View v) {
                Calendar c = Calendar.getInstance();
                c.setTime(date);
                // Besides the chosen bound, the anchor is also moved to the picked date, so
                // switching to another count type later starts from it.
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH) + 1;
                day = c.get(Calendar.DATE);
                if (isStart) {
                    startTime = date.getTime();
                } else {
                    endTime = date.getTime();
                }
                // In custom mode updateRangeText keeps both bounds because they are non-zero, so
                // the picked value is shown and posted unchanged.
                onCountChanged();
            }
        });

        pvTime.setLayoutRes(R.layout.layout_add_hint, new CustomListener() {
            @Override
            public void customLayout(View v) {
                UiUtil.scaleView(v);

                ((TextView) v.findViewById(R.id.tv_title)).setText(isStart ? "\u9009\u62e9\u5f00\u59cb\u65e5\u671f" : "\u9009\u62e9\u7ed3\u675f\u65e5\u671f");
                ((TextView) v.findViewById(R.id.tv_cancel)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closes the picker without calling returnData, so the listener above
                        // never runs and neither the range nor the anchor changes.
                        picker.dismiss();
                    }
                });
                ((TextView) v.findViewById(R.id.tv_ok)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // returnData hands the currently selected date to the OnTimeSelectListener
                        // above, which updates the range, and the picker is closed only
                        // afterwards.
                        picker.returnData();
                        picker.dismiss();
                    }
                });
            }
        });

        // year, month and day columns only
        pvTime.setType(new boolean[]{true, true, true, false, false, false});

        pvTime.setContentTextSize(18);

        pvTime.setTitleSize(20);

        pvTime.setTitleText("Title");

        pvTime.setOutSideCancelable(true);

        pvTime.isCyclic(false);

        pvTime.setTitleColor(Color.BLACK);

        pvTime.setDividerColor(getResources().getColor(R.color.colorAccent));

        pvTime.setTextColorCenter(getResources().getColor(R.color.colorAccent));

        pvTime.setTextColorOut(getResources().getColor(R.color.colorBlack60));

        pvTime.setSubmitColor(Color.BLUE);

        pvTime.setCancelColor(Color.BLUE);

        pvTime.setTitleBgColor(0xFF666666);

        pvTime.setBgColor(0xFFFFFFFF);

        // Opens the wheels on the bound being edited rather than on today.
        pvTime.setDate(current);

        pvTime.setRangDate(startDate, endDate);

        pvTime.setLabel("\u5e74", "\u6708", "\u65e5", "\u65f6", "\u5206", "\u79d2");


        pvTime.isCenterLabel(false);

        pvTime.isDialog(false);


        // Stored in the field before show so the layout's button handlers, which only fire after
        // show, find this instance.
        picker = pvTime.build();
        picker.show();
    }

    /**
     * Picks a new anchor for the month, week or year modes; unlike showDatePicker it never sets
     * startTime or endTime directly but lets updateRangeText derive them from the anchor.
     */
    private void showSingleDatePicker() {
        Calendar current = Calendar.getInstance();
        current.setTimeInMillis(startTime);

        Calendar startDate = Calendar.getInstance();
        startDate.set(2012, Calendar.FEBRUARY, 1);
        Calendar endDate = Calendar.getInstance();
        endDate.add(Calendar.YEAR, 3);

        // Read when the picker opens, so the visible columns match the count type at that moment.
        int countType = SpUtil.getInt("sp_key_of_count_type", 0);

        TimePickerBuilder pvTime = new TimePickerBuilder(getActivity(), new OnTimeSelectListener() {

            @Override
            public void onTimeSelect(Date date, View v) {
                Calendar c = Calendar.getInstance();
                c.setTime(date);
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH) + 1;
                day = c.get(Calendar.DATE);
                // Only the anchor changes here; for example, in weekly mode picking any day yields
                // the whole week that contains it once updateRangeText runs.
                onCountChanged();
            }
        });

        pvTime.setLayoutRes(R.layout.layout_add_hint, new CustomListener() {
            @Override
            public void customLayout(View v) {
                UiUtil.scaleView(v);

                ((TextView) v.findViewById(R.id.tv_title)).setText("\u9009\u62e9\u5f00\u59cb\u65e5\u671f");
                ((TextView) v.findViewById(R.id.tv_cancel)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        picker.dismiss();
                    }
                });
                ((TextView) v.findViewById(R.id.tv_ok)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        picker.returnData();
                        picker.dismiss();
                    }
                });
            }
        });

        // columns follow the count type: no month for yearly, a day only for weekly
        pvTime.setType(new boolean[]{true, countType != 2, countType == 1, false, false, false});

        pvTime.setContentTextSize(18);

        pvTime.setTitleSize(20);

        pvTime.setTitleText("Title");

        pvTime.setOutSideCancelable(true);

        pvTime.isCyclic(false);

        pvTime.setTitleColor(Color.BLACK);

        pvTime.setDividerColor(getResources().getColor(R.color.colorAccent));

        pvTime.setTextColorCenter(getResources().getColor(R.color.colorAccent));

        pvTime.setTextColorOut(getResources().getColor(R.color.colorBlack60));

        pvTime.setSubmitColor(Color.BLUE);

        pvTime.setCancelColor(Color.BLUE);

        pvTime.setTitleBgColor(0xFF666666);

        pvTime.setBgColor(0xFFFFFFFF);

        pvTime.setDate(current);

        pvTime.setRangDate(startDate, endDate);

        pvTime.setLabel("\u5e74", "\u6708", "\u65e5", "\u65f6", "\u5206", "\u79d2");


        pvTime.isCenterLabel(false);

        pvTime.isDialog(false);


        picker = pvTime.build();
        picker.show();
    }

    @Override
    public void initData() {
        applyTheme();
        // If the listener set in initEvent() is already attached and the button was not checked,
        // this also posts a CountTypeChangeEvent with false.
        typeGroup.check(R.id.rb_out);
        // Starts the anchor at today, so the first range shown is the current month, week or year
        // according to the stored type.
        year = DateUtil.getCurrentYear();
        month = DateUtil.getCurrentMonth();
        day = DateUtil.getCurrentDay();
        // Only draws the range and posts no CountTimeValueEvent; the chart pages receive startTime
        // and endTime when the pager adapter creates them.
        updateRangeText();
    }

    /**
     * Recomputes first so that the posted event carries the new bounds rather than the previous
     * ones.
     */
    private void onCountChanged() {
        updateRangeText();
        EventBus.getDefault().post(new CountTimeValueEvent(startTime, endTime));
    }

    private void updateRangeText() {
        // 0: by month, 1: by week, 2: by year, 3: custom range
        int countType = SpUtil.getInt("sp_key_of_count_type", 0);
        switch (countType) {
            case 0:
                findView(R.id.ll_custom).setVisibility(View.GONE);
                findView(R.id.ll_other).setVisibility(View.VISIBLE);
                // Month mode: the bounds come from the anchor's year and month, and the day is
                // ignored.
                startTime = DateRangeUtils.getMonthStartTime(year, month);
                endTime = DateRangeUtils.getMonthEndTime(year, month);
                selectedTimeText.setText(new StringBuilder().append(DateRangeUtils.formatDate(startTime)).append(" - ").append(DateRangeUtils.formatDate(endTime)).toString());
                break;
            case 1:
                findView(R.id.ll_custom).setVisibility(View.GONE);
                findView(R.id.ll_other).setVisibility(View.VISIBLE);
                // Week mode: the bounds come from the week that contains the anchor day.
                startTime = DateRangeUtils.getWeekStart(year, month, day);
                endTime = DateRangeUtils.getWeekEnd(year, month, day);
                selectedTimeText.setText(new StringBuilder().append(DateRangeUtils.formatDate(startTime)).append(" - ").append(DateRangeUtils.formatDate(endTime)).toString());
                break;
            case 2:
                findView(R.id.ll_custom).setVisibility(View.GONE);
                findView(R.id.ll_other).setVisibility(View.VISIBLE);
                // Year mode reuses the month helpers: the start of month 1 to the end of month 12
                // of the anchor year.
                startTime = DateRangeUtils.getMonthStartTime(year, 1);
                endTime = DateRangeUtils.getMonthEndTime(year, 12);
                selectedTimeText.setText(new StringBuilder().append(DateRangeUtils.formatDate(startTime)).append(" - ").append(DateRangeUtils.formatDate(endTime)).toString());
                break;
            case 3:
                findView(R.id.ll_custom).setVisibility(View.VISIBLE);
                findView(R.id.ll_other).setVisibility(View.GONE);
                // 0 is the only value treated as unset, so after switching from another mode the
                // custom range starts with whatever bounds that mode left behind.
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
     * Steps the anchor back by one unit of the current count type; in custom mode no case matches,
     * so the anchor stays and onCountChanged reposts the same range.
     */
    private void moveToPrevious() {
        int countType = SpUtil.getInt("sp_key_of_count_type", 0);
        switch (countType) {
            case 0:
                // Wraps across the year boundary: from month 1 the anchor moves to month 12 of the
                // previous year.
                if (month == 1) {
                    month = 12;
                    year--;
                } else {
                    month--;
                }
                break;
            case 1:
                // The helper returns a millisecond time; the anchor is reset to that calendar date
                // so updateRangeText computes the earlier week from it.
                long weekStart = DateRangeUtils.getPreviousWeekTime(year, month, day);
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(weekStart);
                year = cal.get(Calendar.YEAR);
                month = cal.get(Calendar.MONTH) + 1;
                day = cal.get(Calendar.DAY_OF_MONTH);
                break;
            case 2:
                // Resetting month and day to 1 means a later switch to month or week mode starts
                // at the beginning of the new year.
                year--;
                month = 1;
                day = 1;
                break;
        }
        onCountChanged();
    }

    private void moveToNext() {
        int countType = SpUtil.getInt("sp_key_of_count_type", 0);
        switch (countType) {
            case 0:
                // Wraps forward: from month 12 the anchor moves to month 1 of the next year; any
                // other month just increments.
                if (month == 12) {
                    month = 1;
                    year++;
                } else {
                    month++;
                }
                break;
            case 1:
                Calendar cal = Calendar.getInstance();
                // The next week is anchored on the day after endTime rather than stepped
                // by a fixed number of days, so it relies on the range left by the last
                // updateRangeText call.
                cal.setTimeInMillis(endTime + 1);
                // The new anchor date is converted back from Calendar fields, again adding one to
                // get a 1-based month.
                year = cal.get(Calendar.YEAR);
                month = cal.get(Calendar.MONTH) + 1;
                day = cal.get(Calendar.DAY_OF_MONTH);
                break;
            case 2:
                // As in moveToPrevious, month and day are reset so the anchor stays on the first
                // day of the new year.
                year++;
                month = 1;
                day = 1;
                break;
        }
        onCountChanged();
    }

    @Override
    public void initEvent() {
        // Only the right title button does anything, opening the count-type dialog; left and title
        // taps are left empty.
        titleBar.setOnTitleClickListener(new TitleBar.OnTitleClickListener() {
            @Override
            public void onRightClick(ImageView imageView, MarkView markView, TextView textView) {
                showCountTypeDialog();
            }

            @Override
            public void onLeftClick(ImageView imageView, MarkView markView, TextView textView) {

            }

            @Override
            public void onTitleClick(TextView titleTv) {

            }
        });
        // These two texts sit in the custom layout that updateRangeText shows only in custom mode,
        // so each edits one bound of that range.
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
        // The single range text is visible only in the month, week and year modes and edits the
        // anchor instead of the bounds.
        selectedTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSingleDatePicker();
            }
        });
        typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Broadcasts true only when the income button is the checked one; any other
                // checked id, including the expense button set in initData, yields false.
                EventBus.getDefault().post(new CountTypeChangeEvent(checkedId == R.id.rb_in));
            }
        });

        // Page 0 is the pie chart and every other position is the line chart; each page gets the
        // bounds current at the moment the adapter builds it, and later changes are only broadcast
        // by onCountChanged.
        viewPager.setAdapter(new BaseFragmentPagerAdapter(getChildFragmentManager(), new String[]{"\u6309\u7c7b\u578b", "\u6309\u65e5\u671f"}) {

            @Override
            protected Fragment getFragment(int position) {
                if (position == 0) {
                    return PieChartFragment.newInstance(false, startTime, endTime);
                }
                return LineChartFragment.newInstance(false, startTime, endTime);
            }

            @Override
            public int getSelectedIcon(int position) {
                return 0;
            }

            @Override
            public int getUnselectedIcon(int position) {
                return 0;
            }
        });
        // The indicator is bound after the adapter is set so it can read the pager's titles, then
        // jumps to the first page without animation.
        indicator.setViewPager(viewPager);
        indicator.setCurrentItem(0, false);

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
        // delivered here; applyTheme in initData() sets the look on setup.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Mirrors the register call in onStart, so each start and stop pair leaves the fragment
        // unregistered while stopped.
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN thread mode is needed because applyTheme changes views, which must happen on the UI
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeThemeEvent(ChangeThemeEvent event) {
        applyTheme();
    }
}
