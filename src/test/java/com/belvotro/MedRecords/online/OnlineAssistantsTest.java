/*
 * Exercises the doctor's handling of assistants on OnlineDatabase. Allowing an assistant by e-mail
 * must resolve the address through the e-mail index and write an entry on both users' records;
 * removing the assistant must delete both entries. confirm and allow are shared with the other
 * online tests, and every action here waits on a dialog that confirm accepts.
 */
package com.belvotro.MedRecords.online;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.belvotro.MedRecords.OnlineDatabase;
import com.belvotro.MedRecords.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The doctor allows an assistant by e-mail, sees it listed, and removes it. */
public class OnlineAssistantsTest extends OnlineTestBase {

    /**
     * Works only when the newest dialog is the support-library AlertDialog; the cast fails for any
     * other kind.
     */
    static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void allow(OnlineDatabase screen, String email) {
        ((EditText) screen.findViewById(R.id.text_AllowedUser)).setText(email);
        screen.findViewById(R.id.btn_allowUserByMail).performClick();
        confirm();
    }

    @Test
    public void allowListAndRemoveAssistant() {
        // Seeds the e-mail index for the assistant only, keyed with commas in place of dots as the
        // sign-in test also reads it, so the unknown address below resolves to no user.
        tree("users/emailtouid/assistant@clinic,example").setValue(uid(ASSISTANT));
        OnlineDatabase screen = signIn(DOCTOR);
        String doctorUid = uid(DOCTOR), assistantUid = uid(ASSISTANT);

        allow(screen, "nobody@clinic.example");
        assertEquals("No user with this e-mail", ShadowToast.getTextOfLatestToast());

        allow(screen, ASSISTANT);
        // Allowing writes both sides: the assistant under the doctor's allowedusers and the doctor
        // under the assistant's mydoctors.
        Map<?, ?> assistant = (Map<?, ?>) read("users/usersuid/" + doctorUid + "/allowedusers/mainassistants/" + assistantUid);
        assertEquals(ASSISTANT, assistant.get("email"));
        Map<?, ?> doctor = (Map<?, ?>) read("users/usersuid/" + assistantUid + "/mydoctors/" + doctorUid);
        assertEquals(DOCTOR, doctor.get("email"));
        ListView list = screen.findViewById(R.id.userslist);
        // The assistant is listed right after the list's header rows.
        assertEquals(ASSISTANT, list.getAdapter().getItem(list.getHeaderViewsCount()));

        // Back on the screen later, the remove button acts on the listed assistant.
        screen = Robolectric.buildActivity(OnlineDatabase.class).setup().get();
        idle();
        // Remove acts on the assistant that the reopened screen lists, and after confirmation both
        // entries must be gone.
        screen.findViewById(R.id.btn_deleteuser).performClick();
        confirm();
        assertNull(read("users/usersuid/" + doctorUid + "/allowedusers/mainassistants/" + assistantUid));
        assertNull(read("users/usersuid/" + assistantUid + "/mydoctors/" + doctorUid));
        list = screen.findViewById(R.id.userslist);
        // Only header rows remain, and connect is disabled because no one is left to connect to.
        assertEquals(list.getHeaderViewsCount(), list.getAdapter().getCount());
        assertFalse(screen.findViewById(R.id.btn_connecttouser).isEnabled());
        assertTrue(ShadowToast.showedToast("Assistant removed"));
        // With no assistant left there is nothing to remove, until one is allowed again.
        assertEquals(View.GONE, screen.findViewById(R.id.btn_deleteuser).getVisibility());
        // Allowing the assistant again must bring the remove button back.
        allow(screen, ASSISTANT);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_deleteuser).getVisibility());
    }
}
