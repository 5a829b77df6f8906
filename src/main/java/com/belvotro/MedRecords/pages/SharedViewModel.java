/*
 * Holds UI state shared by the fragments of one activity as LiveData: edit-mode, changed and
 * editable flags, plus the text lists of this visit, the last visit and the original values.
 * Fragments that obtain it from the activity's ViewModelProvider, as LocalExSheetFragment does,
 * see the same values and notify the same observers. Setters use setValue, so they must run on the
 * main thread.
 */
package com.belvotro.MedRecords.pages;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import java.util.ArrayList;

public class SharedViewModel extends ViewModel {
    private MutableLiveData<Boolean> editMode = new  MutableLiveData<>();
    private MutableLiveData<Boolean> changed = new  MutableLiveData<>();
    private MutableLiveData<Boolean> editable = new  MutableLiveData<>();
    private MutableLiveData<ArrayList<String>> thisVisitData = new MutableLiveData<>();
    private MutableLiveData<ArrayList<String>> lastVisitData = new MutableLiveData<>();
    private MutableLiveData<ArrayList<String>> origVisitData = new MutableLiveData<>();

    public void setEditable(boolean editable) {
        this.editable.setValue(editable);
    }

    public LiveData<Boolean> isEditable(){
        return editable;
    }

    /**
     * Unboxes the current value, so it throws NullPointerException before setEditable has been
     * called.
     */
    public boolean isEditableV(){
        return editable.getValue();
    }

    public void setChanged(boolean change){
        this.changed.setValue(change);
    }

    /**
     * Before any setChanged call this unboxes null and throws NullPointerException.
     */
    public boolean isChanged(){
        return changed.getValue();
    }

    // set edit mode
    public void setEditMode(boolean mode){
        editMode.setValue(mode);
    }

    public LiveData<Boolean> getEditMode() {
        return editMode;
    }

    // edit data
    public void editData(int index , String string) {
        ArrayList<String> thisVisitDataTmp= this.thisVisitData.getValue();
        thisVisitDataTmp.set (index,string);
        this.thisVisitData.setValue(thisVisitDataTmp);
        setChanged(true);
    }

    // set arrays
    public void setThisVisitData(ArrayList<String> string) {
        this.thisVisitData.setValue(string);
    }
    // set arrays
    public void setLastVisitData(ArrayList<String> string) {
        this.lastVisitData.setValue(string);
    }

    // set original values
    public void setOrigVisitData(ArrayList<String> string) {
        this.origVisitData.setValue(string);
    }

    //get arrays
    public LiveData<ArrayList<String>> getThisVisitData() {
        return thisVisitData;
    }
    //get arrays
    public LiveData<ArrayList<String>> getLastVisitData() {
        return lastVisitData;
    }
    //get origninal values
    public LiveData<ArrayList<String>> getOrigVisitData() {
        return origVisitData;
    }
}
