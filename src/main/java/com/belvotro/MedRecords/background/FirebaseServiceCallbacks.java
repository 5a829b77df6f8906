/*
 * Callbacks through which the message service hands its listener text and cursor replies tagged by
 * id, user email lists, connection status, login requests and toasts.
 */
package com.belvotro.MedRecords.background;

import android.database.Cursor;

import java.util.ArrayList;

public interface FirebaseServiceCallbacks {
    public void setReceivedMessage(String message, long id);
    public void onReceivedCursor(Cursor cursor, int window, long id);
    public void updateuserslist(ArrayList<String> doctorsEmails, ArrayList<String> assistantsEmails);
    public void updateConnectionStatus(boolean status);
    public void initiatelogin();
    public void showToast(String message);
}
