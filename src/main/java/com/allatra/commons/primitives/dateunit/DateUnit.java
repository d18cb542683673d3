/*
 * Wraps a Calendar as a date whose identity is year, month and day only: equals, hashCode,
 * toString and the nested comparator all ignore the time of day. Constructors build it from
 * several sources: the current moment normalized to midnight, epoch millis, a string parsed with a
 * pattern, a copied Calendar, or explicit fields. getCalendar hands out the wrapped instance
 * itself, so changes made through it change this object.
 */
package com.allatra.commons.primitives.dateunit;

import com.allatra.commons.utils.CalendarUtils;
import com.allatra.commons.utils.assertions.Assertions;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class DateUnit {
    private Calendar calendar;

    public DateUnit() {
        this.calendar = Calendar.getInstance();
        CalendarUtils.normalizeToMidnight(calendar);
    }

    /**
     * The time of day from millis is kept, not normalized to midnight.
     */
    public DateUnit(long millis) {
        this.calendar = Calendar.getInstance();
        this.calendar.setTimeInMillis(millis);
    }

    public DateUnit(String value, String template) {
        this.calendar = Calendar.getInstance();
        DateFormat simpleDateFormat = new SimpleDateFormat(template, Locale.US);
        Date date;
        try {
            date = simpleDateFormat.parse(value);
        } catch (ParseException e) {
            // If execution continues past Assertions.fail, the date falls back to the current
            // moment.
            Assertions.fail("Can't parse date %s with format \"%s\"!\n%s", value, template, e.getMessage());
            date = new Date();
        }
        this.calendar.setTime(date);
    }

    public DateUnit(Calendar calendar) {
        // The Calendar is cloned so later changes to the caller's instance do not reach this one.
        this.calendar = (Calendar) calendar.clone();
    }

    /**
     * Month is zero-based as in Calendar, so month 0 is January.
     */
    public DateUnit(int year, int month, int day) {
        this();
        // Only year, month and day are set; hours and smaller fields stay at midnight from this().
        this.calendar.set(year, month, day);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new int[]{getYear(), getMonth(), getDay()});
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof DateUnit)) return false;
        DateUnit otherDateUnit = (DateUnit) other;
        return getYear() == otherDateUnit.getYear() && getMonth() == otherDateUnit.getMonth()
                && getDay() == otherDateUnit.getDay();
    }

    @Override
    public String toString() {
        return "DateUnit{" + getDay() + "-" + getMonth() + "-" + getYear() + "}";
    }

    public int getYear() {
        return calendar.get(Calendar.YEAR);
    }

    public int getMonth() {
        return calendar.get(Calendar.MONTH);
    }

    public int getDay() {
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    public int getHour() {
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    public int getMinute() {
        return calendar.get(Calendar.MINUTE);
    }

    public Calendar getCalendar() {
        return calendar;
    }

    public Date getDate() {
        return calendar.getTime();
    }

    public static class DateUnitComparator implements Comparator<DateUnit> {
        @Override
        public int compare(DateUnit lhs, DateUnit rhs) {
            // The field differences are small, so plain subtraction gives the right sign without
            // overflow.
            int yearCompare = lhs.getYear() - rhs.getYear();
            if (yearCompare != 0) return yearCompare;
            int monthCompare = lhs.getMonth() - rhs.getMonth();
            if (monthCompare != 0) return monthCompare;
            return lhs.getDay() - rhs.getDay();
        }
    }
}
