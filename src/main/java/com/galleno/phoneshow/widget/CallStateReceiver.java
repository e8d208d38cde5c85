package com.galleno.phoneshow.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/**
 * Hears the phone ring, answer and hang up (android.intent.action.PHONE_STATE, declared in the
 * manifest) and hands the state and the caller's number to CallUIFactory.
 */
public class CallStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction()))
            return;
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        CallUIFactory.onCallStateChanged(context, state, number);
    }
}
