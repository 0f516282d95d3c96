// Stand-in for the PersianDatePicker library (not served by any registry here): only the members this app calls.
package ir.hamsaa.persiandatepicker.util;

import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A GregorianCalendar that also reads and sets its date in the Jalali (Solar Hijri) calendar.
 * Months are 1-based on both sides of the conversion. Leap years follow the 33-year arithmetic
 * rule, which matches the official calendar for the years 1178 to 1633.
 */
public class PersianCalendar extends GregorianCalendar {

    public static final String[] MONTH_NAMES = {"فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
            "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};
    // indexed by Calendar.DAY_OF_WEEK - 1, Sunday first
    private static final String[] WEEKDAY_NAMES = {"یکشنبه", "دوشنبه", "سه‌شنبه", "چهارشنبه", "پنجشنبه", "جمعه", "شنبه"};

    private static final long DAY_MS = 24L * 60 * 60 * 1000;
    private static final int BASE_YEAR = 1400;
    // 1 Farvardin 1400 fell on 21 March 2021
    private static final long BASE_DAY = epochDay(2021, 3, 21);

    private String delimiter = "/";

    /** The current date and time. */
    public PersianCalendar() {
        super();
    }

    /** Moves to the given Jalali date, keeping the time of day. */
    public void setPersianDate(int year, int month, int day) {
        int[] g = jalaliToGregorian(year, month, day);
        set(g[0], g[1] - 1, g[2]);
    }

    public int getPersianYear() {
        return persian()[0];
    }

    /** 1 to 12. */
    public int getPersianMonth() {
        return persian()[1];
    }

    public int getPersianDay() {
        return persian()[2];
    }

    public String getPersianMonthName() {
        return MONTH_NAMES[getPersianMonth() - 1];
    }

    private String getPersianWeekDayName() {
        return WEEKDAY_NAMES[get(DAY_OF_WEEK) - 1];
    }

    public boolean isPersianLeapYear() {
        return isLeapJalaliYear(getPersianYear());
    }

    public String getDelimiter() {
        return delimiter;
    }

    /** Weekday, day, month name and year, e.g. "چهارشنبه  1 فروردین 1403". */
    public String getPersianLongDate() {
        int[] p = persian();
        return getPersianWeekDayName() + "  " + p[2] + " " + MONTH_NAMES[p[1] - 1] + " " + p[0];
    }

    public String getPersianLongDateAndTime() {
        return getPersianLongDate() + " ساعت " + String.format(Locale.US, "%02d:%02d:%02d",
                get(HOUR_OF_DAY), get(MINUTE), get(SECOND));
    }

    private int[] persian() {
        return gregorianToJalali(get(YEAR), get(MONTH) + 1, get(DAY_OF_MONTH));
    }

    public static boolean isLeapJalaliYear(int year) {
        return (25 * year + 11) % 33 < 8;
    }

    public static int jalaliMonthLength(int year, int month) {
        if (month <= 6) return 31;
        if (month <= 11) return 30;
        return isLeapJalaliYear(year) ? 30 : 29;
    }

    public static int[] gregorianToJalali(int year, int month, int day) {
        long days = epochDay(year, month, day);
        int jy = BASE_YEAR + (int) Math.floor((days - BASE_DAY) / 365.2422);
        while (firstOfYear(jy) > days) jy--;
        while (firstOfYear(jy + 1) <= days) jy++;
        int dayOfYear = (int) (days - firstOfYear(jy));
        int jm = dayOfYear < 186 ? dayOfYear / 31 + 1 : (dayOfYear - 186) / 30 + 7;
        int jd = dayOfYear - (jm <= 7 ? (jm - 1) * 31 : 186 + (jm - 7) * 30) + 1;
        return new int[]{jy, jm, jd};
    }

    public static int[] jalaliToGregorian(int year, int month, int day) {
        long days = firstOfYear(year) + (month <= 7 ? (month - 1) * 31 : 186 + (month - 7) * 30) + day - 1;
        GregorianCalendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        utc.setTimeInMillis(days * DAY_MS);
        return new int[]{utc.get(YEAR), utc.get(MONTH) + 1, utc.get(DAY_OF_MONTH)};
    }

    /** Days since 1 January 1970 of 1 Farvardin of the given Jalali year. */
    private static long firstOfYear(int year) {
        long days = BASE_DAY;
        for (int y = BASE_YEAR; y < year; y++) days += isLeapJalaliYear(y) ? 366 : 365;
        for (int y = year; y < BASE_YEAR; y++) days -= isLeapJalaliYear(y) ? 366 : 365;
        return days;
    }

    private static long epochDay(int year, int month, int day) {
        GregorianCalendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(year, month - 1, day);
        return (long) Math.floor((double) utc.getTimeInMillis() / DAY_MS);
    }
}
