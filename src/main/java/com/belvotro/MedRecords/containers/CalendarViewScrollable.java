/*
 * CalendarView that keeps an enclosing scrolling parent from taking over gestures that start on
 * it.
 */
package com.belvotro.MedRecords.containers;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.CalendarView;

public class CalendarViewScrollable extends CalendarView {
    public CalendarViewScrollable(@NonNull Context context) {
        super(context);
    }

    public CalendarViewScrollable(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CalendarViewScrollable(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CalendarViewScrollable(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * On each ACTION_DOWN it asks the ancestors not to intercept the rest of that gesture; the
     * request is repeated per gesture because ViewGroup clears it when a new down arrives.
     * Returning false leaves events flowing on to the calendar's own children.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                ViewParent p = getParent();
                if (p != null) {
                    p.requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        return false;
    }
}
