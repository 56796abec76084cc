// Stand-in for Android-PickerView (com.bigkoo.pickerview): a date/time picker dialog built from
// platform NumberPickers (year, month, day, hour, minute, second as the builder's type says) under
// the caller's custom head layout; returnData() hands the chosen Date to the select listener.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;

import java.util.Calendar;

public class TimePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final TimePickerBuilder options;
    private final Dialog dialog;
    private final NumberPicker[] wheels = new NumberPicker[6];
    private final Calendar current = Calendar.getInstance();

    public TimePickerView(TimePickerBuilder options) {
        this.options = options;
        LinearLayout root = new LinearLayout(options.context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(options.bgColor);
        if (options.layoutRes != 0) {
            View head = LayoutInflater.from(options.context).inflate(options.layoutRes, root, false);
            root.addView(head);
            if (options.customListener != null) {
                options.customListener.customLayout(head);
            }
        }
        LinearLayout row = new LinearLayout(options.context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER);
        // Only the year wheel is bounded by the start and end dates. Months, days and times always
        // span their full ranges, while the library narrows them at the ends of the range.
        // Out-of-range picks are therefore only clamped later, in returnData.
        int minYear = options.startDate != null ? options.startDate.get(Calendar.YEAR) : 1900;
        int maxYear = options.endDate != null ? options.endDate.get(Calendar.YEAR) : 2100;
        int[][] ranges = {{minYear, maxYear}, {1, 12}, {1, 31}, {0, 23}, {0, 59}, {0, 59}};
        for (int i = 0; i < 6; i++) {
            NumberPicker wheel = new NumberPicker(options.context);
            wheel.setMinValue(ranges[i][0]);
            wheel.setMaxValue(ranges[i][1]);
            wheel.setWrapSelectorWheel(options.cyclic);
            wheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    fitDays();
                }
            });
            wheels[i] = wheel;
            if (options.type[i]) {
                row.addView(wheel);
                TextView label = new TextView(options.context);
                label.setText(options.labels[i]);
                label.setTextColor(options.textColorCenter);
                row.addView(label);
            }
        }
        root.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The picker always opens as a Dialog at the bottom of the screen here. The library by
        // default lays its view over the activity's content unless it is built as a dialog.
        dialog = new Dialog(options.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(options.cancelable);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        setDate(options.date != null ? options.date : Calendar.getInstance());
    }

    /** Moves the wheels to the given date. */
    public void setDate(Calendar date) {
        current.setTimeInMillis(date.getTimeInMillis());
        for (int i = 0; i < 6; i++) {
            int value = current.get(FIELDS[i]) + (i == 1 ? 1 : 0);
            wheels[i].setValue(Math.max(wheels[i].getMinValue(), Math.min(wheels[i].getMaxValue(), value)));
        }
        fitDays();
    }

    private void fitDays() {
        Calendar month = Calendar.getInstance();
        month.clear();
        month.set(wheels[0].getValue(), wheels[1].getValue() - 1, 1);
        wheels[2].setMaxValue(month.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /** Reads the wheels (hidden ones keep the set date's values) and calls the select listener. */
    public void returnData() {
        Calendar picked = (Calendar) current.clone();
        picked.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = 0; i < 6; i++) {
            if (options.type[i] && i != 2) {
                picked.set(FIELDS[i], wheels[i].getValue() - (i == 1 ? 1 : 0));
            }
        }
        int day = options.type[2] ? wheels[2].getValue() : current.get(Calendar.DAY_OF_MONTH);
        picked.set(Calendar.DAY_OF_MONTH, Math.min(day, picked.getActualMaximum(Calendar.DAY_OF_MONTH)));
        if (options.startDate != null && picked.before(options.startDate)) {
            picked.setTimeInMillis(options.startDate.getTimeInMillis());
        }
        if (options.endDate != null && picked.after(options.endDate)) {
            picked.setTimeInMillis(options.endDate.getTimeInMillis());
        }
        if (options.timeSelectListener != null) {
            options.timeSelectListener.onTimeSelect(picked.getTime(), null);
        }
    }
}
