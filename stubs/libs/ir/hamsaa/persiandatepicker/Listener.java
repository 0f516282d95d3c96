// Stand-in for the PersianDatePicker library (not served by any registry here): only the members this app calls.
package ir.hamsaa.persiandatepicker;

import ir.hamsaa.persiandatepicker.util.PersianCalendar;

/** Told what a PersianDatePickerDialog ended with. */
public interface Listener {

    /** The positive button was pressed on this date (the time of day is the current one). */
    void onDateSelected(PersianCalendar persianCalendar);

    /** The dialog was closed without choosing a date. */
    void onDismissed();
}
