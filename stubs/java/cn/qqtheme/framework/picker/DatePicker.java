/*
 * Replacement for cn.qqtheme.framework (a picker library that no registry serves): only what the
 * app calls. A dialog with year, month and day wheels held within the range; 确定 reports the
 * chosen date as zero-padded strings.
 */
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DatePicker {

    public interface OnYearMonthDayPickListener {
        void onDatePicked(String year, String month, String day);
    }

    private final Activity activity;
    private int animationStyle;
    private Calendar start = new GregorianCalendar(2000, 0, 1);
    private Calendar end = new GregorianCalendar(2050, 11, 31);
    private Calendar selected = Calendar.getInstance();
    private OnYearMonthDayPickListener listener;

    public DatePicker(Activity activity) {
        this.activity = activity;
    }

    public void setAnimationStyle(int animationStyle) {
        this.animationStyle = animationStyle;
    }

    public void setRangeStart(int year, int month, int day) {
        start = new GregorianCalendar(year, month - 1, day);
    }

    public void setRangeEnd(int year, int month, int day) {
        end = new GregorianCalendar(year, month - 1, day);
    }

    public void setSelectedItem(int year, int month, int day) {
        selected = new GregorianCalendar(year, month - 1, day);
    }

    public void setOnDatePickListener(OnYearMonthDayPickListener listener) {
        this.listener = listener;
    }

    public void show() {
        if (selected.before(start)) selected = (Calendar) start.clone();
        if (selected.after(end)) selected = (Calendar) end.clone();
        final Dialog dialog = new Dialog(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout wheels = new LinearLayout(activity);
        final NumberPicker year = wheel(wheels);
        final NumberPicker month = wheel(wheels);
        final NumberPicker day = wheel(wheels);
        root.addView(wheels);
        // Only a 确定 button is added, so the dialog can only be left unconfirmed by the system's
        // own cancel, and then the listener is not called; the library's popup also shows a 取消
        // button beside 确定.
        Button confirm = new Button(activity);
        confirm.setText("确定");
        root.addView(confirm);

        year.setMinValue(start.get(Calendar.YEAR));
        year.setMaxValue(end.get(Calendar.YEAR));
        year.setValue(selected.get(Calendar.YEAR));
        month.setValue(selected.get(Calendar.MONTH) + 1);
        day.setValue(selected.get(Calendar.DAY_OF_MONTH));
        limit(year, month, day);
        NumberPicker.OnValueChangeListener onChange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                limit(year, month, day);
            }
        };
        year.setOnValueChangedListener(onChange);
        month.setOnValueChangedListener(onChange);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onDatePicked(String.valueOf(year.getValue()), pad(month.getValue()), pad(day.getValue()));
                }
            }
        });
        dialog.setContentView(root);
        if (animationStyle != 0) {
            dialog.getWindow().setWindowAnimations(animationStyle);
        }
        dialog.show();
    }

    /** Keeps the month and day wheels inside the range and the month's length. */
    private void limit(NumberPicker year, NumberPicker month, NumberPicker day) {
        int y = year.getValue();
        range(month, y == start.get(Calendar.YEAR) ? start.get(Calendar.MONTH) + 1 : 1,
                y == end.get(Calendar.YEAR) ? end.get(Calendar.MONTH) + 1 : 12);
        int m = month.getValue();
        boolean first = y == start.get(Calendar.YEAR) && m == start.get(Calendar.MONTH) + 1;
        boolean last = y == end.get(Calendar.YEAR) && m == end.get(Calendar.MONTH) + 1;
        range(day, first ? start.get(Calendar.DAY_OF_MONTH) : 1,
                last ? end.get(Calendar.DAY_OF_MONTH) : new GregorianCalendar(y, m - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    /** Sets the wheel's bounds, keeping its value, or the nearest bound. */
    static void range(NumberPicker wheel, int min, int max) {
        int value = wheel.getValue();
        wheel.setMinValue(0);
        wheel.setMaxValue(max);
        wheel.setMinValue(min);
        wheel.setValue(Math.max(min, Math.min(max, value)));
    }

    private NumberPicker wheel(LinearLayout wheels) {
        NumberPicker wheel = new NumberPicker(activity);
        wheel.setMaxValue(31);
        wheels.addView(wheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    static String pad(int value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }
}
