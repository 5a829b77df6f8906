/*
 * Checks what signing in as the doctor writes to the online database and shows on OnlineDatabase,
 * and that a destroyed service stops reacting to changes on the user's record. Both tests use
 * signIn from OnlineTestBase; after sign-in the account's display name reads Local Doctor.
 */
package com.belvotro.MedRecords.online;

import android.view.View;
import android.widget.TextView;

import com.belvotro.MedRecords.OnlineDatabase;
import com.belvotro.MedRecords.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The login button signs in, writes the profile and the e-mail index, and shows the account. */
public class OnlineSignInTest extends OnlineTestBase {

    @Test
    public void loginWritesProfileAndIndexAndShowsAccount() {
        OnlineDatabase screen = signIn(DOCTOR);

        String uid = uid(DOCTOR);
        Map<?, ?> profile = (Map<?, ?>) read("users/usersuid/" + uid + "/publicprofile");
        assertEquals(DOCTOR, profile.get("email"));
        assertEquals("Local Doctor", profile.get("username"));
        // The e-mail index is keyed with commas in place of the address's dots and maps to the
        // uid.
        assertEquals(uid, read("users/emailtouid/doctor@clinic,example"));
        assertTrue(ShadowToast.showedToast("Welcome Local Doctor"));
        assertEquals(View.GONE, screen.findViewById(R.id.btn_login).getVisibility());
        assertEquals("Your e-mail: " + DOCTOR, ((TextView) screen.findViewById(R.id.text_email)).getText().toString());
        // Signed in but not yet online, so the status still begins with Not connected.
        assertTrue(((TextView) screen.findViewById(R.id.text_status)).getText().toString().startsWith("Not connected"));
    }

    @Test
    public void destroyedServiceStopsListening() {
        signIn(DOCTOR);
        String user = "users/usersuid/" + uid(DOCTOR);
        assertEquals(true, read(user + "/connectionstatus"));
        // After onDestroy, the writes below must not be answered: connectionstatus keeps the false
        // written here and status keeps its value.
        service.onDestroy();
        tree(user + "/connectionstatus").setValue(false);
        tree(user + "/status").setValue("away");
        idle();
        assertNotNull(read(user + "/status"));
        assertEquals(false, read(user + "/connectionstatus"));
    }
}
