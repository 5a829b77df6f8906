// Stand-in for com.mvc.imagepicker.ImagePicker: no registry here serves it.
// pickImage starts a chooser for an image; getImageFromResult decodes the image the result's Uri names.
package com.mvc.imagepicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.Fragment;

import java.io.IOException;
import java.io.InputStream;

public class ImagePicker {
    public static final int PICK_IMAGE_REQUEST_CODE = 234;

    public static void pickImage(Fragment fragment, String chooserTitle) {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
        fragment.startActivityForResult(Intent.createChooser(pick, chooserTitle), PICK_IMAGE_REQUEST_CODE);
    }

    /**
     * Returns null unless this is a picked image's result. The request code is compared on its low
     * 16 bits, so a result started from a support Fragment also matches in its Activity.
     */
    public static Bitmap getImageFromResult(Context context, int requestCode, int resultCode, Intent data) {
        if ((requestCode & 0xffff) != PICK_IMAGE_REQUEST_CODE || resultCode != Activity.RESULT_OK
                || data == null || data.getData() == null) {
            return null;
        }
        try (InputStream in = context.getContentResolver().openInputStream(data.getData())) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException | SecurityException e) {
            return null;
        }
    }
}
