/*
 * Converts between epoch milliseconds, formatted date strings, calendar fields and localized month
 * and day names, with helpers that compare a moment with today and measure gaps between times.
 * Every method is static and builds its own Calendar, Time or SimpleDateFormat on each call, so no
 * formatter is shared between calls. The string parsers print the parse error and return 0 when
 * the input does not match. Month numbers follow Calendar's zero-based scheme, except in
 * getMonthNameFromInt, which takes 1 for January.
 */
package com.norvilin.bullet.util.Base;

import android.content.Context;
import android.text.format.Time;
import android.widget.DatePicker;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Unless a method sets a zone or locale, everything here uses the device's default time zone and
 * locale.
 */
public class DateUtil
{

    /**
     * Unit codes for isToday, isTomorrow and isYesterday. They tell those methods whether the time
     * argument counts milliseconds, seconds or minutes since the epoch.
     */
    public final static int MILLISECONDS = 0;
    public final static int SECONDS = 1;
    public final static int MINUTES = 2;

    // days properties
    public final static int mDayMilliseconds = 86400000;
    public final static int mDaySeconds = 86400;
    public final static int mDayMinutes = 1440;
    public final static int mDayHours = 24;

    // hour properties
    public final static int mHourMilliseconds = 3600000;
    public final static int mHourSeconds = 3600;
    public final static int mHourMinutes = 60;

    // minute properties
    public final static int mMinuteMilliseconds = 60000;
    public final static int mMinuteSeconds = 60;

    // minute properties
    public final static long mMinuteNanoSeconds = 60 * 1000 * 1000000L;

    public static boolean isToday(long time, int timeUnit)
    {
        Time to = new Time();

        if (timeUnit == DateUtil.MILLISECONDS)
        {
            to.set(time);
        }
        else if (timeUnit == DateUtil.SECONDS)
        {
            to.set(TimeUnit.SECONDS.toMillis(time));
        }
        else if (timeUnit == DateUtil.MINUTES)
        {
            to.set(TimeUnit.MINUTES.toMillis(time));
        }

        int year = to.year;
        int month = to.month;
        int monthDay = to.monthDay;

        // The same Time object is reused for now, so both dates are read in the default zone. Only
        // year, month and day are compared, so 00:01 and 23:59 of the same day both match.
        to.set(System.currentTimeMillis());

        return year == to.year && month == to.month && monthDay == to.monthDay;
    }

    public static boolean isTomorrow(long time, int timeUnit)
    {
        Time to = new Time();

        if (timeUnit == DateUtil.MILLISECONDS)
        {
            to.set(time);
        }
        else if (timeUnit == DateUtil.SECONDS)
        {
            to.set(TimeUnit.SECONDS.toMillis(time));
        }
        else if (timeUnit == DateUtil.MINUTES)
        {
            to.set(TimeUnit.MINUTES.toMillis(time));
        }

        int year = to.year;
        int month = to.month;
        int monthDay = to.monthDay;

        to.set(System.currentTimeMillis());
        // move to the next day, rolling over month and year ends
        to.monthDay += 1;
        // normalize carries an overflowing day into the next month and year. For example, day 32
        // of December becomes day 1 of January in the next year, so a time on that date matches.
        to.normalize(true);

        return year == to.year && month == to.month && monthDay == to.monthDay;
    }

    public static boolean isYesterday(long time, int timeUnit)
    {
        Time to = new Time();

        if (timeUnit == DateUtil.MILLISECONDS)
        {
            to.set(time);
        }
        else if (timeUnit == DateUtil.SECONDS)
        {
            to.set(TimeUnit.SECONDS.toMillis(time));
        }
        else if (timeUnit == DateUtil.MINUTES)
        {
            to.set(TimeUnit.MINUTES.toMillis(time));
        }

        int year = to.year;
        int month = to.month;
        int monthDay = to.monthDay;
        to.set(System.currentTimeMillis());
        // move to the previous day, rolling over month and year starts
        to.monthDay -= 1;
        // Day 0 of a month normalizes to the last day of the month before. For example, day 0 of
        // March becomes 28 or 29 February.
        to.normalize(true);

        return year == to.year && month == to.month && monthDay == to.monthDay;

    }

