/*
 * Shows a full-width dialog with a text filter over a single-choice list of strings. It reports
 * the chosen row as an index into the list passed in, not into the filtered view. Each keystroke
 * reruns setfilter, which rebuilds the visible list and the modifiedpositions map from visible
 * rows to original indices; the item click listener uses that map while a filter is active.
 * afterdelete removes an entry from the caller's own list and reapplies the last filter. The OK
 * and delete buttons are public and by default only close the dialog, so callers replace their
 * listeners to act on getSelection.
 */
package com.belvotro.MedRecords.pages;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.belvotro.MedRecords.R;

import java.util.ArrayList;

public class DialogListviewfilter extends Dialog {
    public Button dialog_ok_btn;
    public ListView alertdialog_Listview;
    public Button dialog_delete_btn;
    Context context;
    /**
     * The caller's list is held by reference, not copied, so afterdelete removes the entry from
     * the caller's list as well.
     */
    ArrayList<String> origStrings;
    // Maps rows of the filtered list to their index in origStrings
    ArrayList<Integer> modifiedpositions;
    /**
     * This is the very same object as origStrings while no filter is active, and a new list
     * holding only the matches otherwise.
     */
    ArrayList<String> currentStrings;
    boolean filtered = false;
    String lastFilter = "";
    ArrayAdapter<String> adapter;
    /**
     * Index into origStrings, or -1 when nothing is picked; it is reset after every deletion.
     */
    int selection = -1;


    public DialogListviewfilter(Context selfcontext, ArrayList<String> presetList) {
        super(selfcontext);
        context = selfcontext;
        origStrings = presetList;
        currentStrings = origStrings;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setGravity(Gravity.CENTER);
        setContentView(R.layout.dialoge_listview);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);

        Button dialog_cancel_btn = findViewById(R.id.dialogcancel);
        dialog_ok_btn = findViewById(R.id.dialogok);
        dialog_delete_btn = findViewById(R.id.dialogdelete);

        dialog_cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogListviewfilter.this.dismiss();
                DialogListviewfilter.this.cancel();
            }
        });
        dialog_ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogListviewfilter.this.dismiss();
                DialogListviewfilter.this.cancel();
            }
        });
        dialog_delete_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogListviewfilter.this.dismiss();
                DialogListviewfilter.this.cancel();
            }
        });
        final EditText alertdialog_editText = findViewById(R.id.dialogfilter);
        alertdialog_Listview = findViewById(R.id.dialoglist);
        alertdialog_Listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The activated row layout highlights the checked row in single-choice mode.
        adapter = new ArrayAdapter<>(selfcontext, android.R.layout.simple_list_item_activated_1, currentStrings);
        alertdialog_Listview.setAdapter(adapter);
        alertdialog_Listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: with origStrings ["Cough", "Fever", "cold"] and filter "co", the
                // visible rows are ["Cough", "cold"] and modifiedpositions is [0, 2]. Clicking
                // visible row 1 therefore stores selection 2.
                if (!filtered) {
                    selection = alertdialog_Listview.getCheckedItemPosition();
                } else {
                    selection = modifiedpositions.get(alertdialog_Listview.getCheckedItemPosition());
                }
            }
        });
        alertdialog_editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                setfilter(alertdialog_editText.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    public int getSelection() {
        return selection;
    }

    /**
     * position must be an index into origStrings, as returned by getSelection. After the removal
     * the view is rebuilt; when a filter is active, setfilter recomputes the index map so that
     * later clicks map correctly.
     */
    public void afterdelete(int position) {
        origStrings.remove(position);
        selection = -1;
        if(!filtered) {
            adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_activated_1, origStrings);
            alertdialog_Listview.setAdapter(adapter);
        }else
            setfilter(lastFilter);
    }

    private void setfilter(String filter) {
        lastFilter = filter;
        // A fresh map is built on each call; it stays empty when there is no filter, and it is not
        // read in that case.
        modifiedpositions = new ArrayList<Integer>();
        if (TextUtils.isEmpty(filter)) {
            currentStrings = origStrings;
            filtered = false;
        } else {
            currentStrings = new ArrayList<>();
            for (int i = 0; i < origStrings.size(); i++) {
                // Case-insensitive substring match, using the default locale's lower-casing on
                // both sides.
                if (origStrings.get(i).toLowerCase().contains(filter.toLowerCase())) {
                    currentStrings.add(origStrings.get(i));
                    modifiedpositions.add(i);
                }
            }
            filtered = true;
        }
        // Sets a new adapter rather than notifying the old one, because currentStrings may now be
        // a different list object.
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_activated_1, currentStrings);
        alertdialog_Listview.setAdapter(adapter);
    }
}
