/*
 * Shows and edits one column of a clinic-visit record, chosen by thisFragmentIndex, inside an
 * activity whose fragments share one SharedViewModel. onStart subscribes to the model's
 * current-visit list, last-visit list and edit-mode flag, which feed setVisitText, setOldText and
 * setEditmode. It also wires the editor so that focused typing in edit mode goes back to the model
 * through editData. Templates for the column are saved, inserted and deleted through DBProvider
 * under "clinicvisits" and the column title, and DialogListviewfilter is used to pick one. The
 * ready flag is set in onStart and onResume and cleared in onPause and onStop; it decides whether
 * the setters update the views or only store values.
 */
package com.belvotro.MedRecords.pages;

import android.app.AlertDialog;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvotro.MedRecords.R;
import com.belvotro.MedRecords.data.DBProvider;

import java.util.ArrayList;

public class FragmentOne extends Fragment {
    /**
     * Argument keys under which newInstance stores the column title and index; onCreate reads them
     * back.
     */
    private static final String ARG_COLUMNTITLE = "title";
    private static final String ARG_FRAGMENTINDEX = "index";
    DBProvider dBProvider;
    /**
     * oldText is this column's value from the last visit, which the copy-last button puts into the
     * editor. visitText is the current visit's value, and it is stored even while the views cannot
     * be touched.
     */
    String oldText = "";
    String visitText = "";
    boolean editmode = false;
    Context context;
    private String columnTitle;
    int thisFragmentIndex;
    /**
     * Placeholder until onStart fetches the activity-scoped instance. onPause swaps it back to a
     * fresh one, and onResume fetches the shared one again.
     */
    SharedViewModel model = new SharedViewModel();
    /**
     * True only between onStart or onResume and the next onPause or onStop; the setters write to
     * the views only while it is set.
     */
    boolean ready = false;

    public FragmentOne() {
        // Required empty public constructor
    }

    public static FragmentOne newInstance(int i, String title) {
        FragmentOne fragment = new FragmentOne();
        Bundle args = new Bundle();
        args.putString(ARG_COLUMNTITLE, title);
        args.putInt(ARG_FRAGMENTINDEX, i);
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
        // context is already set here, because onAttach runs before onCreate.
        dBProvider = new DBProvider(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_one, container, false);
    }