    /**
     * Shifts the current time from the device timezone to GMT.
     */
    public static long convertDateFromCETToGmtTimezone()
    {
        // Create Calendar Date with actual date
        Calendar calendar = Calendar.getInstance();

        // Get actual Calendar timezone
        TimeZone calFromTimeZone = calendar.getTimeZone();
        // Get my own timezone GMT +0
        TimeZone calTomyTimeZone = TimeZone.getTimeZone("GMT");

        calendar.setTimeZone(calFromTimeZone);
        // Example: for a zone at UTC+1 outside daylight time, this subtracts 3600000. GMT's raw
        // offset of 0 is then added, so the result is now minus one hour. The daylight check below
        // is made on the already shifted time.
        calendar.add(Calendar.MILLISECOND, (calFromTimeZone.getRawOffset() * -1));

        if (calFromTimeZone.inDaylightTime(calendar.getTime()))
        {
            calendar.add(Calendar.MILLISECOND, (calendar.getTimeZone().getDSTSavings() * -1));
        }

        // Convert millis to my own Timezone with the selected Timezone
        calendar.add(Calendar.MILLISECOND, calTomyTimeZone.getRawOffset());

        // The GMT zone has no daylight time, so this branch adds nothing.
        if (calTomyTimeZone.inDaylightTime(calendar.getTime()))
        {
            calendar.add(Calendar.MILLISECOND, calTomyTimeZone.getDSTSavings());
        }

        // The value returned is the current instant shifted by the device's offset. It is a
        // different epoch value from System.currentTimeMillis() except in a zone at offset zero.
        return calendar.getTime().getTime();
    }

