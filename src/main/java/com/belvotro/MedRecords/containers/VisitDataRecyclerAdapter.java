package com.belvotro.MedRecords.containers;

import android.content.Context;
import android.os.Build;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.belvotro.MedRecords.R;
import com.belvotro.MedRecords.pages.DialogCalendarPicker;
import com.belvotro.MedRecords.utilities.CalendarExtras;
import com.belvotro.MedRecords.utilities.DateUtil;

import java.util.ArrayList;

/**
 * Shows one DataSheetItem per row in either read or edit form. The item type chooses the widget: 1
 * multi-line text, 2 single-line text, 3 spinner (visit type), 4 date, 6 time. Edits are written
 * straight into the list's items.
 */
public class VisitDataRecyclerAdapter extends RecyclerView.Adapter<VisitDataRecyclerAdapter.BlockViewHolder> {

    Context mContext;
    ArrayList<DataSheetItem> filedataitems;
    ArrayList<DataSheetItem> edited_filedataitems;
    ArrayList<DataSheetItem> orig_filedataitems;
    DatePicker visitDatePicker;
    TimePicker visitTimePicker;
    String dateString = "";
    boolean editMode = false;
    boolean extended = false;
    DateUtil dateUtil = new DateUtil();
    private boolean mChanged = false;
    ArrayList<String> fieldtitles;
    // The spinner's options and the items the spinner and the date dialog write into;
    // FileDataRecyclerAdapter sets the patient's ones.
    int spinnerOptions = R.array.array_visittype_options;
    String spinnerColumn = "visittype";
    String dateColumn = "visitdate";

    final int[] currentposition = {0};

    public void setChanged(boolean changed) {
        this.mChanged = changed;
    }

    /**
     * The shown and edited lists are the one list passed in, with no copy made. Edits in the rows
     * therefore change the caller's items too. orig_filedataitems keeps each item's values as
     * given, for revertToOriginal.
     */
    public VisitDataRecyclerAdapter(Context context, ArrayList<DataSheetItem> data){
        mContext = context;
        dateUtil = new DateUtil(mContext);
        filedataitems = data;
        edited_filedataitems = data;
        orig_filedataitems = new ArrayList<>();
        for (DataSheetItem item : data) {
            DataSheetItem orig = new DataSheetItem();
            orig.setContent(item.getContent());
            orig.setChoice(item.getChoice());
            orig.setExtralong1(item.getExtralong1());
            orig_filedataitems.add(orig);
        }

    }

    @Override
    public BlockViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        // Create a new view.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.filedata_item_layout, parent, false);

