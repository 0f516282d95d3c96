// Stand-in for the PersianDate library (not served by any registry here): only the members this app calls.
package saman.zamani.persiandate;

import ir.hamsaa.persiandatepicker.util.PersianCalendar;

/** Gregorian to Jalali conversion; the arithmetic is shared with the date picker stand-in's PersianCalendar. */
public class PersianDate {

    /** Months are 1-based; returns {year, month, day}. */
    public int[] gregorian_to_jalali(int year, int month, int day) {
        return PersianCalendar.gregorianToJalali(year, month, day);
    }
}
