/*
 * Binds a list of sheet items to rows of a RecyclerView and lets each row be edited in place, with
 * every edit written straight into the item objects. The constructor copies each item's content
 * and choice so that revertToOriginal can undo edits later. onBindViewHolder picks a row's views
 * from the item type and then from editMode, and in collapsed mode it hides fixed contact columns
 * and empty items. setEditMode and setExtendedMode rebind every row, and each edit listener sets
 * mChanged, which callers read through isChanged and clear through setChanged.
 */
package com.belvotro.MedRecords.pages;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.belvotro.MedRecords.R;
import com.belvotro.MedRecords.utilities.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

//Adapter class for the RecyclerView of a patient's data
public class LocalExSheetAdapter extends RecyclerView.Adapter<LocalExSheetAdapter.BlockViewHolder> {
    Context mContext;
    /**
     * Replaced in the constructor by an instance built with the context; the date listeners below
     * build their own context-free instances.
     */
    DateUtil dateUtil = new DateUtil();
    /**
     * The list the rows show and the list that text, spinner and date edits change.
     */
    ArrayList<LocalExSheetItem> filedataitems;
    ArrayList<LocalExSheetItem> edited_filedataitems;
    /**
     * Copies hold only content and choice, so revertToOriginal restores those two fields and
     * nothing else.
     */
    ArrayList<LocalExSheetItem> orig_filedataitems;
    boolean editMode = false;           //to check if we have entered edit mode
    boolean extended = false;           // to check if we show all patient data by default or show only few
    private boolean mChanged = false;   //boolean flag for when the data has been edited
    final int[] currentposition = {0};

    //Class for the ViewHolder
    public class BlockViewHolder extends RecyclerView.ViewHolder {
        public TextView titleTextView;
        public TextInputLayout contentInputLayout;
        public TextInputEditText contentEditText;
        public TextView unitTextView;
        public TextView contentTextView;
        public Spinner spinner;
        public DatePicker datePicker;
        public LinearLayout containerLayout;
        /**
         * Adapter position this holder was last bound to; text watchers read it so that a recycled
         * holder writes to the item it shows now.
         */
        public int lastposition;

        public void setLastposition(int lastposition) {
            this.lastposition = lastposition;
        }
        public int getLastposition()
        {
            return lastposition;
        }

        public BlockViewHolder(View view){
            super(view);
            titleTextView = view.findViewById(R.id.fileitem_title_text);
            contentInputLayout = view.findViewById(R.id.fileitem_content_textlayout);
            contentEditText = view.findViewById(R.id.fileitem_content_text);
            unitTextView = view.findViewById(R.id.fileitem_units_text);
            contentTextView = view.findViewById(R.id.fileitem_content_textview);
            spinner = view.findViewById(R.id.fileitem_spinner);
            datePicker = view.findViewById(R.id.visitDatePicker);
            containerLayout = view.findViewById(R.id.container_fileitem);
        }
    }

    public LocalExSheetAdapter(@NonNull Context context, ArrayList<LocalExSheetItem> mdata){
        mContext = context;
        dateUtil = new DateUtil(mContext);
        filedataitems = mdata;
        // The shown and edited lists are the given list, so edits reach the caller's items.
        // orig_filedataitems keeps each item's values as given, for revertToOriginal.
        edited_filedataitems = mdata;               // keep references to the given data
        orig_filedataitems = new ArrayList<>();
        // One copy per item in the same order, so index i names the same row in both lists;
        // revertToOriginal relies on this and assumes the list has not grown since construction.
        for (LocalExSheetItem item : mdata) {
            LocalExSheetItem orig = new LocalExSheetItem();
            orig.setContent(item.getContent());
            orig.setChoice(item.getChoice());
            orig_filedataitems.add(orig);
        }
    }