    public static long getFutureDateMillis(Context context, long actualTimestamp, int monthCount)
    {
        Calendar cal = Calendar.getInstance();

        try
        {
            Date sendingDate = new Date(actualTimestamp);
            cal.setTime(sendingDate);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        // Calendar.add clamps the day to the length of the target month. For example, 31 January
        // plus 1 gives the last day of February. A negative monthCount moves backwards.
        cal.add(Calendar.MONTH, monthCount);

        return cal.getTimeInMillis();
    }    

    public static long dateStringToMillis(String date)
    {
        long millis = 0;

        // This parser is lenient by default, so an out-of-range day rolls over; for example, 32/01
        // becomes 1 February. A string that does not match returns 0, which is the same value as
        // the epoch itself.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

        try
        {
            Date mDate = sdf.parse(date);
            millis = mDate.getTime();

        }
        catch (ParseException ex)
        {
            ex.printStackTrace();
        }

        return millis;
    }

    public static long dateStringToMillisGreatBritain(String date)
    {

        long millis = 0;

        // "MMM" and "a" are matched against the English month and AM/PM names, whatever the
        // default locale. hh is the 1-12 hour. A failed parse gives 0.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy hh:mma", Locale.ENGLISH);

        try
        {
            Date mDate = sdf.parse(date);
            millis = mDate.getTime();
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        return millis;
    }

    public static long dateStringToMillisWithHour(String date)
    {

        long millis = 0;

        // HH is the 0-23 hour, so "05.03.2021 14:30" is read as 14:30 local time on that day.
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");

        try
        {
            Date mDate = sdf.parse(date);
            millis = mDate.getTime();
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        return millis;
    }

    public static String millisToDateString(long millis)
    {
        // The separators differ between these formatters: this one uses dashes, while the day-name
        // variants use slashes.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());

        Date resultdate = new Date(millis);

        return sdf.format(resultdate);
    }

    public static String millisToDateStringWithDayName(long millis)
    {
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE, dd/MM/yyyy", Locale.getDefault());

        Date resultdate = new Date(millis);

        return sdf.format(resultdate);
    }

    public static String millisToDateStringWithHour(long millis)
    {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault());

        Date resultdate = new Date(millis);

        return sdf.format(resultdate);
    }

    public static String millisToDateStringWithHourAndDayName(long millis)
    {
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE, dd/MM/yyyy HH:mm", Locale.getDefault());

        Date resultdate = new Date(millis);

        return sdf.format(resultdate);
    }

    public static String millisToDateStringNames(long millis)
    {
        SimpleDateFormat sdf = new SimpleDateFormat("EEE dd MMMM yyyy", Locale.getDefault());

        Date resultdate = new Date(millis);

        return sdf.format(resultdate);
    }

    public static String millisToTime(long millis)
    {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());

        Date resultdate = new Date(millis);

        return sdf.format(resultdate);
    }

    /**
     * Example: 90000000 ms (25 hours) prints as "01:00:00", because HH wraps at 24.
     */
    public static String millisToSoundFileDuration(long millis)
    {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        // A duration, not a moment: formatted in UTC so no zone offset is added.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        Date resultdate = new Date(millis);

        return sdf.format(resultdate);
    }

    public static String millisToDateStringTest(long millis)
    {
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM dd HH:mm:ss Z yyyy", Locale.getDefault());
        // The zone is fixed to CET whatever the device zone is. Z prints the numeric offset that
        // applies to that instant, for example +0100, or +0200 in summer time.
        sdf.setTimeZone(TimeZone.getTimeZone("CET"));

        Date resultdate = new Date(millis);

        return sdf.format(resultdate);
    }

    public static String getFutureDateString(String actualDate, int monthCount)
    {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

        Calendar cal = Calendar.getInstance();

        try
        {
            Date actualDateObject = sdf.parse(actualDate);
            cal.setTime(actualDateObject);
        }
        catch (ParseException e1)
        {
            e1.printStackTrace();
        }

        // When the parse fails, cal still holds the current time, so the result is today plus
        // monthCount. A 31 January input plus 1 gives the last day of February.
        cal.add(Calendar.MONTH, monthCount);

        return sdf.format(cal.getTime());
    }

    public static String getActualTime()
    {
        Calendar cal = Calendar.getInstance();
        int hours = cal.get(Calendar.HOUR_OF_DAY);
        int minutes = cal.get(Calendar.MINUTE);
        int seconds = cal.get(Calendar.SECOND);

        // Each field is padded to two digits; for example, 9:05:03 gives "09:05:03".
        String result = addZeroIfSmallerThanTen(hours)
                + ":"
                + addZeroIfSmallerThanTen(minutes)
                + ":"
                + addZeroIfSmallerThanTen(seconds);

        return result;
    }

    protected static String addZeroIfSmallerThanTen(int value)
    {
        String result;

        if (value < 10)
        {
            // Only values from 0 to 9 get a leading zero; for example, 7 gives "07" and 12 stays
            // "12".
            result = "0" + value;
        }
        else
        {
            result = "" + value;
        }

        return result;
    }

    public static String getActualDate()
    {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

        return sdf.format(new Date());
    }
    
    public static String getActualDateWithDotsAsSeparators()
    {
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());

        return sdf.format(new Date());
    }

    public static long getActualDateMillis()
    {
        String actualDate = getActualDate();
        // Going through getActualDate and back drops the time of day, so the result is midnight
        // today in the default zone.
        long millisDate = dateStringToMillis(actualDate);

        return millisDate;
    }

    public static String getMonthNameFromInt(int monthNumber)
    {
        DateFormatSymbols dfSymbol = new DateFormatSymbols();

        // The argument is 1-based because getMonths starts January at index 0; for example, 1
        // gives January's name in the default locale. 0 throws ArrayIndexOutOfBoundsException.
        return dfSymbol.getMonths()[monthNumber - 1];
    }

    public static String getDayNameFromInt(int dayNumber)
    {
        DateFormatSymbols dfSymbol = new DateFormatSymbols();

        // getWeekdays is indexed by Calendar's day constants, SUNDAY = 1 to SATURDAY = 7, and
        // entry 0 is an empty string.
        return dfSymbol.getWeekdays()[dayNumber];
    }

