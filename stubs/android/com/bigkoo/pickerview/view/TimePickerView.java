// Small stand-in for Android-PickerView (com.bigkoo.pickerview), which the Maven registry does not serve:
// a bottom dialog with a title bar and one NumberPicker per shown field, kept within the range dates.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The library draws its own wheel columns and, unless it is built as a dialog, lays the picker
 * over the activity's content. This stub always puts platform NumberPicker columns in a Dialog at
 * the bottom of the window.
 */
public class TimePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final int[] OFFSETS = {0, 1, 0, 0, 0, 0};
    private static final String[] TAGS = {"year", "month", "day", "hour", "min", "second"};

    private final OnTimeSelectListener listener;
    private final Calendar start;
    private final Calendar end;
    private final Calendar current;
    private final NumberPicker[] pickers = new NumberPicker[6];
    private final Dialog dialog;
    private boolean updating;

    // colors: background, title bar, title, submit, cancel, picker text; textSizes (sp): title, buttons, pickers.
    public TimePickerView(Context context, OnTimeSelectListener listener, String title, boolean[] type, String[] labels,
            Calendar startDate, Calendar endDate, Calendar date, int[] colors, int[] textSizes) {
        this.listener = listener;
        start = startDate != null ? (Calendar) startDate.clone() : dayOf(1900, Calendar.JANUARY, 1, 0);
        end = endDate != null ? (Calendar) endDate.clone() : dayOf(2100, Calendar.DECEMBER, 31, 86399999);
        current = date != null ? (Calendar) date.clone() : Calendar.getInstance();
        current.set(Calendar.MILLISECOND, 0);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(colors[0]);

        LinearLayout titleBar = new LinearLayout(context);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        titleBar.setBackgroundColor(colors[1]);
        final TextView cancel = text(context, "取消", "cancel", colors[4], textSizes[1]);
        TextView titleView = text(context, title, "title", colors[2], textSizes[0]);
        titleView.setGravity(Gravity.CENTER);
        final TextView submit = text(context, "确定", "submit", colors[3], textSizes[1]);
        titleBar.addView(cancel);
        titleBar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        titleBar.addView(submit);
        root.addView(titleBar);

        LinearLayout wheels = new LinearLayout(context);
        wheels.setGravity(Gravity.CENTER);
        float contentPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizes[2],
                context.getResources().getDisplayMetrics());
        for (int i = 0; i < FIELDS.length; i++) {
            if (type == null || i >= type.length || !type[i]) {
                continue;
            }
            NumberPicker picker = new NumberPicker(context) {
                @Override
                public void setValue(int value) {
                    super.setValue(value);
                    onPickerChanged();
                }
            };
            picker.setTag(TAGS[i]);
            picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            picker.setWrapSelectorWheel(false);
            if (i >= 1) {
                picker.setFormatter(new NumberPicker.Formatter() {
                    @Override
                    public String format(int value) {
                        return String.format(Locale.ROOT, "%02d", value);
                    }
                });
            }
            // Here the text colour and size reach the columns only on Android 10 and later, since
            // that is the first level where NumberPicker has these setters. The library's wheels
            // apply them on every version.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                picker.setTextColor(colors[5]);
                picker.setTextSize(contentPx);
            }
            picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker p, int oldValue, int newValue) {
                    onPickerChanged();
                }
            });
            pickers[i] = picker;
            wheels.addView(picker);
            String label = labels != null && i < labels.length ? labels[i] : null;
            if (label != null && !label.isEmpty()) {
                wheels.addView(text(context, label, null, colors[5], textSizes[2]));
            }
        }
        root.addView(wheels);
        refresh();

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readPickers();
                refresh();
                if (TimePickerView.this.listener != null) {
                    // In this stub the view passed back is always the submit button. The library
                    // passes the view that was given to show(View), or null when none was given.
                    TimePickerView.this.listener.onTimeSelect(new Date(current.getTimeInMillis()), submit);
                }
                dismiss();
            }
        });

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(colors[0]));
            window.getDecorView().setPadding(0, 0, 0, 0);
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    /**
     * This stub returns the dialog every time, whereas in the library this is null unless the
     * picker was built as a dialog.
     */
    public Dialog getDialog() {
        return dialog;
    }

    private static Calendar dayOf(int year, int month, int day, int millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        calendar.add(Calendar.MILLISECOND, millis);
        return calendar;
    }

    private static TextView text(Context context, String text, String tag, int color, int sizeSp) {
        TextView view = new TextView(context);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setText(text);
        view.setTag(tag);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        return view;
    }

    private void onPickerChanged() {
        if (!updating) {
            readPickers();
            refresh();
        }
    }

    private void readPickers() {
        int[] values = new int[FIELDS.length];
        for (int i = 0; i < FIELDS.length; i++) {
            values[i] = pickers[i] != null ? pickers[i].getValue() - OFFSETS[i] : current.get(FIELDS[i]);
        }
        current.set(Calendar.DAY_OF_MONTH, 1);
        current.set(Calendar.YEAR, values[0]);
        current.set(Calendar.MONTH, values[1]);
        current.set(Calendar.DAY_OF_MONTH, Math.min(values[2], current.getActualMaximum(Calendar.DAY_OF_MONTH)));
        current.set(Calendar.HOUR_OF_DAY, values[3]);
        current.set(Calendar.MINUTE, values[4]);
        current.set(Calendar.SECOND, values[5]);
    }

    private void refresh() {
        if (current.before(start)) {
            current.setTimeInMillis(start.getTimeInMillis());
        } else if (current.after(end)) {
            current.setTimeInMillis(end.getTimeInMillis());
        }
        int[] lows = {start.get(Calendar.YEAR), 0, 1, 0, 0, 0};
        int[] highs = {end.get(Calendar.YEAR), 11, current.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59, 59};
        boolean atStart = true;
        boolean atEnd = true;
        updating = true;
        for (int i = 0; i < FIELDS.length; i++) {
            int value = current.get(FIELDS[i]);
            int low = atStart ? Math.max(lows[i], start.get(FIELDS[i])) : lows[i];
            int high = atEnd ? Math.min(highs[i], end.get(FIELDS[i])) : highs[i];
            atStart &= value == start.get(FIELDS[i]);
            atEnd &= value == end.get(FIELDS[i]);
            NumberPicker picker = pickers[i];
            if (picker != null) {
                picker.setMinValue(0);
                picker.setMaxValue(high + OFFSETS[i]);
                picker.setMinValue(low + OFFSETS[i]);
                picker.setValue(value + OFFSETS[i]);
            }
        }
        updating = false;
    }
}
