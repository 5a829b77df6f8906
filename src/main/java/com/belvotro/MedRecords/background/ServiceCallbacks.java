/*
 * Callbacks through which a service drives its host: starting another activity, passing
 * InterMessagesCoding messages, and updating received text, connection status and the activity
 * list.
 */
package com.belvotro.MedRecords.background;

import com.belvotro.MedRecords.utilities.InterMessagesCoding;

public interface ServiceCallbacks {
    void startanotherActivity(Class newactivity);
    void updatewithmessage(InterMessagesCoding interMessagesCoding);
    void perceiveMessage(InterMessagesCoding interMessagesCoding);
    void setreceivedtext(String receivedtext);
    void updateconnectionstatus(String statustext);
    void updateactivitylist(String[] activitiesarray);
}
