// Stand-in for the PersianDatePicker library (not served by any registry here): only the members this app calls.
package ir.hamsaa.persiandatepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import ir.hamsaa.persiandatepicker.util.PersianCalendar;

/**
 * A dialog with three NumberPickers (year, month, day) in the Jalali calendar, starting on today.
 * The positive button hands the chosen date to the Listener, the negative button or back closes it
 * with onDismissed, and the today button moves the pickers back to today.
 */
public class PersianDatePickerDialog {

    private final Context context;
    private Listener listener;
    private String positiveText = "OK";
    private String negativeText = "Cancel";
    private String todayText = "Today";
    private boolean todayVisible;
    private int minYear = 1300;
    private int maxYear = -1;
    private Integer actionTextColor;
    private Integer backgroundColor;
    private Integer pickerBackgroundColor;
    private Typeface typeface;
    private int titleType;
    private boolean showInBottomSheet;

    public PersianDatePickerDialog(Context context) {
        this.context = context;
    }

    public PersianDatePickerDialog setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public PersianDatePickerDialog setPositiveButtonString(String text) {
        positiveText = text;
        return this;
    }

    public PersianDatePickerDialog setNegativeButton(String text) {
        negativeText = text;
        return this;
    }

    public PersianDatePickerDialog setTodayButton(String text) {
        todayText = text;
        return this;
    }

    public PersianDatePickerDialog setTodayButtonVisible(boolean visible) {
        todayVisible = visible;
        return this;
    }

    public PersianDatePickerDialog setMinYear(int year) {
        minYear = year;
        return this;
    }

    /** -1 (or any value not above 0) means the current Jalali year. */
    public PersianDatePickerDialog setMaxYear(int year) {
        maxYear = year;
        return this;
    }

    public PersianDatePickerDialog setActionTextColor(int color) {
        actionTextColor = color;
        return this;
    }

    public PersianDatePickerDialog setBackgroundColor(int color) {
        backgroundColor = color;
        return this;
    }

    public PersianDatePickerDialog setPickerBackgroundColor(int color) {
        pickerBackgroundColor = color;
        return this;
    }

    public PersianDatePickerDialog setTypeFace(Typeface typeface) {
        this.typeface = typeface;
        return this;
    }

    /** The title shows the chosen date: 1 with its weekday, any other positive value without, 0 none. */
    public PersianDatePickerDialog setTitleType(int type) {
        titleType = type;
        return this;
    }

    public PersianDatePickerDialog setShowInBottomSheet(boolean bottom) {
        showInBottomSheet = bottom;
        return this;
    }

    public void show() {
        PersianCalendar today = new PersianCalendar();
        int lastYear = maxYear > 0 ? maxYear : today.getPersianYear();
        NumberPicker year = picker(Math.min(minYear, lastYear), lastYear, today.getPersianYear());
        NumberPicker month = picker(1, 12, today.getPersianMonth());
        month.setDisplayedValues(PersianCalendar.MONTH_NAMES);
        NumberPicker day = picker(1, 31, today.getPersianDay());

        TextView title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(18);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        title.setPadding(pad, pad, pad, 0);
        if (typeface != null) title.setTypeface(typeface);
        if (actionTextColor != null) title.setTextColor(actionTextColor);

        LinearLayout pickers = new LinearLayout(context);
        pickers.setGravity(Gravity.CENTER);
        pickers.addView(year);
        pickers.addView(month);
        pickers.addView(day);
        if (pickerBackgroundColor != null) pickers.setBackgroundColor(pickerBackgroundColor);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        if (titleType > 0) root.addView(title);
        root.addView(pickers);

        NumberPicker.OnValueChangeListener changed = (p, oldValue, newValue) -> {
            day.setMaxValue(PersianCalendar.jalaliMonthLength(year.getValue(), month.getValue()));
            PersianCalendar chosen = chosen(year, month, day);
            title.setText(titleType == 1 ? chosen.getPersianLongDate()
                    : chosen.getPersianDay() + " " + chosen.getPersianMonthName() + " " + chosen.getPersianYear());
        };
        year.setOnValueChangedListener(changed);
        month.setOnValueChangedListener(changed);
        day.setOnValueChangedListener(changed);
        changed.onValueChange(day, 0, 0);

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setView(root)
                .setPositiveButton(positiveText, (d, which) -> {
                    if (listener != null) listener.onDateSelected(chosen(year, month, day));
                })
                .setNegativeButton(negativeText, (d, which) -> d.cancel())
                .setOnCancelListener(d -> {
                    if (listener != null) listener.onDismissed();
                });
        if (todayVisible) builder.setNeutralButton(todayText, null);
        AlertDialog dialog = builder.create();
        if (backgroundColor != null) dialog.getWindow().setBackgroundDrawable(new ColorDrawable(backgroundColor));
        // The dialog is only moved to the bottom of the screen; the PersianDatePicker library
        // shows a bottom sheet in this mode.
        if (showInBottomSheet) dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();

        int[] buttons = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL};
        for (int which : buttons) {
            Button b = dialog.getButton(which);
            if (b == null) continue;
            if (actionTextColor != null) b.setTextColor(actionTextColor);
            if (typeface != null) b.setTypeface(typeface);
        }
        if (todayVisible) dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(v -> {
            PersianCalendar now = new PersianCalendar();
            year.setValue(now.getPersianYear());
            month.setValue(now.getPersianMonth());
            changed.onValueChange(month, 0, 0);
            day.setValue(now.getPersianDay());
            changed.onValueChange(day, 0, 0);
        });
    }

    private NumberPicker picker(int min, int max, int value) {
        NumberPicker p = new NumberPicker(context);
        p.setMinValue(min);
        p.setMaxValue(max);
        p.setValue(value);
        p.setWrapSelectorWheel(false);
        p.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        return p;
    }

    private static PersianCalendar chosen(NumberPicker year, NumberPicker month, NumberPicker day) {
        PersianCalendar c = new PersianCalendar();
        c.setPersianDate(year.getValue(), month.getValue(), day.getValue());
        return c;
    }
}
