/*
 * Shows a centered, full-width dialog with no title, holding a date picker that starts at the
 * given Calendar's date. The picked date is tracked in the year, month and day fields, which
 * callers read through the getters. Both buttons only close the dialog. The OK button is public,
 * so a caller can replace its listener and read the date before closing.
 */
package com.belvotro.MedRecords.pages;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;

import com.belvotro.MedRecords.R;

import java.util.Calendar;

public class DialogCalendarPicker extends Dialog {
    public Button dialog_ok_btn;
    /**
     * These start at cal's date and follow every change made in the picker, whichever button later
     * closes the dialog. Month is zero-based as in Calendar.MONTH, so 0 is January.
     */
    int year;
    int month;
    int day;

    public DialogCalendarPicker(@NonNull Context context, Calendar cal) {
        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setGravity(Gravity.CENTER);
        setContentView(R.layout.dialoge_calenderpicker);

        // Starts from the window's current attributes so that only the size changes: full screen
        // width, with height wrapping the content.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);
        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH);
        day = cal.get(Calendar.DAY_OF_MONTH);

        Button dialog_cancel_btn = findViewById(R.id.dialogcancel);
        dialog_ok_btn = findViewById(R.id.dialogok);

        dialog_cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCalendarPicker.this.dismiss();
                // cancel() also notifies any cancel listener set by a caller; the dialog is
                // already dismissed at that point.
                DialogCalendarPicker.this.cancel();
            }
        });
        dialog_ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCalendarPicker.this.dismiss();
                DialogCalendarPicker.this.cancel();
            }
        });
        DatePicker dialogdatepicker = findViewById(R.id.dialogDatePickerCalender);

        dialogdatepicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker datePicker, int y, int m, int d) {
                year = y;
                month = m;
                day = d;
            }
        });

    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

}
