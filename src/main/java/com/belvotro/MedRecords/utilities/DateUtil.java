/*
 * Formats and parses dates with two patterns. The display pattern is "MMM d, yyyy" by default, or
 * the "datestyle" value from the "savedsettings" preferences when the object is built with a
 * Context. The storage pattern is fixed as "yyy-MM-dd HH:mm:ss". Storage text is parsed by
 * createDateFromText and then shown in the display pattern, while long values are treated as
 * visible times through CalendarExtras. Static helpers turn an hour and minute into millis from
 * midnight and back into text or numbers.
 */
package com.belvotro.MedRecords.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

    String datestyle="MMM d, yyyy";
    String datestylewithTime="MMM d, yyyy hh:mm a";

    public DateUtil() {
    }

    public DateUtil(Context context) {
        SharedPreferences sp = context.getSharedPreferences("savedsettings", Context.MODE_PRIVATE);
        datestyle=sp.getString("datestyle", "dd/MM/yyyy");
        // The time part is appended after two spaces, e.g. "dd/MM/yyyy  hh:mm a".
        datestylewithTime=datestyle.concat("  hh:mm a");
    }

    /**
     * dateText must match the storage pattern; otherwise createDateFromText gives null.
     */
    public String reformDateString(String inputformat, String dateText) {
        Date date=createDateFromText(dateText);
        String outputText = DateFormat.format(datestyle, date).toString();
        return outputText;
    }

    public String getDateText(String style, Date date) {
        return DateFormat.format(style, date).toString();

    }

    public String getDateText(Date date) {
        return DateFormat.format(datestyle, date).toString();

    }

    /**
     * epochTime is taken as visible time: the offset is subtracted and the result is formatted
     * locally, so with an offset of 3,600,000 a value of 0 prints as midnight.
     */
    public String getDateText(String style , long epochTime){
        CalendarExtras calendar= new CalendarExtras();
        calendar.setVisibleTimeInMillis(epochTime);
        return DateFormat.format(style, calendar.getDate()).toString();
    }

    public String getDateText(long epochTime){
        CalendarExtras calendar= new CalendarExtras();
        calendar.setVisibleTimeInMillis(epochTime);
        return DateFormat.format(datestyle, calendar.getDate()).toString();
    }

    public String getDateAndTimeText(Date date) {
        return DateFormat.format(datestylewithTime, date).toString();

    }

    public String reformDateStringwithTime(String inputformat, String dateText) {
        Date date=createDateFromText(dateText);
        String outputText = DateFormat.format(datestylewithTime, date).toString();
        return outputText;
    }

    public String extractTimeFromDateString(String dateText) {
        Date date=createDateFromText(dateText);
        String outputText = DateFormat.format("hh:mm", date).toString();
        return outputText;
    }

    public Date getDate(int year, int month, int day){
        Calendar c      = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        // Callers pass a 1-based month while Calendar counts from 0, so month 3 becomes 2, March.
        c.set(Calendar.MONTH, month-1);
        c.set(Calendar.DAY_OF_MONTH, day);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE,0);
        c.set(Calendar.SECOND,0);
        c.set(Calendar.MILLISECOND,0);
        Date date       = c.getTime();
        return date;
    }

    public Date createDateFromText(String datesfromDates) {
        // Three y letters still print and read the full year. A null text gives null, and an
        // unparsable text gives null after its stack trace is printed.
        final String OLD_FORMAT = "yyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(OLD_FORMAT);
        Date d = null;
        if (datesfromDates != null){
            try {
                d = sdf.parse(datesfromDates);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return d;
    }
    /**
     * Midnight of the given day as storage text, e.g. month 3 and day 5 give a text ending "-03-05
     * 00:00:00".
     */
    public String createTextFromDateNumbers(int year, int month, int day) {
        Date date=getDate(year,month,day);
        final String NEW_FORMAT = "yyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(NEW_FORMAT);
        String newDateString = sdf.format(date).toString();
        return newDateString;
    }
    public String createDateFromDateNumbers(int year, int month, int day) {
        Date date=getDate(year,month,day);
        final String NEW_FORMAT = "yyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(NEW_FORMAT);
        String newDateString = sdf.format(date).toString();
        return newDateString;
    }

    public String createTextFromDate(Date date) {
        final String NEW_FORMAT = "yyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(NEW_FORMAT);
        String newDateString = sdf.format(date).toString();
        return newDateString;

    }
    /**
     * Uses SimpleDateFormat instead of the Android DateFormat used elsewhere, but with the same
     * display pattern.
     */
    public String createDateTextFromDate(Date date) {
        final String NEW_FORMAT = datestyle;
        SimpleDateFormat sdf = new SimpleDateFormat(NEW_FORMAT);
        String newDateString = sdf.format(date).toString();
        return newDateString;

    }



    /**
     * millisec counts from midnight as a visible time, so getTimeInMillis(14, 30) = 52,200,000
     * prints "02:30 PM" when the zone's offset on that day equals its raw offset.
     */
    public static String getTimeInText(int millisec){
        CalendarExtras calendar= new CalendarExtras();
        calendar.setVisibleTimeInMillis(millisec);
        String time=DateFormat.format("hh:mm a", calendar.getDate()).toString();

        return time;
    }
    public static String getTimeInText(int hour,int minute){
        return getTimeInText(getTimeInMillis(hour,minute));
    }
    public static int[] getTimeHourAndMinute(int millisec){
        CalendarExtras calendar= new CalendarExtras();
        calendar.setVisibleTimeInMillis(millisec);
        int[] time=new int[]{calendar.get(Calendar.HOUR_OF_DAY),calendar.get(Calendar.MINUTE)};

        return time;
    }

    public static int getTimeInMillis(int hour, int minutes) {
        // Whole millis from midnight, e.g. 14 h 30 min is 870 minutes, or 52,200,000 ms; the int
        // math overflows past about 596 hours.
        return (hour * 60 + minutes) * 60 * 1000;
    }

    public ArrayList<Date> getVisitsdays(Cursor cursor) {
        ArrayList<Date> datesdisplay= new ArrayList<>();

            if (cursor != null && cursor.getCount() > 0) {

                CalendarExtras calendar= new CalendarExtras();

                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    long visitdate= cursor.getLong(cursor.getColumnIndex("visitdate"));
                    calendar.setVisibleTimeInMillis(visitdate);

                    // Calendar.getTime makes a new Date on each call, so stored entries keep their
                    // value while the calendar moves on. Date equality is by exact millis, so two
                    // visits on the same day at different times both appear. A visitdate of 0 is
                    // skipped.
                    if (datesdisplay.contains(calendar.getDate())==false && visitdate !=0) {
                        datesdisplay.add(calendar.getDate());
                    }


                }
            }



        return datesdisplay;
    }



}
