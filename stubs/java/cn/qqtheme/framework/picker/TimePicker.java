/*
 * Replacement for cn.qqtheme.framework (a picker library that no registry serves): only what the
 * app calls. A dialog with 24-hour hour and minute wheels held within the range; 确定 reports the
 * chosen time as zero-padded strings.
 */
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

public class TimePicker {

    public static final int HOUR_24 = 0;

    public interface OnTimePickListener {
        void onTimePicked(String hour, String minute);
    }

    private final Activity activity;
    private int startHour, startMinute;
    private int endHour = 23, endMinute = 59;
    private OnTimePickListener listener;

    /**
     * The mode is ignored: the hour wheel always counts 0 to 23, unlike the library, where the
     * mode can choose a 12-hour wheel.
     */
    public TimePicker(Activity activity, int mode) {
        this.activity = activity;
    }

    public void setRangeStart(int hour, int minute) {
        startHour = hour;
        startMinute = minute;
    }

    public void setRangeEnd(int hour, int minute) {
        endHour = hour;
        endMinute = minute;
    }

    public void setOnTimePickListener(OnTimePickListener listener) {
        this.listener = listener;
    }

    public void show() {
        final Dialog dialog = new Dialog(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout wheels = new LinearLayout(activity);
        final NumberPicker hour = new NumberPicker(activity);
        final NumberPicker minute = new NumberPicker(activity);
        wheels.addView(hour, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        wheels.addView(minute, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(wheels);
        Button confirm = new Button(activity);
        confirm.setText("确定");
        root.addView(confirm);

        // Nothing sets a selection here, so the wheels open at the earliest time the range allows;
        // the library's picker opens at the current time.
        DatePicker.range(hour, startHour, endHour);
        limit(hour, minute);
        hour.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                limit(hour, minute);
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onTimePicked(DatePicker.pad(hour.getValue()), DatePicker.pad(minute.getValue()));
                }
            }
        });
        dialog.setContentView(root);
        dialog.show();
    }

    /** Keeps the minute wheel inside the range in the first and last hour. */
    private void limit(NumberPicker hour, NumberPicker minute) {
        DatePicker.range(minute, hour.getValue() == startHour ? startMinute : 0, hour.getValue() == endHour ? endMinute : 59);
    }
}