        return new BlockViewHolder(v);
    }

    /**
     * Rebinding every row switches each widget between its read and edit form.
     */
    public void setEditMode(boolean editMode){
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    public void setExtendedMode(boolean extendedMode){
        this.extended = extendedMode;
        notifyDataSetChanged();
    }

    public void revertToOriginal(){
        // The items take back the values they were given with, and the rows show them again.
        for (int i = 0; i < filedataitems.size(); i++) {
            filedataitems.get(i).setContent(orig_filedataitems.get(i).getContent());
            filedataitems.get(i).setChoice(orig_filedataitems.get(i).getChoice());
            filedataitems.get(i).setExtralong1(orig_filedataitems.get(i).getExtralong1());
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final BlockViewHolder holder, final int position) {
        // Get element from data set at this position
        DataSheetItem item = filedataitems.get(position);

        // hide all before
        holder.titleTextView.setVisibility(View.GONE);
        holder.contentInputLayout.setVisibility(View.GONE);
        holder.contentTextView.setVisibility(View.GONE);
        holder.unitTextView.setVisibility(View.GONE);
        holder.spinner.setVisibility(View.GONE);
        holder.datePicker.setVisibility(View.GONE);
        holder.timePicker.setVisibility(View.GONE);
        holder.contentTextButton.setVisibility(View.GONE);
        // Only edit mode's date and time rows open a picker from the text.
        holder.contentTextView.setOnClickListener(null);

        holder.setLastposition(position);

        // Rows start fully hidden because holders are reused. This switch shows only what the type
        // needs, and other type codes show at most the unit.
        switch (item.getType()){
            case DataSheetItem.NORMAL_TYPE:
                holder.contentInputLayout.setVisibility(View.VISIBLE);
                holder.contentEditText.setSingleLine(false);
                break;
            case DataSheetItem.NORMAL_Singleline_TYPE:
                holder.contentInputLayout.setVisibility(View.VISIBLE);
                holder.contentEditText.setSingleLine(true);
                break;
            case DataSheetItem.TIME_TYPE:
                holder.titleTextView.setVisibility(View.VISIBLE);
                holder.contentTextView.setVisibility(View.VISIBLE);
                holder.contentTextView.setText(DateUtil.getTimeInText((int)filedataitems.get(position).getExtralong1()));
                // Holds the time picker of whichever holder was bound last.
                visitTimePicker = holder.timePicker;
                break;
            case DataSheetItem.DATE_TYPE:
                holder.titleTextView.setVisibility(View.VISIBLE);
                holder.contentTextView.setVisibility(View.VISIBLE);
                holder.contentTextView.setText(dateUtil.getDateText(
                        CalendarExtras.createVisibleDateCal(filedataitems.get(position).getExtralong1()).getDate()));
                // Holds the date picker of whichever holder was bound last.
                visitDatePicker = holder.datePicker;
                break;
            case DataSheetItem.SPINNER_TYPE:
                holder.titleTextView.setVisibility(View.VISIBLE);
                // The spinner adapter must be installed before setSelection, because the selection
                // indexes its items.
                setupSpinner(holder.spinner, position);
                holder.spinner.setSelection(item.getChoice());
                // The read-mode text is the option label at the stored choice, e.g. choice 2 shows
                // the third entry of array_visittype_options.
                holder.contentTextView.setText((String) holder.spinner.getItemAtPosition(holder.spinner.getSelectedItemPosition()));
                holder.contentTextView.setVisibility(View.VISIBLE);
                break;
        }

        if (item.getUnit() != ""){
            holder.unitTextView.setVisibility(View.VISIBLE);
        }

        // Edit mode overrides the visibility set above, so this switch has to run after the first
        // one.
        if (editMode) {
            switch (item.getType()) {
                case DataSheetItem.SPINNER_TYPE:
                    holder.contentTextView.setVisibility(View.GONE);
                    holder.spinner.setVisibility(View.VISIBLE);
                    break;
                case DataSheetItem.DATE_TYPE:
                    holder.contentTextView.setVisibility(View.VISIBLE);
                    // The listener is set again on every bind because holders are reused. It uses
                    // the position captured at bind time.
                    holder.contentTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CalendarExtras cal = new CalendarExtras();
                            // The dialog opens on the item's stored date.
                            cal.setVisibleTimeInMillis(filedataitems.get(position).getExtralong1());
                            final DialogCalendarPicker dateDialog = new DialogCalendarPicker(
                                    mContext, cal.getCalendar());
                            dateDialog.dialog_ok_btn.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // The time of day is zeroed, so only the chosen date is kept.
                                    cal.set(dateDialog.getYear(), dateDialog.getMonth(),
                                            dateDialog.getDay(), 0, 0, 0);
                                    // The target item is found by its dateColumn title, not by
                                    // row position. setFieldtitles must have supplied that title,
                                    // or indexOf gives -1 and get throws.
                                    filedataitems.get(fieldtitles.indexOf(dateColumn)).setExtralong1(cal.getVisibleTimeInMillis());
                                    mChanged = true;
                                    holder.contentTextView.setText(dateUtil.getDateText(cal.getDate()));

                                    holder.contentTextView.setVisibility(View.VISIBLE);
                                    dateDialog.dismiss();
                                    dateDialog.cancel();
                                }

                            });
                            dateDialog.show();
                        }
                    });
                    break;
                case DataSheetItem.TIME_TYPE:
                    holder.contentTextView.setVisibility(View.VISIBLE);
                    holder.timePicker.setVisibility(View.GONE);
                    holder.contentTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping the time text swaps it for the picker.
                            holder.contentTextView.setVisibility(View.GONE);
                            holder.timePicker.setVisibility(View.VISIBLE);
                        }
                    });

                    // setHour and setMinute exist only from API 23 on. Older devices show the
                    // picker at its own default time.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // The stored millis are cast to int, so they must fit in one. The target
                        // item is found through the "visittime" title.
                        int[] intArr = DateUtil.getTimeHourAndMinute((int)filedataitems.get(fieldtitles.indexOf("visittime")).getExtralong1());
                        holder.timePicker.setHour(intArr[0]);
                        holder.timePicker.setMinute(intArr[1]);
                    }
                    // Every change is written back at once and also refreshes the text shown once
                    // the picker is hidden again.
                    holder.timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                        @Override
                        public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                            filedataitems.get(fieldtitles.indexOf("visittime")).
                                    setExtralong1(DateUtil.getTimeInMillis(hourOfDay, minute));
                            mChanged = true;
                            holder.contentTextView.setText(DateUtil.getTimeInText(hourOfDay, minute));
                        }
                    });
                    break;
                default:
                    holder.contentEditText.setEnabled(true);
                    switch (item.getEntryType()){
                        case DataSheetItem.INTEGER_ENTRY:
                            // Entry type 12 gets a numeric keyboard; all other entry types get
                            // text with sentence capitalisation, on several lines for type 1.
                            holder.contentEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                            break;
                        default:
                            holder.contentEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                                    | (item.getType() == DataSheetItem.NORMAL_TYPE ? InputType.TYPE_TEXT_FLAG_MULTI_LINE : 0));
                    }
                    break;
            }
        } else {
            switch (item.getType()) {
                case DataSheetItem.SPINNER_TYPE:
                    holder.spinner.setVisibility(View.GONE);
                    holder.contentTextView.setVisibility(View.VISIBLE);
                    holder.contentTextView.setText((String) holder.spinner.getItemAtPosition(holder.spinner.getSelectedItemPosition()));
                    break;
                case DataSheetItem.DATE_TYPE:
                    holder.datePicker.setVisibility(View.GONE);
                    holder.contentTextView.setVisibility(View.VISIBLE);
                    break;
                case DataSheetItem.TIME_TYPE:
                    holder.timePicker.setVisibility(View.GONE);
                    holder.contentTextView.setVisibility(View.VISIBLE);
                    break;
                default:
                    // Disabling keeps the text on screen but blocks edits in read mode.
                    holder.contentEditText.setEnabled(false);
                    break;
            }
        }

        // Set the item's title, content and unit
        holder.titleTextView.setText(filedataitems.get(position).getTitle());
        // Setting the text here marks no change. The watcher is attached only while the field has
        // focus, and onTextChanged checks focus again.
        holder.contentEditText.setText(filedataitems.get(position).getContent());
        holder.contentInputLayout.setHint(filedataitems.get(position).getTitle());
        holder.unitTextView.setText(filedataitems.get(position).getUnit());

        // track edits only while the field has focus
        holder.contentEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            // There is one watcher per bind, removed when focus is lost. It writes into the item
            // the holder shows now, so a watcher left from an earlier bind of a reused holder
            // writes into no other row's item.
            TextWatcher mTextWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String stored = filedataitems.get(holder.getLastposition()).getContent();
                    // A rebind sets the stored text again while the field may keep its focus:
                    // only a text that differs from the item's is an edit.
                    if (holder.contentEditText.isFocused() && !s.toString().equals(stored == null ? "" : stored)) {
                        // The whole field is copied on every keystroke into the item shown.
                        filedataitems.get(holder.getLastposition()).setContent(holder.contentEditText.getText().toString());
                        mChanged = true;
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            };
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    holder.contentEditText.addTextChangedListener(mTextWatcher);
                } else {
                    holder.contentEditText.removeTextChangedListener(mTextWatcher);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return filedataitems.size();
    }

    // get new inputs from recyclerview
    public ArrayList<DataSheetItem> getFiledataitems() {
        return filedataitems;
    }

    //check if patient file has changed
    public boolean isChanged() {
        return mChanged;
    }

    // setup spinner for inflation
    private void setupSpinner(Spinner spinnerobj, final int position) {
        // Create adapter for spinner. The list options are from the String array it will use
        // the spinner will use the default layout
        ArrayAdapter<CharSequence> spinnerArrayAdapter = ArrayAdapter.createFromResource(mContext,
                spinnerOptions, android.R.layout.simple_spinner_item);

        // Specify dropdown layout style - simple list view with 1 item per line
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);

        // Apply the adapter to the spinner
        spinnerobj.setAdapter(spinnerArrayAdapter);

        // A selection other than the stored choice writes into the item titled spinnerColumn,
        // whichever row's spinner fired, and marks the record as changed. The spinner also reports
        // the stored choice on every bind, which is no change.
        spinnerobj.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                DataSheetItem chosen = filedataitems.get(fieldtitles.indexOf(spinnerColumn));
                if (chosen.getChoice() != position) {
                    chosen.setChoice(position);
                    mChanged = true;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing.
            }
        });
    }

    /**
     * This must be called before edit mode binds date, time or spinner rows, since those find
     * their items by title here. Each index must match the item's position in the list.
     */
    public void setFieldtitles(ArrayList<String> fieldtitles1) {
        fieldtitles = fieldtitles1;
    }

    // viewholder for inflation
    public class BlockViewHolder extends RecyclerView.ViewHolder {
        /**
         * Holds the widgets of one row; every bind decides which of them are shown.
         */
        public LinearLayout containerLayout;
        public TextView titleTextView;
        public TextInputLayout contentInputLayout;
        public TextInputEditText contentEditText;
        public TextView contentTextView;
        public Button contentTextButton;
        public TextView unitTextView;
        public Spinner spinner;
        public int lastposition;
        public DatePicker datePicker;
        public TimePicker timePicker;

        /**
         * Updated on every bind to the position the holder currently shows.
         */
        public void setLastposition(int lastposition) {
            this.lastposition = lastposition;
        }

        public int getLastposition() {
            return this.lastposition;
        }

        /**
         * Views are looked up once per holder, not on every bind.
         */
        public BlockViewHolder(View view) {
            super(view);
            titleTextView = (TextView) view.findViewById(R.id.fileitem_title_text);
            contentInputLayout = (TextInputLayout) view.findViewById(R.id.fileitem_content_textlayout);
            contentEditText = (TextInputEditText) view.findViewById(R.id.fileitem_content_text);
            unitTextView = (TextView) view.findViewById(R.id.fileitem_units_text);
            contentTextView = (TextView) view.findViewById(R.id.fileitem_content_textview);
            spinner = (Spinner) view.findViewById(R.id.fileitem_spinner);
            // visit date picker
            datePicker = (DatePicker) view.findViewById(R.id.visitDatePickerCalender);
            // time picker
            timePicker = (TimePicker) view.findViewById(R.id.timepicker);
            containerLayout = (LinearLayout) view.findViewById(R.id.container_fileitem);
            contentTextButton = (Button) view.findViewById(R.id.fileitem_content_button);
        }
    }
}
