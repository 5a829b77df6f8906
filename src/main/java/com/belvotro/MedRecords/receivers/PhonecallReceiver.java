package com.belvotro.MedRecords.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import java.util.Date;

public abstract class PhonecallReceiver extends BroadcastReceiver {

    //The receiver will be recreated whenever android feels like it.  We need a static variable to remember data between instantiations

    private static int lastState = TelephonyManager.CALL_STATE_IDLE;
    private static Date callStartTime;
    private static boolean isIncoming;
    private static String savedNumber;
    private static int namestyle = 1;

    /**
     * Set on every broadcast. Subclasses use it for window, inflater and resource lookups.
     */
    Context receiverContext;

    @Override

    public void onReceive(Context context, Intent intent) {
        receiverContext = context;
        try
        {
            if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL"))
            {
                // Outgoing call broadcasts are ignored
            }
            else
            {
                String stateStr = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
                // Missing extras throw and are logged below. The number may be absent, which gives
                // null.
                savedNumber = intent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
                // An unrecognised state string is treated as idle.
                int state = TelephonyManager.CALL_STATE_IDLE;
                if(stateStr.equals(TelephonyManager.EXTRA_STATE_IDLE)){
                    state = TelephonyManager.CALL_STATE_IDLE;
                }
                else if(stateStr.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)){
                    state = TelephonyManager.CALL_STATE_OFFHOOK;
                }
                else if(stateStr.equals(TelephonyManager.EXTRA_STATE_RINGING)){
                    state = TelephonyManager.CALL_STATE_RINGING;
                }


                onCallStateChanged(context, state, savedNumber);
            }
        }catch (Exception e){
            e.printStackTrace();

        }
    }

    protected void onIncomingCallStarted(Context ctx, String number, Date start) {}
    protected void onOutgoingCallStarted(Context ctx, String number, Date start) {}
    protected void onIncomingCallEnded(Context ctx, String number, Date start, Date end) {}
    protected void onOutgoingCallEnded(Context ctx, String number, Date start, Date end) {}
    ///Deals with actual events

    public void onCallStateChanged(Context context, int state, String number) {
        // Repeated broadcasts carrying the same state are dropped here.
        if(lastState == state){
            //No change, debounce extras
            return;
        }
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                isIncoming = true;
                callStartTime = new Date();
                savedNumber = number;
                onIncomingCallStarted(context, number, callStartTime);
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                //Picking up is handled like the end of the incoming call
            case TelephonyManager.CALL_STATE_IDLE:
                // isIncoming is set by a ring and cleared by the end it reports, so an answered
                // call reports its end once, at off-hook, and a later outgoing call reports none.
                if(isIncoming){
                    isIncoming = false;
                    onIncomingCallEnded(context, savedNumber, callStartTime, new Date());
                }
                break;
        }
        lastState = state;
    }
}
