package com.belvotro.MedRecords;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The visits screen is VisitsFragment in MainActivity's visits window. This activity hands its
 * intent's data and extras (patientID, patientName, local) on to that window and finishes.
 */
public class Visits_Activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, MainActivity.class);
        intent.setData(getIntent().getData());
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        intent.putExtra(MainActivity.EXTRA_WINDOW, MainActivity.WINDOW_VISITS);
        startActivity(intent);
        finish();
    }
}
