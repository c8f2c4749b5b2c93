/*
 * Stands in for Android-PickerView's time picker (com.bigkoo.pickerview.view.TimePickerView), which is not served:
 * show() opens a dialog with a NumberPicker for each field the type turns on, followed by its label, starting at the
 * date (now without one) and kept within the range (1900 to 2100 without one); OK calls the listener with the time.
 */
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;

import java.util.Calendar;

public class TimePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final int[] MAX = {2100, 11, 31, 23, 59, 59};
    private final TimePickerBuilder options;
    private final int[] values = new int[6];
    private final NumberPicker[] pickers = new NumberPicker[6];

    public TimePickerView(TimePickerBuilder options) {
        this.options = options;
        Calendar date = options.date != null ? options.date : Calendar.getInstance();
        for (int i = 0; i < 6; i++) values[i] = date.get(FIELDS[i]);
    }

    public void show() {
        LinearLayout row = new LinearLayout(options.context);
        row.setGravity(Gravity.CENTER);
        for (int i = 0; i < 6; i++) {
            if (!options.type[i]) continue;
            final int field = i;
            pickers[i] = new NumberPicker(options.context);
            pickers[i].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    values[field] = newVal - (field == 1 ? 1 : 0);
                    update();
                }
            });
            row.addView(pickers[i]);
            TextView label = new TextView(options.context);
            label.setText(options.labels[i]);
            row.addView(label);
        }
        update();
        AlertDialog dialog = new AlertDialog.Builder(options.context)
                .setView(row)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        Calendar time = Calendar.getInstance();
                        time.clear();
                        time.set(values[0], values[1], values[2], values[3], values[4], values[5]);
                        options.timeSelectListener.onTimeSelect(time.getTime(), null);
                    }
                })
                .create();
        // In this stub both modes open an AlertDialog with Cancel and OK, and isDialog only
        // decides whether it moves to the bottom; Android-PickerView instead shows wheels with its
        // own buttons, in a layer added to the activity's decor view unless isDialog is set.
        if (!options.isDialog) dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();
    }

    /** Keeps each field within its bounds, the range's only while the fields above stand at its edge. */
    private void update() {
        boolean atStart = options.startDate != null;
        boolean atEnd = options.endDate != null;
        for (int i = 0; i < 6; i++) {
            int min = i == 0 ? 1900 : i == 2 ? 1 : 0;
            int max = MAX[i];
            if (i == 2) {
                Calendar month = Calendar.getInstance();
                month.clear();
                month.set(values[0], values[1], 1);
                max = month.getActualMaximum(Calendar.DAY_OF_MONTH);
            }
            if (atStart) min = Math.max(min, options.startDate.get(FIELDS[i]));
            if (atEnd) max = Math.min(max, options.endDate.get(FIELDS[i]));
            values[i] = Math.max(min, Math.min(max, values[i]));
            atStart = atStart && values[i] == options.startDate.get(FIELDS[i]);
            atEnd = atEnd && values[i] == options.endDate.get(FIELDS[i]);
            if (pickers[i] != null) {
                int shift = i == 1 ? 1 : 0;
                pickers[i].setMinValue(min + shift);
                pickers[i].setMaxValue(max + shift);
                pickers[i].setValue(values[i] + shift);
            }
        }
    }
}
