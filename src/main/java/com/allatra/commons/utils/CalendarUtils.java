/*
 * Calendar helpers for building month and day sequences between two DateUnits, localized weekday
 * and month labels, midnight normalization, the weekday offset within a week row, and the days in
 * a month under Gregorian leap rules. Both range generators first order their inputs with
 * DateUnitComparator. They then step year, month and day by hand and finish by appending the later
 * input itself.
 */
package com.allatra.commons.utils;

import android.content.Context;
import android.text.format.DateUtils;
import android.text.format.Time;

import com.allatra.commons.primitives.dateunit.DateUnit;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class CalendarUtils {
    public static final int DAYS_IN_WEEK = 7;

    public static List<DateUnit> generateMonthsRange(DateUnit dateUnit0, DateUnit dateUnit1) {
        List<DateUnit> result = new ArrayList<>();
        // The inputs are ordered so start is never after end, whatever the argument order.
        boolean swap = new DateUnit.DateUnitComparator().compare(dateUnit0, dateUnit1) > 0;
        DateUnit start = swap ? dateUnit1 : dateUnit0;
        DateUnit end = !swap ? dateUnit1 : dateUnit0;
        int currentMonth = start.getMonth();
        int currentYear = start.getYear();
        // Runs while the month or the year is still behind end. Example: start 15 March and end 10
        // May of one year add 1 March and 1 April, then stop at May. Earlier months therefore
        // appear as their first day, not start's own day.
        while (currentMonth < end.getMonth() || currentYear < end.getYear()) {
            // New units get midnight through the no-argument constructor.
            result.add(new DateUnit(currentYear, currentMonth, 1));
            currentMonth++;
            if (currentMonth >= 12) {
                currentMonth = 0;
                currentYear++;
            }
        }
        // The later input is appended as given, with its own day and time, as the last element.
        result.add(end);
        return result;
    }

    public static List<DateUnit> generateDaysRange(DateUnit dateUnit0, DateUnit dateUnit1) {
        List<DateUnit> result = new ArrayList<>();
        boolean swap = new DateUnit.DateUnitComparator().compare(dateUnit0, dateUnit1) > 0;
        DateUnit start = swap ? dateUnit1 : dateUnit0;
        DateUnit end = !swap ? dateUnit1 : dateUnit0;
        int currentYear = start.getYear();
        int currentMonth = start.getMonth();
        int currentDay = start.getDay();

        // Example in a non-leap year: from 30 January to 2 February this adds 30 Jan, 31 Jan, then
        // rolls over to add 1 Feb, and stops when the day reaches 2. End is appended after that.
        while (currentDay < end.getDay() || currentMonth < end.getMonth() || currentYear < end.getYear()) {
            result.add(new DateUnit(currentYear, currentMonth, currentDay));
            Timber.d("generateDaysRange %s", result.get(result.size() - 1));
            currentDay++;
            // getDaysInMonth decides the rollover, including 29 days in a leap February.
            if (currentDay > getDaysInMonth(currentMonth, currentYear)) {
                currentMonth++;
                currentDay = 1;
                if (currentMonth >= 12) {
                    currentMonth = 0;
                    currentYear++;
                }
            }
        }
        result.add(end);
        return result;
    }

    /**
     * firstDay is a Calendar.DAY_OF_WEEK constant. For example, Calendar.MONDAY gives short names
     * from Monday to Sunday in the default locale.
     */
    public static String[] daysOfWeekNames(int firstDay) {
        Calendar currentCalendar = Calendar.getInstance();
        String[] result = new String[DAYS_IN_WEEK];
        currentCalendar.set(Calendar.DAY_OF_WEEK, firstDay);
        for (int i = 0; i < result.length; i++) {
            result[i] = currentCalendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
            currentCalendar.add(Calendar.DATE, 1);
        }
        return result;
    }

    public static String getMonthAndYearString(Context context, Calendar calendar) {
        long millis = calendar.getTimeInMillis();
        // Start and end are the same instant, so a single moment is formatted.
        return DateUtils.formatDateRange(context, new Formatter(Locale.getDefault()), millis, millis, 0x00000034, Time.getCurrentTimezone()).toString();
    }

    /**
     * Mutates the given calendar in place; the date fields are left unchanged.
     */
    public static void normalizeToMidnight(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Gives the column counted from the calendar's first weekday. With Monday (2) first, a Sunday
     * (1) is shifted to 8, giving offset 8 − 2 = 6.
     */
    public static int findDayOffset(Calendar calendar) {
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        int firstDayOfWeek = calendar.getFirstDayOfWeek();
        dayOfWeek = dayOfWeek < firstDayOfWeek ? dayOfWeek + DAYS_IN_WEEK : dayOfWeek;
        return dayOfWeek - firstDayOfWeek;
    }

    public static int getDaysInMonth(int monthNumber, int year) {
        switch (monthNumber) {
            case Calendar.JANUARY:
            case Calendar.MARCH:
            case Calendar.MAY:
            case Calendar.JULY:
            case Calendar.AUGUST:
            case Calendar.OCTOBER:
            case Calendar.DECEMBER:
                return 31;

            case Calendar.FEBRUARY:
                // Gregorian rule: 2024 and 2000 give 29, 1900 and 2023 give 28.
                return ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) ? 29 : 28;

            case Calendar.APRIL:
            case Calendar.JUNE:
            case Calendar.SEPTEMBER:
            case Calendar.NOVEMBER:
                return 30;
            default:
                // Month numbers outside Calendar's 0–11 range are rejected.
                throw new IllegalArgumentException("Invalid Month");
        }
    }

}
