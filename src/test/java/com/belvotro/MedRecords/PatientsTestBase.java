package com.belvotro.MedRecords;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belvotro.MedRecords.data.PatientContract;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the patient screens' tests. */
public abstract class PatientsTestBase {

    final Application app = RuntimeEnvironment.getApplication();

    /**
     * The screens bind the online service; Robolectric hands them the real service's binder. The
     * free trial is on its first day, so no block dialog comes between the user and the screens.
     */
    @Before
    public void bindableService() {
        app.getSharedPreferences("purchasesstatus", 0).edit().putLong("activedays", 1).commit();
        ServiceBinding.install();
    }

    Uri addPatient(String first, String last, String phone) {
        ContentValues v = new ContentValues();
        v.put("firstname", first);
        v.put("lastname", last);
        v.put("fullname", first + " " + last);
        v.put("gender", 1);
        v.put("phone", phone);
        return app.getContentResolver().insert(PatientContract.PatientProfiles.CONTENT_URI, v);
    }

    Cursor patients() {
        return app.getContentResolver().query(PatientContract.PatientProfiles.CONTENT_URI, null, null, null, "_id");
    }

    /** Runs the main looper until the loaders' background queries have been delivered. */
    static void settle() {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(10); } catch (InterruptedException e) { return; }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The patient file's row whose title (or hint) is the given label. */
    static View field(RecyclerView list, String title) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 100000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.contentEquals(((TextView) row.findViewById(R.id.fileitem_title_text)).getText())
                    || title.contentEquals(((android.support.design.widget.TextInputLayout) row.findViewById(R.id.fileitem_content_textlayout)).getHint())) {
                return row;
            }
        }
        return null;
    }

    /** Types into a text field as a user does: focus first, then the text. */
    static void type(RecyclerView list, String title, String text) {
        EditText edit = field(list, title).findViewById(R.id.fileitem_content_text);
        edit.requestFocus();
        edit.setText(text);
    }
}
