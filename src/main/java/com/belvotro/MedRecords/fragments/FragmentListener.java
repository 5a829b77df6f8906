/*
 * Callback contract a host activity must implement; fragments cast their context to it in onAttach
 * and route screen launches, remote queries and orders through it.
 */
package com.belvotro.MedRecords.fragments;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public interface FragmentListener {
    void startIntent(Intent intent,int windowType);
    void sendQuery(int queryType,long localId,Uri uri);
    void sendOrder(int order,long localId,ContentValues  contentValues);
    void changeIntent(int windowType,Intent startIntent,Intent latestIntent);
    void analyticsLogEvent(String event,Bundle eventbundle);
    void addAnalyticsProperty(String propertyname,String value);
    void backstep();

}
