// Stand-in for the ik024 calendar library (com.github.ik024.calendar_lib): no registry here serves it.
// A month grid built in code: a title, then one row per week; event days are marked, and a tapped
// day is passed to the listener at local midnight.
package com.github.ik024.calendar_lib.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.ik024.calendar_lib.listeners.MonthViewClickListeners;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MonthView extends LinearLayout {
    private final Calendar month = Calendar.getInstance();
    private List<Date> events = new ArrayList<>();
    private MonthViewClickListeners listener;

    public MonthView(Context context) {
        this(context, null);
    }

    public MonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        updateCalendar(month.get(Calendar.YEAR), month.get(Calendar.MONTH));
    }

    public void registerClickListener(MonthViewClickListeners listener) {
        this.listener = listener;
    }

    public void setEventList(List<Date> events) {
        this.events = new ArrayList<>(events);
        updateCalendar(month.get(Calendar.YEAR), month.get(Calendar.MONTH));
    }

    public void updateCalendar(final int year, final int month0) {
        month.clear();
        month.set(year, month0, 1);
        removeAllViews();
        TextView title = new TextView(getContext());
        title.setGravity(Gravity.CENTER);
        title.setText(DateFormat.format("MMMM yyyy", month));
        addView(title);

        int blanks = (month.get(Calendar.DAY_OF_WEEK) - month.getFirstDayOfWeek() + 7) % 7;
        int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        LinearLayout week = null;
        for (int cell = 0; cell < blanks + days || cell % 7 != 0; cell++) {
            if (cell % 7 == 0) {
                week = new LinearLayout(getContext());
                addView(week);
            }
            TextView dayView = new TextView(getContext());
            dayView.setGravity(Gravity.CENTER);
            dayView.setPadding(0, 8, 0, 8);
            week.addView(dayView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            final int day = cell - blanks + 1;
            if (day < 1 || day > days) continue;
            dayView.setText(String.valueOf(day));
            if (isEvent(year, month0, day)) {
                dayView.setTypeface(Typeface.DEFAULT_BOLD);
                dayView.setBackgroundColor(Color.rgb(178, 223, 219));
            }
            dayView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) listener.dateClicked(midnight(year, month0, day).getTime());
                }
            });
        }
    }

    private boolean isEvent(int year, int month0, int day) {
        Calendar c = Calendar.getInstance();
        for (Date event : events) {
            c.setTime(event);
            if (c.get(Calendar.YEAR) == year && c.get(Calendar.MONTH) == month0 && c.get(Calendar.DAY_OF_MONTH) == day) return true;
        }
        return false;
    }

    private static Calendar midnight(int year, int month0, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month0, day);
        return c;
    }
}
