/*
 * Logs phone call activity from broadcasts. An outgoing-call broadcast logs the dialed number and
 * the intent's extra keys, then registers a fresh PhoneStateListener that logs each later
 * call-state change. Any other broadcast reads the current call state from TelephonyManager and
 * uses the ringing flag and stored incoming number to tell an answered incoming call from a call
 * that only rang. The fields are static so this state outlives a single receiver instance and is
 * shared by every onReceive call.
 */
package com.galravo.enjoystudy.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import unnamed.TemplateLogger;

/**
 * 
 * 呼叫动作监听
 * 
 * <br>android.intent.action.NEW_OUTGOING_CALL,Intent.ACTION_NEW_OUTGOING_CALL,拨打电话
 * <br>android.intent.action.PHONE_STATE,TelephonyManager.ACTION_PHONE_STATE_CHANGED
 * 电话状态改变，响铃（振铃）并在通话中时，以及通话结束时记录日志
 */
public class PhoneStatReceiver extends BroadcastReceiver {

    // 来电铃响标识
    private static boolean ringing = false;

    // 来电号码
    private static String incomingNumber = null;

    // 通话状态监听器
    private static PhoneStateListener callStateListener = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction()
                .equals("android.intent.action.NEW_OUTGOING_CALL")) {
            // Clearing the flag stops an earlier ringing state from making this outgoing call look
            // like an accepted incoming call when it goes offhook.
            ringing = false;
            String phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            TemplateLogger.info("PhoneStatReceiver", "call out:" + phoneNumber);

            if (intent.hasExtra("from")) {
                TemplateLogger.error("PhoneStatReceiver", "call from ddxq!");
            }
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            logBundleKeys(intent.getExtras());
            // The previous listener is removed before a new one replaces it; without this, every
            // outgoing call would add another listener and each state change would be logged once
            // per call made.
            if (callStateListener != null) {
                tm.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
            }
            callStateListener = new PhoneStateListener() {

                @Override
                public void onCallStateChanged(int state, String incomingNumber) {
                    super.onCallStateChanged(state, incomingNumber);
                    switch (state) {
                        case TelephonyManager.CALL_STATE_IDLE :
                            TemplateLogger.info("PhoneStatReceiver", "CALL_STATE_IDLE");
                            break;
                        case TelephonyManager.CALL_STATE_RINGING :
                            TemplateLogger.info("PhoneStatReceiver", "CALL_STATE_RINGING");
                            break;
                        case TelephonyManager.CALL_STATE_OFFHOOK :
                            TemplateLogger.info("PhoneStatReceiver", "CALL_STATE_OFFHOOK");
                            break;
                    }
                }
            };
            tm.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        }
        else {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // The state comes from TelephonyManager rather than from the intent, and the action is
            // not checked here, so any other action that reaches this branch is handled the same
            // way.
            switch (tm.getCallState()) {
                // 没有呼入电话
                case TelephonyManager.CALL_STATE_IDLE :

                    // OFFHOOK does not clear ringing, so this logs both when an answered incoming
                    // call ends and when a ringing call goes idle unanswered.
                    if (ringing == true) {
                        TemplateLogger.info("PhoneStatReceiver", "incoming idle");
                    }
                    ringing = false;
                    break;
                // 等待接电话（电话响时）
                case TelephonyManager.CALL_STATE_RINGING :
                    ringing = true;
                    // Kept in a static field because the later OFFHOOK broadcast arrives in a
                    // separate onReceive call and needs this number.
                    incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                    TemplateLogger.info("PhoneStatReceiver", "ringing :" + incomingNumber);
                    break;
                // 通话中
                case TelephonyManager.CALL_STATE_OFFHOOK :
                    // Only an OFFHOOK that follows RINGING counts as an accepted incoming call,
                    // since an outgoing call cleared the flag.
                    if (ringing == true) {
                        // 拨入电话
                        TemplateLogger.info("PhoneStatReceiver", "incoming accept :"
                                + incomingNumber);

                    }
                    break;
            }
        }

    }

    /**
     * Writes one log line per key in the bundle; onReceive ignores the returned string.
     */
    private static String logBundleKeys(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            TemplateLogger.info("PhoneStatReceiver", "printBundle_key:" + key);
        }

        return sb.toString();
    }

}
