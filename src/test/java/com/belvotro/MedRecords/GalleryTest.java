/*
 * Seeds one patient through the content provider and one image through DBProvider, opens
 * MainActivity on window 6 for that patient and checks that the grid lists the image. Clicking add
 * must start a chooser; the test answers it with a temporary PNG file written from PNG and expects
 * a success toast, two stored images and two grid items. Tapping the second item starts
 * ImageGallery, which must page both images and open at the tapped one.
 */
package com.belvotro.MedRecords;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.widget.GridView;

import com.belvotro.MedRecords.data.DBProvider;
import com.belvotro.MedRecords.data.PatientContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A patient's gallery, MainActivity window 6. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /** A 1x1 PNG. */
    static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==";

    @Test
    public void savedImageListedPickedImageSavedAndTapOpensTheGalleryAtIt() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues patient = new ContentValues();
        patient.put("firstname", "Mona");
        patient.put("lastname", "Haddad");
        patient.put("gender", 2);
        // parseId takes the trailing id of the inserted row's URI, e.g. .../5 gives 5; that id is
        // used both as the intent data and as the patientID extra.
        long patientId = ContentUris.parseId(resolver.insert(PatientContract.PatientProfiles.CONTENT_URI, patient));
        DBProvider db = new DBProvider(RuntimeEnvironment.getApplication());
        db.saveimage(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), "", "Mona Haddad", 0, patientId, 1000L, 0);

        // Installed before the activity is built, as MainMenuTest also does before each of its
        // tests.
        ServiceBinding.install();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.setData(ContentUris.withAppendedId(PatientContract.PatientProfiles.CONTENT_URI, patientId));
        intent.putExtra("patientID", patientId);
        intent.putExtra("patientName", "Mona Haddad");
        intent.putExtra("window", 6);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity main = controller.get();
        // Idling lets the screen's queued loading finish before the grid's adapter is counted.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = main.findViewById(R.id.imagesviewer_grid);
        assertEquals(1, grid.getAdapter().getCount());

        main.findViewById(R.id.imagesviewer_add).performClick();
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
        File png = File.createTempFile("picked", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            out.write(Base64.decode(PNG, Base64.DEFAULT));
        }
        // The activity is stopped while the picker is in front and restarted after the result is
        // delivered, so the save has to work when the result arrives at a stopped activity.
        controller.pause().stop();
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        controller.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Saved image successfully", ShadowToast.getTextOfLatestToast());
        // Both the seeded image and the picked one are stored for this patient.
        assertEquals(2, db.getFileImagesList(0, patientId).size());
        // The same grid object now shows two items, so the list is refreshed in place rather than
        // through a rebuilt activity.
        assertEquals(2, grid.getAdapter().getCount());

        // Position 1 and id 1 select the second item, the image just picked.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(ImageGallery.class.getName(), opened.getComponent().getClassName());
        ImageGallery gallery = Robolectric.buildActivity(ImageGallery.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pages = gallery.findViewById(R.id.gallery_viewpager);
        assertEquals(2, pages.getAdapter().getCount());
        // The pager opens at index 1, the same position that was tapped in the grid.
        assertEquals(1, pages.getCurrentItem());
    }
}
