/*
 * Landing screen that sends the user to other screens. Five buttons are bound from the layout, and
 * each gets a click listener in onCreate. Four of them start another activity with an empty
 * intent. The fifth opens a filter dialog over a fixed list of nine labels. The dialog's OK
 * listener is set from this activity, so the choice is read here and shown as a short toast before
 * the dialog closes.
 */
package com.belvotro.MedRecords;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belvotro.MedRecords.pages.DialogListviewfilter;

import java.util.ArrayList;

public class HomeScreen extends AppCompatActivity {

    /**
     * Each field is filled by ButterKnife.bind from the view with the given id. The ids and field
     * names don't match one to one (button1 is the main-menu button, btnOpenPatients opens the
     * filter dialog), so go by the id when editing the layout.
     */
    @BindView(R.id.button1)
    Button btnMainMenu;
    @BindView(R.id.btn_service)
    Button btnTodayClinic;
    @BindView(R.id.onlinecat)
    Button btnVisits;
    @BindView(R.id.onlinefirebase)
    Button btnOnlineDatabase;

    @BindView(R.id.btnOpenPatients)
    Button btnFilterDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_screen);

        // Must follow setContentView because the bound ids are looked up in the inflated layout. A
        // required view that is missing makes the bind fail instead of leaving a null field.
        ButterKnife.bind(this);

        btnMainMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(HomeScreen.this, MainMenu.class);
                HomeScreen.this.startActivity(myIntent);
            }
        });

        btnTodayClinic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(HomeScreen.this, TodayClinic.class);
                HomeScreen.this.startActivity(myIntent);
            }
        });

        btnVisits.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(HomeScreen.this, Visits_Activity.class);
                HomeScreen.this.startActivity(myIntent);            }
        });

        btnOnlineDatabase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(HomeScreen.this, OnlineDatabase.class);
                HomeScreen.this.startActivity(myIntent);            }
        });

        btnFilterDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog always gets the same nine entries, New1 to New9, in this order, built
                // anew on every click.
                ArrayList<String> list = new ArrayList<String>();
                list.add("New1");
                list.add("New2");
                list.add("New3");
                list.add("New4");
                list.add("New5");
                list.add("New6");
                list.add("New7");
                list.add("New8");
                list.add("New9");

                final DialogListviewfilter dialog = new DialogListviewfilter(HomeScreen.this, list);
                // Reaches into the dialog's public OK button and installs this listener, so the
                // activity handles the selection and closes the dialog itself.
                dialog.dialog_ok_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The result of getSelection is turned into text with String.valueOf, so a
                        // null selection object shows as the word null.
                        Toast.makeText(HomeScreen.this,String.valueOf(dialog.getSelection()), Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                        dialog.cancel();
                    }
                });
                dialog.show();
            }
        });

    }

    public void gotchoice(){
    }


}
