/*
 * The constructor resolves the range and the start date, builds three wheels and fills them
 * through updateRanges. updateRanges runs again whenever year or month changes, so the month and
 * day wheels never leave the range. Months are shown 1 to 12 while Calendar uses 0 to 11, so
 * values are shifted by one in both directions. returnData builds the Date from the three wheel
 * values at midnight local time.
 */
package com.welvodor.breader.usercenter.view.widget.pickview;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.welvodor.breader.usercenter.view.widget.pickview.listener.CustomListener;

import java.util.Calendar;
import java.util.Date;

/**
 * Year, month and day wheels kept inside a date range (default 1900-01-01 to 2100-12-31) and
 * opening on the set date (default today). returnData reports the chosen day and closes the picker.
 */
public class TimePickerView extends BasePickerView {

    public enum Type {
        YEAR_MONTH_DAY
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private Calendar date;
        private Calendar startDate;
        private Calendar endDate;
        private int layoutRes;
        private CustomListener customListener;
        /**
         * The divider colour used when setDividerColor isn't called.
         */
        private int dividerColor = 0xFFDDDDDD;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /** Only YEAR_MONTH_DAY exists: the wheels are always year, month and day. */
        public Builder setType(Type type) {
            return this;
        }

        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        public Builder setRangeDate(Calendar startDate, Calendar endDate) {
            this.startDate = startDate;
            this.endDate = endDate;
            return this;
        }

        public Builder setLayoutRes(int res, CustomListener customListener) {
            this.layoutRes = res;
            this.customListener = customListener;
            return this;
        }

        public Builder setDividerColor(int dividerColor) {
            this.dividerColor = dividerColor;
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }

    private final OnTimeSelectListener listener;
    private final Calendar start;
    private final Calendar end;
    private final NumberPicker year;
    private final NumberPicker month;
    private final NumberPicker day;

    private TimePickerView(Builder b) {
        super(b.context, b.layoutRes, b.customListener, b.dividerColor);
        listener = b.listener;
        // Calendar months are 0-based here: 0 is January and 11 is December.
        start = b.startDate != null ? b.startDate : day(1900, 0, 1);
        end = b.endDate != null ? b.endDate : day(2100, 11, 31);
        Calendar date = b.date != null ? b.date : Calendar.getInstance();
        // The start date is clamped into the range, so every wheel value it sets is inside that
        // wheel's bounds.
        if (date.before(start)) {
            date = start;
        } else if (date.after(end)) {
            date = end;
        }
        year = addWheel();
        month = addWheel();
        day = addWheel();
        year.setMinValue(start.get(Calendar.YEAR));
        year.setMaxValue(end.get(Calendar.YEAR));
        year.setValue(date.get(Calendar.YEAR));
        // updateRanges reads the current year and month, so it runs once after the year is set and
        // again after the month is set; each wheel's range is therefore in place before its value
        // is set.
        updateRanges();
        // Calendar months are 0-based, while the wheel shows 1 to 12.
        month.setValue(date.get(Calendar.MONTH) + 1);
        updateRanges();
        day.setValue(date.get(Calendar.DAY_OF_MONTH));
        NumberPicker.OnValueChangeListener onChange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateRanges();
            }
        };
        // Day changes need no listener, because they don't affect any other wheel's range.
        year.setOnValueChangedListener(onChange);
        month.setOnValueChangedListener(onChange);
    }

    private static Calendar day(int y, int m, int d) {
        Calendar c = Calendar.getInstance();
        // clear() removes the current time of day, so the result is midnight of that day.
        c.clear();
        c.set(y, m, d);
        return c;
    }

    /** Limits the month wheel to the range within the chosen year, the day wheel within the month. */
    private void updateRanges() {
        int y = year.getValue();
        int sy = start.get(Calendar.YEAR), sm = start.get(Calendar.MONTH) + 1, sd = start.get(Calendar.DAY_OF_MONTH);
        int ey = end.get(Calendar.YEAR), em = end.get(Calendar.MONTH) + 1, ed = end.get(Calendar.DAY_OF_MONTH);
        // The minimum is reset to 1 first, so setting the maximum can't clash with an old, larger
        // minimum. NumberPicker clamps the current value into each new range. With the range
        // 2020-03-15 to 2021-08-20, year 2021 allows months 1 to 8 and year 2020 months 3 to 12;
        // month 1 becomes 3 on switching to 2020.
        month.setMinValue(1);
        month.setMaxValue(y == ey ? em : 12);
        month.setMinValue(y == sy ? sm : 1);
        int m = month.getValue();
        // The number of days in the chosen month, such as 29 for February 2024; m - 1 converts
        // back to a 0-based month.
        int max = day(y, m - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
        day.setMinValue(1);
        // In the end month the maximum is the smaller of ed and the month's length, and in the
        // start month the minimum is sd. With a start of 2020-03-15, March 2020 offers days 15 to
        // 31.
        day.setMaxValue(y == ey && m == em ? Math.min(max, ed) : max);
        day.setMinValue(y == sy && m == sm ? sd : 1);
    }

    public void returnData(View v) {
        if (listener != null) {
            // The month is shifted back to 0-based; the Date falls at midnight local time because
            // day() clears the time.
            listener.onTimeSelect(day(year.getValue(), month.getValue() - 1, day.getValue()).getTime(), v);
        }
        dismiss();
    }
}