    @Override
    public void onAttach(Context c) {
        super.onAttach(c);
        context = c;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStart() {

        super.onStart();
        ready = true;
        // Scoped to the activity, so every fragment of that activity gets the same instance and
        // shares its data.
        model = ViewModelProviders.of(getActivity()).get(SharedViewModel.class);

        model.getThisVisitData().observe(this, new Observer<ArrayList<String>>() {
            @Override
            public void onChanged(@Nullable ArrayList<String> list) {
                // Each list holds one entry per column. This fragment reads only the entry at its
                // own index, so the list must be longer than thisFragmentIndex.
                setVisitText(list.get(thisFragmentIndex));
            }
        });
        model.getLastVisitData().observe(this, new Observer<ArrayList<String>>() {
            @Override
            public void onChanged(@Nullable ArrayList<String> list) {
                setOldText(list.get(thisFragmentIndex));
            }
        });
        model.getEditMode().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean bool) {
                // LiveData delivers changes only while the fragment is at least started, so the
                // view exists when setEditmode looks up its children.
                setEditmode(bool);
            }
        });
        LinearLayout mainLL = getView().findViewById(R.id.mainview);
        // Mode 0 opens the preferences file as private to the app.
        SharedPreferences prefs = getActivity().getSharedPreferences("savedsettings", 0);
        String lang = prefs.getString("applanguage", "auto");
        // Mirror the layout for right-to-left display
        if (prefs.getInt("appdirection", -1) == View.LAYOUT_DIRECTION_RTL || "ar".equals(lang))
            mainLL.setRotationY(180);

        TextView oldTV0 = getView().findViewById(R.id.fraglast_text);
        TextView viewTV1 = getView().findViewById(R.id.fragsec1_viewtext);
        EditText editTV1 = getView().findViewById(R.id.fragsec1_edittext);
        editTV1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Only focused typing in edit mode writes to the model. setVisitText changes the
                // field only when it is unfocused and not in edit mode, so its updates are not
                // echoed into the model.
                if (editTV1.isFocused() && editmode)
                    model.editData(thisFragmentIndex, editTV1.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        editTV1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Moves the cursor to the end of the text on gaining focus, for example after
                // requestFocus in setEditmode.
                if (b)
                    editTV1.setSelection(editTV1.getText().length());
            }
        });

        Button tempButtom = getView().findViewById(R.id.btn_insert_template);
        Button saveTempButtom = getView().findViewById(R.id.btn_copy_template);
        Button lastTempButtom = getView().findViewById(R.id.btn_copy_last);
        lastTempButtom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This goes through the watcher above, so it reaches the model only while the
                // field has focus in edit mode.
                editTV1.setText(oldText);
            }
        });
        saveTempButtom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for a template name; the template body is the current editor text, stored
                // under "clinicvisits" and this column's title.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(getString(R.string.order_save_temp));
                final EditText input = new EditText(context);
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                builder.setView(input);
                builder.setPositiveButton(getString(R.string.action_save), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An empty name shows a warning and saves nothing.
                        if (!TextUtils.isEmpty(input.getText().toString())) {
                            if (dBProvider.insertTemplates("clinicvisits", columnTitle, input.getText().toString(), editTV1.getText().toString()))
                                dialog.dismiss();
                        } else
                            Toast.makeText(context, getString(R.string.warn_temp_name), Toast.LENGTH_SHORT).show();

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
        tempButtom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The same list object is handed to the dialog, so a deletion applied through
                // afterdelete also removes the entry here and the indices stay aligned.
                final ArrayList<String> templateList = dBProvider.getTemplates("clinicvisits", columnTitle);
                final DialogListviewfilter dialog = new DialogListviewfilter(context, templateList);
                dialog.dialog_ok_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The selection is an index into templateList even while the dialog's
                        // filter is active, because the dialog maps filtered rows back to their
                        // original positions. A value of -1 means nothing is chosen, and the
                        // editor is left as it is.
                        if (dialog.getSelection() >= 0)
                            editTV1.setText(dBProvider.getTemplate("clinicvisits", columnTitle, templateList.get(dialog.getSelection())));
                        dialog.dismiss();
                        dialog.cancel();
                    }
                });
                dialog.dialog_delete_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog.getSelection() >= 0)
                            if (dBProvider.deleteTemplate("clinicvisits", columnTitle, templateList.get(dialog.getSelection())) > 0) {
                                dialog.afterdelete(dialog.getSelection());
                            }
                    }
                });
                dialog.show();
            }
        });

        TextView tView = getView().findViewById(R.id.fragtext);
        // columnTitle must name a string resource of the app; the heading shows that resource's
        // text.
        tView.setText(getResources().getString(getResources().getIdentifier(columnTitle, "string", getActivity().getPackageName())));
    }

    @Override
    public void onResume() {
        super.onResume();
        // A pause without a stop runs no onStart: what onPause dropped is taken back here.
        ready = true;
        model = ViewModelProviders.of(getActivity()).get(SharedViewModel.class);

    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Always stores the value; the views are updated only while ready.
     */
    public void setVisitText(String text) {
        visitText = text;
        if (ready) {
            TextView viewTV1 = getView().findViewById(R.id.fragsec1_viewtext);
            EditText editTV1 = getView().findViewById(R.id.fragsec1_edittext);
            // Skips the views while the editor has focus or edit mode is on, so an update arriving
            // then does not replace what the user is typing.
            if (!editTV1.isFocused() && !editmode && editTV1.getText().toString() != text) {
                editTV1.setText(text);
                viewTV1.setText(text);
            }
        }

    }

    /**
     * Always stores the value; the label is updated only while ready.
     */
    public void setOldText(String text) {
        oldText = text;
        if (ready) {
            TextView oldTV0 = getView().findViewById(R.id.fraglast_text);
            oldTV0.setText(oldText);
        }
    }

    /**
     * Needs the view to exist. Entering edit mode shows the editor and focuses it, which the
     * watcher requires before it writes to the model. Leaving edit mode hides the edit buttons but
     * keeps their space, since they are set to INVISIBLE rather than GONE.
     */
    public void setEditmode(boolean bool) {
        editmode = bool;
        EditText editTV1 = getView().findViewById(R.id.fragsec1_edittext);
        TextView viewTV1 = getView().findViewById(R.id.fragsec1_viewtext);
        editTV1.setEnabled(bool);
        LinearLayout buttonLayout = getView().findViewById(R.id.frag_editbuttons);
        Button btn0 = getView().findViewById(R.id.btn_copy_last);
        if (bool) {
            viewTV1.setVisibility(View.GONE);
            editTV1.setVisibility(View.VISIBLE);
            editTV1.requestFocus();
            buttonLayout.setVisibility(View.VISIBLE);
            btn0.setVisibility(View.VISIBLE);
        } else {
            // The read-only text shows the value as edited, which setVisitText kept in visitText.
            viewTV1.setText(visitText);
            viewTV1.setVisibility(View.VISIBLE);
            editTV1.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.INVISIBLE);
            btn0.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the setters from touching views while paused, and drops the shared model until the
        // next onResume.
        ready = false;
        model = new SharedViewModel();
    }

    @Override
    public void onStop() {
        super.onStop();
        // ready stays false until onStart or onResume sets it again.
        ready = false;
    }

}
