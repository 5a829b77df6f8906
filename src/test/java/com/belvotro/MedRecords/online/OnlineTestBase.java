package com.belvotro.MedRecords.online;

import com.belvotro.MedRecords.ServiceBinding;
import android.content.Intent;
import android.os.Looper;

import com.belvotro.MedRecords.MainMenu;
import com.belvotro.MedRecords.OnlineDatabase;
import com.belvotro.MedRecords.R;
import com.belvotro.MedRecords.background.MedRecordsOnlineService;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/** Shared set-up for the online tests: a fresh database and auth stand-in, and the service bound for real. */
@RunWith(RobolectricTestRunner.class)
public abstract class OnlineTestBase {
    static final String DOCTOR = "doctor@clinic.example";
    static final String ASSISTANT = "assistant@clinic.example";
    MedRecordsOnlineService service;

    @Before
    public void freshOnlineWorld() throws Exception {
        for (Class<?> c : new Class<?>[]{FirebaseDatabase.class, FirebaseAuth.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        service = ServiceBinding.install();
    }

    @After
    public void signedOutAccount() {
        System.clearProperty("medrecords.auth.email");
    }

    static String uid(String email) {
        return UUID.nameUUIDFromBytes(email.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }

    static DatabaseReference tree(String path) {
        return FirebaseDatabase.getInstance().getReference(path);
    }

    /** The value at a path now, as the other phone would read it. */
    static Object read(String path) {
        return read(path, null);
    }

    /** The value at a path now, read back as the given bean class (the raw value when null). */
    @SuppressWarnings("unchecked")
    static <T> T read(String path, final Class<T> type) {
        final Object[] value = new Object[1];
        tree(path).addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = type == null ? snapshot.getValue() : snapshot.getValue(type);
            }

            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError error) {
            }
        });
        idle();
        return (T) value[0];
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens OnlineDatabase from MainMenu's remote-settings button and signs in as the given account. */
    OnlineDatabase signIn(String email) {
        System.setProperty("medrecords.auth.email", email);
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        menu.findViewById(R.id.mainmenu_remotesettings).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        OnlineDatabase screen = Robolectric.buildActivity(OnlineDatabase.class, intent).setup().get();
        idle();
        screen.findViewById(R.id.btn_login).performClick();
        idle();
        shadowOf(screen).getNextStartedActivity(); // the sign-in screen, which the stand-in answers at once
        return screen;
    }
}