    public static String getActualMonthName()
    {
        // Get actual month
        Calendar cal = Calendar.getInstance();

        SimpleDateFormat lFormatter = new SimpleDateFormat("MMMM", Locale.getDefault());

        // format date
        String stringResult = lFormatter.format(cal.getTime()).toUpperCase();

        return stringResult;
    }

    public static String getMonthName(long millis)
    {
        SimpleDateFormat lFormatter = new SimpleDateFormat("MMMM", Locale.getDefault());

        // format date
        String stringResult = lFormatter.format(millis).toUpperCase();

        return stringResult;
    }

    public static String getActualDayName()
    {
        DateFormatSymbols dfSymbol = DateFormatSymbols.getInstance();

        Calendar cal = Calendar.getInstance();

        // DAY_OF_WEEK returns 1 to 7, matching the getWeekdays indexes, so no offset is needed.
        return dfSymbol.getWeekdays()[cal.get(Calendar.DAY_OF_WEEK)].toUpperCase();
    }

    public static String getDayName(long millis)
    {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE", Locale.getDefault());

        String stringResult = simpleDateFormat.format(new Date(millis)).toUpperCase();

        return stringResult;
    }

    public static String getActualDayNumber()
    {
        String result = "";

        Calendar cal = Calendar.getInstance();

        result += cal.get(Calendar.DAY_OF_MONTH);

        return result;
    }

