/*
 * DatePicker that stops an enclosing scrolling parent from intercepting touches made on it.
 */
package com.belvotro.MedRecords.containers;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.DatePicker;

public class DatePickerScrollable extends DatePicker {
    public DatePickerScrollable(Context context) {
        super(context);
    }

    public DatePickerScrollable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DatePickerScrollable(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public DatePickerScrollable(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Unlike CalendarViewScrollable, it repeats the request for every event that reaches this
     * method, not only ACTION_DOWN; returning false keeps the picker's children receiving the
     * events.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        ViewParent p = getParent();
        if (p != null) {
            p.requestDisallowInterceptTouchEvent(true);
        }
        return false;
    }

}
