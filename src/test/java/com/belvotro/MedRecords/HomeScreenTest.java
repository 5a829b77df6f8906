/*
 * Builds HomeScreen, clicks four buttons in turn and checks that each starts the screen at the
 * same index in a paired array of classes. It then opens the patients dialog, types a filter, and
 * checks that the list narrows to one entry and that choosing it and pressing OK shows a toast and
 * closes the dialog.
 */
package com.belvotro.MedRecords;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** HomeScreen: its buttons open their screens; the filter dialog filters and reports the choice. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Test
    public void buttonsOpenScreensAndFilterDialogReportsChoice() {
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        // buttons and screens are matched by index, so a new button needs its class at the same
        // position in the other array.
        int[] buttons = {R.id.button1, R.id.btn_service, R.id.onlinecat, R.id.onlinefirebase};
        Class<?>[] screens = {MainMenu.class, TodayClinic.class, Visits_Activity.class, OnlineDatabase.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }

        home.findViewById(R.id.btnOpenPatients).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialogfilter)).setText("w7");
        ListView list = dialog.findViewById(R.id.dialoglist);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("New7", list.getAdapter().getItem(0));
        // Selects the only remaining row, position 0, before OK is pressed.
        shadowOf(list).performItemClick(0);
        dialog.findViewById(R.id.dialogok).performClick();
        // For the chosen entry "New7" the OK handler reports the text "6", so a change in what it
        // reports changes this expectation.
        assertEquals("6", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
    }
}
