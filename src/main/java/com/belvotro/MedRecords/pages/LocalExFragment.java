package com.belvotro.MedRecords.pages;

import android.app.AlertDialog;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvotro.MedRecords.R;
import com.belvotro.MedRecords.data.DBProvider;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link LocalExFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class LocalExFragment extends Fragment {
    /**
     * Argument keys; newInstance writes them and onCreate reads them back, so both sides must use
     * the same keys.
     */
    private static final String ARG_COLUMNTITLE = "title";
    private static final String ARG_FRAGMENTINDEX = "index";
    private String columnTitle;
    Context context;
    DBProvider dBProvider;
    ArrayList<Cursor> sheetcursors;        //link to the cursors available for extra sheets
    ArrayList<Integer> sheettypes;
    /**
     * Index of this fragment's entry in the shared visit-data lists. If no arguments are given it
     * stays 0.
     */
    int thisFragmentIndex;
    //various variables that we will employ
    SharedViewModel model = new SharedViewModel();
    /**
     * oldText holds the last-visit text from setOldText and visitText this visit's text. Both stay
     * empty strings until the first LiveData value arrives.
     */
    String oldText ="";
    String visitText ="";
    boolean editmode = false;
    /**
     * True only from onStart or onResume to onPause/onStop, the window in which setVisitText and
     * setOldText may touch the views.
     */
    boolean ready = false;

    public LocalExFragment() {
        // Required empty public constructor
    }

    /**
     * The index picks this fragment's entry in the shared lists. The title is used both as the
     * template column and as a string resource name.
     */
    public static LocalExFragment newInstance(int index, String columntitle) {
        LocalExFragment fragment = new LocalExFragment();
        Bundle args = new Bundle();
        args.putString(ARG_COLUMNTITLE,columntitle);
        args.putInt(ARG_FRAGMENTINDEX,index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            columnTitle = getArguments().getString(ARG_COLUMNTITLE);
            thisFragmentIndex = getArguments().getInt(ARG_FRAGMENTINDEX);
        }
        // context is already set here because onAttach always runs before onCreate.
        dBProvider = new DBProvider(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_local_ex, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        // This must be set before the observers below are registered. LiveData delivers its
        // current value as soon as an active owner observes; setVisitText and setOldText skip the
        // views while ready is false.
        ready = true;      //this variable helps with timing issues with setVisitText
        // Scoped to the activity, so every fragment of that activity shares one SharedViewModel
        // and sees the same lists.
        model = ViewModelProviders.of(getActivity()).get(SharedViewModel.class);   //add observers
        model.getThisVisitData().observe(this, new Observer<ArrayList<String>>() {
            @Override
            public void onChanged(@Nullable final ArrayList<String> newData) {
                // The delivered list must hold an entry at thisFragmentIndex. A shorter list
                // throws IndexOutOfBoundsException.
                String datatext = newData.get(thisFragmentIndex);
                setVisitText(datatext);
            }
        });

        model.getLastVisitData().observe(this, new Observer<ArrayList<String>>() {
            @Override
            public void onChanged(@Nullable final ArrayList<String> newData) {
                String datatext = newData.get(thisFragmentIndex);
                setOldText(datatext);
            }
        });

        model.getEditMode().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable final Boolean modechanged) {
                // The observers are tied to this fragment's lifecycle and fire only while it is
                // started, which is when getView() has a view.
                setEditmode(modechanged);
            }
        });

        //Find the main linear layout and change it's orientation if the app is Arabic
        LinearLayout layout = getView().findViewById(R.id.mainview);
        SharedPreferences sharedpreferences = getActivity().getSharedPreferences("savedsettings", Context.MODE_PRIVATE);  //get preferences
        String applanguage = sharedpreferences.getString("applanguage", "auto");
        int appdirection = sharedpreferences.getInt("appdirection", -1);
        // A stored RTL direction or the language "ar" mirrors the whole layout horizontally. A
        // missing direction reads as -1, which matches neither constant.
        if (appdirection == LinearLayout.LAYOUT_DIRECTION_RTL || "ar".equals(applanguage)) {
            layout.setRotationY(180);
        }

        // get ids of buttons and edittext
        TextView oldtext_textview = getView().findViewById(R.id.fraglast_text);
        TextView text_textview = getView().findViewById(R.id.fragsec1_viewtext);
        final EditText text_edittext = getView().findViewById(R.id.fragsec1_edittext);

        text_edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only typing into the focused box in edit mode writes back to the view model.
                // setVisitText never writes to a focused box or in edit mode, so updates from
                // the view model are not echoed back.
                if (text_edittext.isFocused() && editmode)  model.editData(thisFragmentIndex,text_edittext.getText().toString());      //if in edit mode update viewmodel data of current visit
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        //move the cursor to the end of the text when the edittext gets focus
        text_edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) text_edittext.setSelection(text_edittext.getText().length());
            }
        });

        Button btn_insert_template = getView().findViewById(R.id.btn_insert_template);
        Button btn_copy_template = getView().findViewById(R.id.btn_copy_template);
        Button btn_copy_last = getView().findViewById(R.id.btn_copy_last);

        //Button to copy the data of last visit into this visit
        btn_copy_last.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies whatever setOldText stored last; this is an empty string if no last-visit
                // data was delivered.
                text_edittext.setText(oldText);
            }
        });

        //Button to save the text to template (ask for a name first)
        btn_copy_template.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(getString(R.string.order_save_temp));

                final EditText input = new EditText(context);
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                builder.setView(input);

                // Set up the buttons
                builder.setPositiveButton(getString(R.string.action_save), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        boolean success = false;
                        // An empty template name is rejected with a warning and nothing is
                        // written.
                        if (!TextUtils.isEmpty(input.getText().toString())) {
                            success = dBProvider.insertTemplates("clinicvisits",columnTitle,input.getText().toString(),text_edittext.getText().toString());
                            if (success) dialog.dismiss();                    //only dismiss the dialog if the entry is successful
                        } else {
                            Toast.makeText(context,getString(R.string.warn_temp_name), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();
            }
        });

        //Button to load from template (show custom dialog for selecting template)
        btn_insert_template.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final ArrayList<String> templatenames = dBProvider.getTemplates("clinicvisits",columnTitle);
                final DialogListviewfilter dialog = new DialogListviewfilter(context,templatenames);

                //Setup what happens when pressing the OK button
                dialog.dialog_ok_btn.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        // A negative selection means no template was picked. The dialog is closed
                        // either way.
                        if (dialog.getSelection()>=0 ) {
                            String templatetext = dBProvider.getTemplate("clinicvisits",columnTitle,templatenames.get(dialog.getSelection()));
                            text_edittext.setText(templatetext);        //change text in edittext
                        }
                        dialog.dismiss();
                        dialog.cancel();
                    }
                });

                dialog.show();
            }
        });

        Button btnaddsheet= getView().findViewById(R.id.addextrasheet);
        btnaddsheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Looking up the tag first keeps repeated taps from stacking a second sheet
                // fragment. The container is made visible on every tap.
                LocalExSheetFragment sheetfrag =(LocalExSheetFragment) getChildFragmentManager().findFragmentByTag("EXSHEET");   //check if the fragment already exists
                if (sheetfrag == null) {
                    sheetfrag = LocalExSheetFragment.newInstance(1);
                    if (sheetcursors != null) sheetfrag.setDataCursor(sheetcursors.get(0));
                    getChildFragmentManager().beginTransaction()
                            .replace(R.id.localexsheet_frag, sheetfrag,"EXSHEET").commit();
                }
                FrameLayout frame = getView().findViewById(R.id.localexsheet_frag);    //make the container visible
                frame.setVisibility(View.VISIBLE);
            }
        });
        // A visit with a stored sheet shows it at once.
        if (sheetcursors != null) btnaddsheet.performClick();

        TextView fragtext = getView().findViewById(R.id.fragtext);
        // columnTitle must match a string resource name. getIdentifier returns 0 otherwise, and
        // getString(0) throws Resources.NotFoundException.
        fragtext.setText(getResources().getString(getResources().getIdentifier(columnTitle,"string",getActivity().getPackageName())));

    }

    @Override
    public void onResume() {
        super.onResume();
        // A pause without a stop runs no onStart.
        ready = true;
    }

    public void setSheetcursors(ArrayList<Cursor> sheetcursors) {
        this.sheetcursors = sheetcursors;
    }

    //check if the current visit dataviews are ready
    public boolean isReady() {
        return ready;
    }

    //function to change the string of visitText
    public void setVisitText(String string) {
        visitText = string;
        // The value is stored even when the views are not ready, so the latest text is kept.
        if (ready) {                                 //make sure that the views are ready
            TextView viewtext = getView().findViewById(R.id.fragsec1_viewtext);    //find the views
            EditText edittext = getView().findViewById(R.id.fragsec1_edittext);
            // Incoming data never overwrites what the user is currently editing.
            if (!edittext.isFocused()&&(!editmode)) {                 //don't change text if edittext box is focused or we are in editmode
                if (edittext.getText().toString() != string) {     //don't change text if string content is the same  -  might not be necessary
                    edittext.setText(string);                      //change the text of the views
                    viewtext.setText(string);
                }
            }
        }
    }

    public void setOldText(String string) {
        oldText = string;
        // As with setVisitText, oldText is kept even when the view is skipped.
        if (ready) {    //only bother with this if views are ready
            TextView oldtextview = getView().findViewById(R.id.fraglast_text);
            oldtextview.setText(string);
        }
    }

    public void setEditmode(boolean editedit) {
        editmode = editedit;
        EditText edittext = getView().findViewById(R.id.fragsec1_edittext);
        TextView viewtext = getView().findViewById(R.id.fragsec1_viewtext);
        // The edit box accepts input only in edit mode.
        edittext.setEnabled(editmode);
        LinearLayout editbuttons = getView().findViewById(R.id.frag_editbuttons);
        Button btn_copy_last = getView().findViewById(R.id.btn_copy_last);
        if (editmode) {
            viewtext.setVisibility(View.GONE);
            edittext.setVisibility(View.VISIBLE);
            edittext.requestFocus();   //set focus to main edittext view
            editbuttons.setVisibility(View.VISIBLE);
            btn_copy_last.setVisibility(View.VISIBLE); //last visit btn
        } else {
            // The read-only text shows the value as edited, which setVisitText kept in visitText.
            viewtext.setText(visitText);
            viewtext.setVisibility(View.VISIBLE);
            edittext.setVisibility(View.GONE);
            // INVISIBLE keeps the buttons' layout space, unlike GONE used for the edit box above.
            editbuttons.setVisibility(View.INVISIBLE);
            btn_copy_last.setVisibility(View.INVISIBLE); //last visit btn
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // ready is set back to true in onResume or onStart.
        ready = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        ready = false;
    }
}
