/*
 * Wraps a java.util.Calendar in the default time zone and adds a "visible" time, which is the
 * epoch time plus the zone's raw offset, so a stored number can be read and written as local
 * wall-clock millis. Only the no-argument constructor fills that offset. With the long constructor
 * it stays 0, and visible time equals epoch time. Static factories build the start of today, the
 * end of today, or a calendar from a visible time, while field get and set pass straight to the
 * wrapped calendar.
 */
package com.belvotro.MedRecords.utilities;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class CalendarExtras {
    Calendar calendar;
    /**
     * Raw offset of the default zone in milliseconds, which leaves out daylight saving.
     */
    int offset=0;


    public CalendarExtras(long date) {
        calendar=Calendar.getInstance();
        calendar.setTimeInMillis(date);
    }

    public CalendarExtras() {
        calendar=Calendar.getInstance();
        TimeZone tz = calendar.getTimeZone();
        offset = tz.getRawOffset();
    }
    public static CalendarExtras createTodayCal(){
        CalendarExtras c=new CalendarExtras();
        c.set(Calendar.HOUR_OF_DAY,0);
        c.set(Calendar.MINUTE,0);
        c.set(Calendar.SECOND,0);
        c.set(Calendar.MILLISECOND,0);
        return c;
    }
    public static CalendarExtras createTodayEndCal(){
        CalendarExtras c=new CalendarExtras();
        c.set(Calendar.HOUR_OF_DAY,23);
        c.set(Calendar.MINUTE,59);
        c.set(Calendar.SECOND,59);
        c.set(Calendar.MILLISECOND,999);
        return c;
    }
    public static CalendarExtras createCal(){
        return new CalendarExtras();
    }
    public static CalendarExtras createVisibleDateCal(long visibleDate){
        CalendarExtras c=new CalendarExtras();
        c.setVisibleTimeInMillis(visibleDate);
        return c;
    }

    public long getEPOCHTimeInMillis(){
        return calendar.getTimeInMillis();
    }
    public long getVisibleTimeInMillis(){
        return getEPOCHTimeInMillis()+offset;
    }
    public void setEPOCHTimeInMillis(long epoch){
        calendar.setTimeInMillis(epoch);
    }
    public void setVisibleTimeInMillis(long displaytime){
        // Inverse of getVisibleTimeInMillis: with an offset of 3,600,000, a visible 0 becomes
        // epoch -3,600,000.
        long actualTime=displaytime-offset;
        setEPOCHTimeInMillis(actualTime);

    }
    public void set(int year, int month, int day, int hour, int minute, int second){
        calendar.set(year,month,day,hour,minute,second);
        calendar.set(Calendar.MILLISECOND,0);
    }
    public void set(int field, int value){
        calendar.set(field,value);
    }
    public int get(int field){
        return calendar.get(field);
    }
    public Date getDate() {
        return calendar.getTime();
    }
    public final void setDate(Date date) {
        calendar.setTime(date);
    }

    public long getDateMillis() {
        // Round trip through Date, so the result equals getEPOCHTimeInMillis.
        calendar.setTime(getDate());
        return calendar.getTimeInMillis();
    }
    public Calendar getCalendar(){
        return calendar;
    }
}
