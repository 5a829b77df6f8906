/*
 * Builds an editable exam sheet inside a RecyclerView and turns its entries back into
 * ContentValues for the host activity. onStart fetches the activity-scoped SharedViewModel, so an
 * edit-mode value set anywhere in the activity reaches this sheet's adapter through setEditmode.
 * On the first start it builds the ophthalmology items from ExtraLocalExSheets, and a cursor given
 * before then through setDataCursor or onReceivedCursor fills their content; later starts reuse
 * the same adapter. saveSheet reads the adapter's items back by their position in projectionList
 * and hands the values, with the sheet type, to the VisitClinicalSheet host.
 */
package com.belvotro.MedRecords.pages;

import android.app.AlertDialog;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belvotro.MedRecords.R;
import com.belvotro.MedRecords.VisitClinicalSheet;
import com.belvotro.MedRecords.data.ExtraLocalExSheets;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Shows one exam sheet as a list of field items: the ophthalmology sheet's, blank, or holding the
 * values of a cursor set before onStart.
 */
public class LocalExSheetFragment extends Fragment {
    /**
     * Created in onStart or distributelist; the mode setters and isChanged dereference it, so they
     * must only run after the first onStart has built it.
     */
    LocalExSheetAdapter localExSheetAdapter;
    ArrayList<LocalExSheetItem> localExSheetItems = new ArrayList<>();
    /**
     * Column names in the same order as the adapter's items; getValues relies on entry i of this
     * list naming item i.
     */
    ArrayList<String> projectionList;
    RecyclerView localExSheetRecyclerview;
    String dataString;
    /**
     * Read only on the first onStart; a cursor stored after the adapter exists is not applied to
     * the items.
     */
    Cursor dataCursor;
    /**
     * Sheet type from the "type" argument, 0 when none was given; saveSheet passes it to the
     * host's editCursor.
     */
    int sheetType;
    /**
     * Replaced in onStart by the instance the activity's provider holds; onStop sets it to null.
     */
    SharedViewModel model = new SharedViewModel();
    // view event capture
    private boolean mChanged = false;
    /**
     * Returning false lets the touch still reach the view, so the flag is only a side effect. This
     * flag is separate from the adapter flag that isChanged reads.
     */
    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            mChanged = true;
            return false;
        }
    };
    //ui variables
    private LinearLayout mainview;

    // types of exsheets
    public static final int EXSHEET_OPTH = 1;
    public static final int EXSHEET_ENT = 2;

    //fragment interfaces
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    // data call backs from parents
    public static LocalExSheetFragment newInstance(int type) {
        LocalExSheetFragment fragment = new LocalExSheetFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    public void setDataCursor(Cursor dataCursor) {
        this.dataCursor = dataCursor;
    }

    // data call backs from parents ends

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            sheetType = getArguments().getInt("type");

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_local_ex_sheet, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Scoped to the activity, so every fragment asking the same provider gets this one
        // instance and shares its edit-mode LiveData.
        model = ViewModelProviders.of(getActivity()).get(SharedViewModel.class);
        // Observing with this fragment as lifecycle owner ties the observer to the fragment; each
        // value is forwarded to the adapter by setEditmode.
        model.getEditMode().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                setEditmode(aBoolean);
            }
        });
        // Looked up on every start because onCreateView may have inflated a new view since the
        // previous start.
        localExSheetRecyclerview = getView().findViewById(R.id.localexsheet_recyclerview);
        localExSheetRecyclerview.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        localExSheetRecyclerview.setLayoutManager(linearLayoutManager);
        // A restart keeps the sheet started before, with the values entered in it.
        if (localExSheetAdapter != null) {
            localExSheetRecyclerview.setAdapter(localExSheetAdapter);
            return;
        }
        // start a new sheet; a cursor set before holds a stored sheet's values for its items
        initiatenewsheet();
        // An empty cursor leaves the sheet's default contents. Only the first row is read, and
        // each item's column name must be a column of the cursor.
        if (dataCursor != null && dataCursor.moveToFirst()) {
            for (LocalExSheetItem item : localExSheetItems) {
                // Only the text content changes; a spinner item's choice keeps the value its
                // constructor set.
                item.setContent(dataCursor.getString(dataCursor.getColumnIndex(item.getColumnName())));
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // onStart fetches the model again, so nothing may use it between onStop and the next
        // onStart.
        model = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Only stores the cursor. The first onStart fills the new sheet's items from it.
     */
    public void onReceivedCursor(Cursor cursor, int fragmentIndex) {
        dataCursor = cursor;
    }

    /**
     * Builds a patient-details sheet from the cursor's first row instead of the ophthalmology
     * items, replacing the item list, projectionList and adapter; an empty cursor changes nothing.
     * Each column needs a string resource of the same name, found by getIdentifier, for its title.
     */
    private void distributelist(Cursor cursor) {
        if (cursor.moveToFirst()) {
            localExSheetItems = new ArrayList<>();
            // get all columns for projection, not all columns to display
            String[] tmplist = new String[]{"_id"
                    , "prefix"
                    , "firstname"
                    , "lastname"
                    , "gender"
                    , "age"
                    , "natid"
                    , "birthdate"
                    , "phone"
                    , "mobile"
                    , "adress"
                    , "email"
                    , "weight"
                    , "height"
                    , "company"
                    , "occupation"
                    , "notesfornextvisit"};
            projectionList = new ArrayList<>(Arrays.asList(tmplist));
            // distrubute the items
            for (int i = 0; i < tmplist.length; i++) {
                String projection = tmplist[i];
                String unit = "";
                switch (projection) {
                    case "_id":
                        localExSheetItems.add(new LocalExSheetItem(projection, getResources().getString(getResources().getIdentifier(projection, "string", getActivity().getPackageName())), LocalExSheetItem.INTEGER_ENTRY, "", cursor.getInt(cursor.getColumnIndex(projection)), LocalExSheetItem.NORMAL_Singleline_TYPE, ""));
                        break;
                    case "birthdate":
                        localExSheetItems.add(new LocalExSheetItem(projection, getResources().getString(getResources().getIdentifier(projection, "string", getActivity().getPackageName())), LocalExSheetItem.STRING_ENTRY, cursor.getString(cursor.getColumnIndex(projection)), 0, LocalExSheetItem.DATE_TYPE, ""));
                        break;
                    case "natid":
                    case "prefix":
                    case "firstname":
                    case "lastname":
                    case "phone":
                    case "mobile":
                    case "email":
                    case "company":
                    case "occupation":
                        localExSheetItems.add(new LocalExSheetItem(projection, getResources().getString(getResources().getIdentifier(projection, "string", getActivity().getPackageName())), LocalExSheetItem.STRING_ENTRY, cursor.getString(cursor.getColumnIndex(projection)), 0, LocalExSheetItem.NORMAL_Singleline_TYPE, ""));
                        break;
                    case "adress":
                    case "notesfornextvisit":
                        localExSheetItems.add(new LocalExSheetItem(projection, getResources().getString(getResources().getIdentifier(projection, "string", getActivity().getPackageName())), LocalExSheetItem.STRING_ENTRY, cursor.getString(cursor.getColumnIndex(projection)), 0, LocalExSheetItem.NORMAL_TYPE, ""));
                        break;
                    case "gender":
                        // Gender becomes a spinner whose initial choice is the stored integer.
                        localExSheetItems.add(new LocalExSheetItem(projection, getResources().getString(getResources().getIdentifier(projection, "string", getActivity().getPackageName())), LocalExSheetItem.INTEGER_ENTRY, "", cursor.getInt(cursor.getColumnIndex(projection)), LocalExSheetItem.SPINNER_TYPE, ""));
                        break;
                    case "age":
                    case "weight":
                    case "height":
                        // For example, a stored weight of 72 becomes an integer item with content
                        // "72" and the kilogram unit string.
                        if (projection.equals("age")) {
                            unit = getString(R.string.unit_years);
                        } else if (projection.equals("weight")) {
                            unit = getString(R.string.unit_kgs);
                        } else {
                            unit = getString(R.string.unit_cm);
                        }
                        localExSheetItems.add(new LocalExSheetItem(projection, getResources().getString(getResources().getIdentifier(projection, "string", getActivity().getPackageName())), LocalExSheetItem.INTEGER_ENTRY, "", cursor.getInt(cursor.getColumnIndex(projection)), LocalExSheetItem.NORMAL_Singleline_TYPE, unit));
                        break;

                }

            }

            localExSheetAdapter = new LocalExSheetAdapter(getActivity(), localExSheetItems);
            localExSheetRecyclerview.setAdapter(localExSheetAdapter);
        }
    }

    /**
     * The item list and the column array both come from ExtraLocalExSheets and must name the same
     * columns in the same order, because getValues pairs them by index. The new sheet opens in
     * edit and extended mode.
     */
    private void initiatenewsheet() {
        localExSheetItems = ExtraLocalExSheets.getOphthalmologyLocalExSheetItems();
        projectionList =new ArrayList<>(Arrays.asList(ExtraLocalExSheets.getOphthalmologySheetColumns()));
        localExSheetAdapter = new LocalExSheetAdapter(getContext(), localExSheetItems);
        localExSheetRecyclerview.setAdapter(localExSheetAdapter);
        switchtoEditMode();
        setExtendedMode(true);
    }

    /**
     * Called by the edit-mode observer; returns true every time, as do the two switch methods
     * below.
     */
    public boolean setEditmode(boolean bool) {
        localExSheetAdapter.setEditMode(bool);
        return true;
    }

    public boolean switchtoEditMode() {
        // switch to edit mode
        localExSheetAdapter.setEditMode(true);

        return true;
    }

    public boolean switchtoViewMode() {
        // switch to view mode
        localExSheetAdapter.setEditMode(false);

        return true;
    }

    // access adapter items
    private ContentValues getValues() {
        // get items from adapter
        ContentValues patientCV = new ContentValues();
        ArrayList<LocalExSheetItem> filedataitems = localExSheetAdapter.getFiledataitems();
        // extract and load data from items
        for (int i = 0; i < projectionList.size(); i++) {
            String projection = projectionList.get(i);
            switch (projection) {
                case "prefix":
                case "firstname":
                case "lastname":
                case "natid":
                case "birthdate":
                case "phone":
                case "mobile":
                case "email":
                case "company":
                case "occupation":
                case "adress":
                case "notesfornextvisit":
                case "va": case "bcva": case "rapd": case "orbit": case "lids": case "conj": case "cornea": case "ac": case "iris": case "lens": case "vitreous": case "fundus": case "retina":
                    // indexOf returns the first match, which is i as long as no column name
                    // repeats. Text is stored trimmed, and empty or null content is stored as an
                    // empty string rather than null.
                    String note = filedataitems.get(projectionList.indexOf(projection)).getContent();
                    if (!TextUtils.isEmpty(note)) {
                        patientCV.put(projection, note.trim());
                    } else {
                        patientCV.put(projection, "");
                    }
                    break;
                case "gender":
                    // Spinner items store their choice index, not the text shown.
                    patientCV.put(projection, filedataitems.get(projectionList.indexOf(projection)).getChoice());
                    break;
                case "age":
                case "weight":
                case "height":
                    // Parsing the trimmed text, " 72 " gives 72. An empty field clears the column;
                    // non-numeric text throws NumberFormatException.
                    String number = filedataitems.get(projectionList.indexOf(projection)).getContent().trim();
                    if (TextUtils.isEmpty(number)) patientCV.putNull(projection);
                    else patientCV.put(projection, Integer.parseInt(number));
                    break;
            }
            // add fullname column
            patientCV.put("fullname", (patientCV.get("firstname") + " " + patientCV.get("lastname")));
        }
        return patientCV;
    }

    /**
     * Lets a NumberFormatException from getValues through for non-numeric age, weight or height,
     * and requires the host activity to be a VisitClinicalSheet.
     */
    public void saveSheet() {
        // extract, convert and load patient data
        ContentValues patientCV = getValues();
        ((VisitClinicalSheet) getActivity()).editCursor(sheetType, patientCV);
    }

    public void setExtendedMode(boolean toggle) {
        // set extended mode list
        localExSheetAdapter.setExtendedMode(toggle);
    }

    /**
     * The positive button runs the caller's listener, which decides what discarding means; the
     * negative button only closes the dialog.
     */
    public void showUnsavedChangesDialog(
            DialogInterface.OnClickListener discardButtonClickListener) {
        // Create an AlertDialog.Builder and set the message, and click listeners
        // for the positive and negative buttons on the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.unsaved_changes_dialog_msg);
        builder.setPositiveButton(R.string.discard, discardButtonClickListener);
        builder.setNegativeButton(R.string.keep_editing, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User clicked the "Keep editing" button, so dismiss the dialog
                // and continue editing the patient.
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        // Create and show the AlertDialog
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Reads the adapter's change flag, not mChanged.
     */
    public boolean isChanged() {
        return localExSheetAdapter.isChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
