/*
 * A layout-inflated card that, once attached to a window, shows the stored number in its name text
 * and removes itself through the WindowManager when its dismiss button is tapped.
 */
package com.belvotro.MedRecords.receivers;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvotro.MedRecords.R;

public class CallerIDWindow extends LinearLayout {
    WindowManager.LayoutParams mParams;
    /**
     * Must be set before the view is attached; otherwise the text reads "Calling null right now".
     */
    private String mNumber;

    public CallerIDWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CallerIDWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CallerIDWindow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setNumber(String mNumber){
        this.mNumber = mNumber;
    }


    @Override
    protected void onLayout(boolean b, int i, int i1, int i2, int i3) {

    }

    @Override
    protected void onAttachedToWindow() {
        // Children are looked up at attach time, so callerid_name_txt and callerid_dismiss_btn
        // must exist in the inflated layout by then; either missing throws NullPointerException.
        super.onAttachedToWindow();

        TextView tv = findViewById(R.id.callerid_name_txt);
        tv.setText("Calling " +mNumber+" right now");

        Button close_button = findViewById(R.id.callerid_dismiss_btn);

        close_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
                wm.removeView(CallerIDWindow.this);
            }
        });

    }
}