    public static int getMonthsCount(long millis)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);

        // This returns the zero-based month index, where 0 is January and 11 is December, not a
        // count of months.
        return calendar.get(Calendar.MONTH);
    }

    public static long getTimestamp(int hours, int minutes, int seconds)
    {
        Calendar calendar = Calendar.getInstance();
        TimeZone mCactusTimezone = TimeZone.getDefault();

        calendar.setTimeZone(mCactusTimezone);

        // The date stays today, and the MILLISECOND field is never set, so the result carries the
        // current 0-999 ms. The lenient Calendar rolls out-of-range values over; for example,
        // hours 24 gives 00:00 tomorrow.
        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE, minutes);
        calendar.set(Calendar.SECOND, seconds);

        Date actualDate = calendar.getTime();

        return actualDate.getTime();
    }

    public static long getTimestamp(int day, int month, int year, int hours, int minutes, int seconds)
    {
        Calendar calendar = Calendar.getInstance();
        TimeZone mCactusTimezone = TimeZone.getDefault();

        calendar.setTimeZone(mCactusTimezone);

        calendar.set(Calendar.YEAR, year);
        // month is zero-based, so getTimestamp(15, 2, ...) gives 15 March. Fields not set here,
        // such as milliseconds, keep their values from now.
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);

        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE, minutes);
        calendar.set(Calendar.SECOND, seconds);

        Date actualDate = calendar.getTime();

        return actualDate.getTime();
    }

    public static long getTimestamp(int hours, int minutes, int seconds, TimeZone targetTimezone)
    {
        Calendar calendar = Calendar.getInstance();
        // "Today" is taken in targetTimezone, so near midnight the date can differ from the
        // device's date.
        calendar.setTimeZone(targetTimezone);

        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE, minutes);
        calendar.set(Calendar.SECOND, seconds);

        Date actualDate = calendar.getTime();

        return actualDate.getTime();
    }

    public static long getMillisecondsFromNanoSeconds(long nanoseconds)
    {
        // nanosecond
        long milliseconds = TimeUnit.NANOSECONDS.toMillis(nanoseconds);

        return milliseconds;
    }

    public static long getSecondsFromNanoSeconds(long nanoseconds)
    {
        // nanosecond
        long seconds = TimeUnit.NANOSECONDS.toSeconds(nanoseconds);

        return seconds;
    }

    public static long getMillisDifferenceBetweenTimestamps(TimeZone targetTimeZone, long millis, int hours, int minutes,
            int seconds)
    {
        Calendar calendar = Calendar.getInstance();

        // A null zone leaves the default zone in place.
        if (!Base.isNull(targetTimeZone))
        {
            calendar.setTimeZone(targetTimeZone);
        }

        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE, minutes);
        calendar.set(Calendar.SECOND, seconds);

        long millisResult;
        // Example: with millis at 10:00:00 and a target of 12:30:00 on the same day, the result is
        // 9000000 plus the current millisecond carried in the target. A target that has already
        // passed today gives 0; it does not move to tomorrow.
        long millisTarget = calendar.getTimeInMillis();

        //milli target has to be bigger than milli source
        if (millis > millisTarget)
        {
            millisResult = 0;
        }
        else
        {
            millisResult = millisTarget - millis;
        }

        return millisResult;
    }

    public static int getSecondsDifferenceBetweenTimestamps(TimeZone targetTimeZone, long secondsSource, int hours,
            int minutes, int seconds)
    {
        Calendar calendar = Calendar.getInstance();

        if (!Base.isNull(targetTimeZone))
        {
            calendar.setTimeZone(targetTimeZone);
        }

        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE, minutes);
        calendar.set(Calendar.SECOND, seconds);

        int secondsTargetResult;

        long millisTarget = calendar.getTimeInMillis();
        // The target is truncated to whole epoch seconds, so secondsSource must also count seconds
        // since the epoch.
        long secondsTarget = convertMillisToSeconds(millisTarget);

        // target has to be bigger than source
        if (secondsSource > secondsTarget)
        {
            secondsTargetResult = 0;
        }
        else
        {
            secondsTargetResult = (int) (secondsTarget - secondsSource);
        }

        return secondsTargetResult;
    }

    public static String getTimeLengthHoursAndMinutes(long milliseconds)
    {
        String durationString = "";

        long seconds = TimeUnit.MILLISECONDS.toSeconds(milliseconds);
        long hour = TimeUnit.SECONDS.toHours(seconds);
        // Example: 5400000 ms is 5400 s, which gives hour 1 and minute (5400 % 3600) / 60 = 30, so
        // the result is "1h 30min". Seconds are dropped.
        long minute = ((seconds % mHourSeconds) / mMinuteSeconds);

        if (hour > 0 && minute > 0)
        {
            durationString = hour + "h " + minute + "min";
        }
        else if (hour == 0 && minute > 0)
        {
            durationString = minute + "min";
        }
        else if (hour > 0 && minute == 0)
        {
            durationString = hour + "h";
        }
        else if (hour == 0 && minute == 0)
        {
            // Any input under one minute lands here; for example, 59999 ms gives "0h 0min".
            durationString = durationString + "0h 0min";
        }

        return durationString;
    }

    public static int convertMillisToSeconds(long millis)
    {

        // Division truncates toward zero, so 1999 gives 1. A quotient outside the int range wraps
        // on the cast.
        int seconds = (int) (millis / 1000);

        return seconds;
    }

    /**
     * Returns the age in years for a birthday given in milliseconds.
     */
    public static int calculateAge(long birthday)
    {
        Calendar today = Calendar.getInstance();
        Calendar fecha2 = Calendar.getInstance();

        Date date = new java.util.Date(birthday);
        fecha2.setTime(date);

        // The age starts as the difference in calendar years. It is lowered by one when the birth
        // month is later than today's month, when the month is the same but the birth day is
        // later, or when the day-of-year check below holds.
        int year = today.get(Calendar.YEAR) - fecha2.get(Calendar.YEAR);

        if (((fecha2.get(Calendar.DAY_OF_YEAR) - 3) > today.get(Calendar.DAY_OF_YEAR))
                || (fecha2.get(Calendar.MONTH) > today.get(Calendar.MONTH))
                || ((fecha2.get(Calendar.MONTH) == today.get(Calendar.MONTH))
                && (fecha2.get(Calendar.DATE) > today.get(Calendar.DATE))))
        {
            year--;
        }

        return year;
    }

    public static long getMillisFromDateString(String date)
    {
        long millis = 0;

        String inputFormat = "dd.MM.yyyy";
        // No locale is given, so the default locale is used. The parse is lenient, and a failure
        // returns 0.
        SimpleDateFormat formatter = new SimpleDateFormat(inputFormat);

        try
        {
            // parse date, get calendar instance
            Date result = formatter.parse(date);

            Calendar mCalendar = Calendar.getInstance();
            mCalendar.setTime(result);

            // The Calendar step returns the same millis as result.getTime().
            millis = mCalendar.getTimeInMillis();
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        return millis;
    }

    public static long getDateMillis(DatePicker datePicker)
    {

        Calendar calendar = Calendar.getInstance();
        // Only the date fields are replaced, so the result keeps the current time of day down to
        // the millisecond.
        calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
        calendar.set(Calendar.MONTH, datePicker.getMonth());
        calendar.set(Calendar.YEAR, datePicker.getYear());

        long selectedMillis = calendar.getTimeInMillis();

        return selectedMillis;
    }

    public static long getDateMillis(int dayOfMonth, int month, int year)
    {

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        // month is zero-based here too: 0 is January.
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.YEAR, year);

        long selectedMillis = calendar.getTimeInMillis();

        return selectedMillis;
    }

    public static int getDayNumberFromMillis(long millis)
    {
        Calendar cal = Calendar.getInstance();
        Date sendingDate = new Date(millis);
        cal.setTime(sendingDate);

        // The fields here and in the two methods below are read in the default zone, so the same
        // millis can give a different day in another zone.
        return cal.get(Calendar.DAY_OF_MONTH);
    }

    public static int getMonthNumberFromMillis(long millis)
    {
        Calendar cal = Calendar.getInstance();
        Date sendingDate = new Date(millis);
        cal.setTime(sendingDate);

        return cal.get(Calendar.MONTH);
    }

    public static int getYearNumberFromMillis(long millis)
    {
        Calendar cal = Calendar.getInstance();
        Date sendingDate = new Date(millis);
        cal.setTime(sendingDate);

        return cal.get(Calendar.YEAR);
    }

    public static int getHoursFromMillis(long millis)
    {
        // The hour is formatted as 00-23 and parsed back; for example, "07" gives 7.
        return Integer.parseInt(new SimpleDateFormat("HH", Locale.getDefault()).format(new Date(millis)));
    }

    public static int getMinutesFromMillis(long millis)
    {
        return Integer.parseInt(new SimpleDateFormat("mm", Locale.getDefault()).format(new Date(millis)));
    }

    public static String getTimeFromMillis(long millis)
    {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(millis));
    }

    private static String prepareTimeString(long hours, long minutes, long seconds)
    {
        String timeTotal = "";

        // Each part is padded to at least two digits; for example, (5, 3, 42) gives "05:03:42". An
        // hour of 100 or more is kept whole.
        if (hours < 10)
        {
            timeTotal = "0" + hours + ":";
        }
        else
        {
            timeTotal = "" + hours + ":";
        }

        if (minutes < 10)
        {
            timeTotal += "0" + minutes + ":";
        }
        else
        {
            timeTotal += "" + minutes + ":";
        }

        if (seconds < 10)
        {
            timeTotal += "0" + seconds;
        }
        else
        {
            timeTotal += "" + seconds;
        }

        return timeTotal;
    }

    // true only if dateFrom lies strictly before dateTo
    public static boolean datesCorrectOrdered(long dateFrom, long dateTo)
    {
        if (dateFrom > dateTo)
        {
            return false;
        }
        else if (dateFrom < dateTo)
        {
            return true;
        }

        return false;
    }

    public static long getMillisDifferenceBetweenDates(long first, long second)
    {
        // This gives the absolute gap, whatever the argument order; for example, (2000, 5000)
        // gives 3000 and equal values give 0.
        if (first > second)
        {
            return first - second;
        }
        else if (first < second)
        {
            return second - first;
        }
        else
        {
            return 0;
        }
    }
}
