package com.belvotro.MedRecords.containers;

import android.graphics.Bitmap;

/**
 * {@link VisitImage} represents an image of a patient file during a medical visit
 */

public class VisitImage {
    /**
     * Name and caption start as "", so an object made with the no-argument constructor returns
     * non-null strings.
     */
    String imageName = "";
    String imageCaption = "";
    // stored as bitmap
    Bitmap imageFull = null;
    Bitmap imageThumb = null;
    /**
     * This stays 0, and both bitmaps stay null, when the no-argument constructor is used.
     */
    long imageTime;

    /**
     * Creates a new {@link VisitImage} object.
     */
    public VisitImage(){
    }

    /**
     * Creates a new {@link VisitImage} object.
     *
     * @param imageName prefix of the name of the file
     * @param imageCaption     caption of the image
     * @param imageFull        full sized image
     * @param imageThumb        thumbnailed image
     * @param imageTime        time of capture/selection
     */
    public VisitImage( String imageName, String imageCaption, long imageTime, Bitmap imageFull, Bitmap imageThumb) {
        // Arguments come in the order name, caption, time, full bitmap, thumbnail.
        this.imageCaption = imageCaption;
        this.imageName = imageName;

        // The bitmaps are kept by reference, not copied.
        this.imageFull = imageFull;
        this.imageThumb = imageThumb;
        this.imageTime = imageTime;
    }

    public String getImageCaption() {
        return imageCaption;
    }

    public String getImageName() {
        return imageName;
    }

    public Bitmap getImageFull() {
        return imageFull;
    }

    public Bitmap getImageThumb() {
        return imageThumb;
    }

    public long getImageTime() {
        return imageTime;
    }
}