    @NonNull
    @Override
    public BlockViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.filedata_item_layout,viewGroup,false);
        return new BlockViewHolder((view));
    }

    @Override
    public void onBindViewHolder(@NonNull final BlockViewHolder holder, final int position) {
        final LocalExSheetItem currentBlock = filedataitems.get(position);

        //Set visibility and formating for different block types
        holder.titleTextView.setVisibility(View.GONE);
        // Holders are recycled, so every optional view is hidden first, and the type switch below
        // then shows only what this item needs.
        holder.contentInputLayout.setVisibility(View.GONE);
        holder.contentTextView.setVisibility(View.GONE);
        holder.unitTextView.setVisibility(View.GONE);
        holder.spinner.setVisibility(View.GONE);
        holder.datePicker.setVisibility(View.GONE);
        // Only edit mode's date rows reveal the picker from the text.
        holder.contentTextView.setOnClickListener(null);

        // Stored before any listener is set up, because the text watcher reads it.
        holder.setLastposition(position);
        // A type outside these four cases leaves all content views hidden; only the title text and
        // the unit row may still appear.
        switch (currentBlock.getType()) {
            case LocalExSheetItem.NORMAL_TYPE:   //just a normal multi-line text entry
                holder.contentInputLayout.setVisibility(View.VISIBLE);
                holder.contentEditText.setSingleLine(false);
                break;
            case LocalExSheetItem.NORMAL_Singleline_TYPE:   //just a normal single-line text entry
                holder.contentInputLayout.setVisibility(View.VISIBLE);
                holder.contentEditText.setSingleLine(true);
                break;
            case LocalExSheetItem.SPINNER_TYPE:     //A dropdown with multiple choices
                holder.titleTextView.setVisibility(View.VISIBLE);
                setupSpinner(holder.spinner,position);      //set-up the options for the spinner
                // Stored choices 1 and 2 select those spinner positions; any other value, for
                // example 0 or 7, selects position 0.
                switch (currentBlock.getChoice()) {           //select the spinner item matching the value in database
                    case 1:
                        holder.spinner.setSelection(1);
                        break;
                    case 2:
                        holder.spinner.setSelection(2);
                        break;
                    default:
                        holder.spinner.setSelection(0);
                        break;
                }
                // The text view mirrors the selected label, so read-only mode can show the choice
                // without the spinner.
                holder.contentTextView.setText((String) holder.spinner.getItemAtPosition(holder.spinner.getSelectedItemPosition()));
                holder.contentTextView.setVisibility(View.VISIBLE);
                break;
            case LocalExSheetItem.DATE_TYPE:     //A date entry
                holder.titleTextView.setVisibility(View.VISIBLE);
                holder.contentTextView.setVisibility(View.VISIBLE);
                break;
        }

        //Show the units text for the item when available
        if (!TextUtils.isEmpty(currentBlock.getUnit())){
            // The unit text itself is filled in further down, together with the other texts.
            holder.unitTextView.setVisibility(View.VISIBLE);
        }
        /// contentEditText.setEnable if in Edit mode
        if (editMode){
            // In edit mode the spinner replaces its label, a date row shows its picker when
            // tapped, and every other type becomes an enabled text box.
            switch (currentBlock.getType()){
                case LocalExSheetItem.SPINNER_TYPE:
                    holder.contentTextView.setVisibility(View.GONE);
                    holder.spinner.setVisibility(View.VISIBLE);
                    break;
                case LocalExSheetItem.DATE_TYPE:
                    holder.contentTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            holder.contentTextView.setVisibility(View.GONE);
                            holder.datePicker.setVisibility(View.VISIBLE);
                        }
                    });
                    DateUtil dateUtil = new DateUtil();
                    // The calendar starts at the current time and moves to the stored date only if
                    // content is non-empty, so an empty date opens the picker on today.
                    Calendar calendar = Calendar.getInstance();
                    if (!TextUtils.isEmpty(filedataitems.get(position).getContent())) {
                        holder.contentTextView.setText(dateUtil.reformDateString("MMMM d, yyyy",filedataitems.get(position).getContent()));      //show date in friendly format
                    }
                    if (!TextUtils.isEmpty(filedataitems.get(position).getContent())) {
                        Date visitdate = dateUtil.createDateFromText(filedataitems.get(position).getContent());   //the date from database
                        calendar.setTime(visitdate);
                    }
                    // init sets the shown date and the change listener together, so the listener
                    // is not fired for this starting date.
                    holder.datePicker.init(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
                                @Override
                                public void onDateChanged(DatePicker datePicker, int year, int monthOfYear,
                                                          int dayOfMonth) {
                                    DateUtil dateUtil = new DateUtil();
                                    // Picker months count from zero, so one is added: choosing the
                                    // third month gives monthOfYear 2 and stores month 3.
                                    String datestring = dateUtil.createTextFromDateNumbers(year,monthOfYear+1,dayOfMonth);
                                    // Uses the position captured at bind time, not the holder's
                                    // last position.
                                    filedataitems.get(position).setContent(datestring);   //save the new date string into content variable
                                    mChanged = true;
                                    holder.contentTextView.setText(dateUtil.reformDateString("MMMM d, yyyy",datestring));
                                }
                            });
                    break;
                default:
                    holder.contentEditText.setEnabled(true);
                    // Entry type 12 gets a numeric keyboard, others text, on several lines for type 1.
                    if (currentBlock.getEntryType() == LocalExSheetItem.INTEGER_ENTRY) holder.contentEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    else holder.contentEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE
                            | (currentBlock.getType() == LocalExSheetItem.NORMAL_TYPE ? InputType.TYPE_TEXT_FLAG_MULTI_LINE : 0));
            }
        } else {
            // In read-only mode the picker and spinner are hidden and the label text takes their
            // place.
            switch (currentBlock.getType()){
                case LocalExSheetItem.SPINNER_TYPE:
                    holder.spinner.setVisibility(View.GONE);
                    holder.contentTextView.setVisibility(View.VISIBLE);
                    holder.contentTextView.setText((String) holder.spinner.getItemAtPosition(holder.spinner.getSelectedItemPosition()));
                    break;
                case LocalExSheetItem.DATE_TYPE:
                    holder.datePicker.setVisibility(View.GONE);
                    holder.contentTextView.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(filedataitems.get(position).getContent())) {
                        holder.contentTextView.setText(dateUtil.reformDateString("MMMM d, yyyy",filedataitems.get(position).getContent()));   //show date in friendly format
                    }
                    break;
                default:
                    // Text entries stay visible but disabled, so their content can be read but not
                    // typed.
                    holder.contentEditText.setEnabled(false);
            }
        }

        //Add texts into their approperiate views
        holder.titleTextView.setText(filedataitems.get(position).getTitle());
        // The watcher is attached only while the box has focus, so filling an unfocused row here
        // does not mark the data as changed.
        holder.contentEditText.setText(filedataitems.get(position).getContent());
        holder.contentInputLayout.setHint(filedataitems.get(position).getTitle());
        holder.unitTextView.setText(filedataitems.get(position).getUnit());

        //Watch the edittext content for changes only while it has focus
        holder.contentEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            // Each bind makes a new watcher owned by its focus listener, so the same instance is
            // added on focus and removed on blur.
            public TextWatcher textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (holder.contentEditText.isFocused()) {
                        // Writes the typed text into the item the holder shows now, also from a
                        // watcher left by an earlier bind, and marks the data as changed.
                        filedataitems.get(holder.getLastposition()).setContent(holder.contentEditText.getText().toString());
                        mChanged = true;
                    }
                }
                @Override
                public void afterTextChanged(Editable editable) {
                }
            };
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus) {
                    holder.contentEditText.addTextChangedListener(textWatcher);
                } else {
                    holder.contentEditText.removeTextChangedListener(textWatcher);
                }
            }
        });

        //change the look of the viewholder when extended variable = false, and only show entry that have content in them
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Zero-height parameters are paired with GONE so that a hidden row takes no space in the
        // list.
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0);
        if (extended) {
            holder.containerLayout.setVisibility(View.VISIBLE);
            holder.containerLayout.setLayoutParams(layoutParams);
        }
        else {
            // In collapsed mode rows are chosen by column name, which must not be null because a
            // switch on a String throws on null.
            String columnName = currentBlock.getColumnName();
            switch (columnName) {
                case "prefix":
                case "birthdate":
                case "phone":
                case "adress":
                case "email":
                    holder.containerLayout.setVisibility(View.GONE);
                    holder.containerLayout.setLayoutParams(layoutParams2);
                    break;
                default:
                    // Any other column is shown only when it has content; an item with empty
                    // content collapses to zero height.
                    if (!TextUtils.isEmpty(currentBlock.getContent())) {
                        holder.containerLayout.setVisibility(View.VISIBLE);
                        holder.containerLayout.setLayoutParams(layoutParams);
                    } else {
                        holder.containerLayout.setVisibility(View.GONE);
                        holder.containerLayout.setLayoutParams(layoutParams2);
                    }
            }
        }
    }

    @Override
    public int getItemCount() {
        return filedataitems.size();
    }

    //Setters and getters
    public void setEditMode (boolean editMode) {
        this.editMode = editMode;
        // Each row's views depend on editMode, so every row is bound again.
        this.notifyDataSetChanged();
    }
    public void setExtendedMode (boolean extended) {
        this.extended = extended;
        // Extended mode shows every row; collapsed mode uses the column-name rules in
        // onBindViewHolder.
        this.notifyDataSetChanged();
    }

    public void setChanged(boolean changed) {
        // Lets the caller clear the flag, for example after it has saved the edited items.
        this.mChanged = changed;
    }

    public void revertToOriginal() {
        // The items take back the values they were given with, and the rows show them again.
        for (int i = 0; i < filedataitems.size(); i++) {
            // Restores by index from the copies taken in the constructor.
            filedataitems.get(i).setContent(orig_filedataitems.get(i).getContent());
            filedataitems.get(i).setChoice(orig_filedataitems.get(i).getChoice());
        }
        // Rebinds the rows so their views show the restored values.
        notifyDataSetChanged();
    }

    public ArrayList<LocalExSheetItem> getFiledataitems(){
        // Returns the same list object the rows edit, so the caller sees all changes made so far.
        return filedataitems;
    }

    public boolean isChanged() {return mChanged;}

    //Various helpful functions

    private void setupSpinner(Spinner spinner, final int pos) {
        // Every spinner gets the same options from one string array resource.
        ArrayAdapter adapter = ArrayAdapter.createFromResource(mContext, R.array.array_gender_options, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the selected position as the item's choice, with the item picked by the
                // position captured when the row was bound.
                filedataitems.get(pos).setChoice(position);
                mChanged = true;
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
}
