/*
 * Carries out call actions on the phone for the watch: it silences the ringer and vibration and
 * later restores them, ends a ringing call, and packs new missed calls from the call log into
 * bytes. The audio and telephony services are fetched once in the constructor, and the mute and
 * reset methods share nNeedResetVibrate so that reset restores vibration only when mute turned it
 * off.
 */
package com.cyrero.movebond.bleTask.call;

import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.internal.telephony.ITelephony;

import java.lang.reflect.Method;

import org.json.JSONObject;

public class CallManagerClient {

    private static final String TAG = "CallManagerClient";

    private TelephonyManager mTelephonyManager;
    private AudioManager mAudioManager;

    Bundle mInMissCallInfor = null;
    /**
     * Set by onIncomingCallToMute() only when it switched ringer vibration off; cleared once reset
     * turns it back on.
     */
    boolean nNeedResetVibrate = false;

    private static final int SEND_SAVE_CONTACT_SUCCESS = 1;
    private static final int SEND_SAVE_CONTACT_FAILED = 2;
    private static final int SEND_DELETE_CONTACT_SUCCESS = 3;
    private static final int SEND_DELETE_CONTACT_FAILED = 4;
    private static final int TIMEOUT = 5;
    private int sendSuccessTime = 0;
    private boolean isSendFailed = false;
    Context mContext;

    public CallManagerClient(Context pContext) {
        this.mContext = pContext;
        mAudioManager = (AudioManager) pContext.getSystemService(Context.AUDIO_SERVICE);
        mTelephonyManager = (TelephonyManager) pContext.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public void onIncomingCallToMute() {
        mAudioManager.setStreamMute(AudioManager.STREAM_RING, true);
        if (mAudioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER) == AudioManager.VIBRATE_SETTING_ON) {
            mAudioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_OFF);
            nNeedResetVibrate = true;
        }

    }

    /**
     * Unmutes the ring stream every time but restores vibration only if mute changed it, so a user
     * who already had vibration off keeps it off.
     */
    public void onResetIncomingCallMode() {
        mAudioManager.setStreamMute(AudioManager.STREAM_RING, false);
        if (nNeedResetVibrate) {
            mAudioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_ON);
            nNeedResetVibrate = false;
        }

    }

    public void onIncomingCallToReject() {
        Class<TelephonyManager> c = TelephonyManager.class;
        Method getITelephonyMethod = null;
        try {
            // getITelephony is a non-public TelephonyManager method, so it is reached by
            // reflection and made accessible before the call.
            getITelephonyMethod = c.getDeclaredMethod("getITelephony", (Class[]) null);
            getITelephonyMethod.setAccessible(true);
            ITelephony iTelephony = null;
            iTelephony = (ITelephony) getITelephonyMethod.invoke(mTelephonyManager, (Object[]) null);
            // ITelephony lost endCall() in later Android versions (the SDK 35 host among them), so
            // it is looked up at run time; where it is missing, the catch below logs it.
            iTelephony.getClass().getMethod("endCall").invoke(iTelephony);
            Log.v(TAG, "endCall......");
        } catch (Exception e) {
            // Any failure along the way, such as a missing method or a refused call, is logged
            // here and the call is not ended.
            Log.e(TAG, "endCallError", e);
        }
    }

    /**
     * Returns new missed calls as JSON bytes keyed by call log id, e.g.
     * {"42":{"callLogID":"42","callNumber":...,"isCallNew":"1"}}, or null when none match.
     */
    public byte[] getMissCallInforData(){
        Cursor c = null;
        boolean hasMissCall = false;
        JSONObject jsonInfor = new JSONObject();
        String selection = null;
        String[] projection = null;
        String[] selectionArgs = null;
        try {
            // All columns of the call log are read, newest first.
            c =  mContext.getContentResolver().query(Uri.parse("content://call_log/calls"), projection,selection,selectionArgs,"date DESC");
            while(c.moveToNext()) {

                String callLogID = c.getString(c.getColumnIndex(CallLog.Calls._ID));
                String callNumber = c.getString(c.getColumnIndex(CallLog.Calls.NUMBER));
                String callDate = c.getString(c.getColumnIndex(CallLog.Calls.DATE ));
                String callType = c.getString(c.getColumnIndex(CallLog.Calls.TYPE));
                String isCallNew = c.getString(c.getColumnIndex(CallLog.Calls.NEW));
                // Keeps only rows that are missed and still flagged new; both columns come back as
                // text and are parsed here.
                if (Integer.parseInt(callType) == CallLog.Calls.MISSED_TYPE && Integer.parseInt(isCallNew)>0){
                    Log.v(TAG,"Missed Call Found: "+callNumber);
                    JSONObject jsoncall = new JSONObject();
                    jsoncall.put("callLogID", callLogID);
                    jsoncall.put("callNumber", callNumber);
                    jsoncall.put("callDate", callDate);
                    jsoncall.put("callType", callType);
                    jsoncall.put("isCallNew", isCallNew);
                    jsonInfor.put(callLogID, jsoncall);
                    hasMissCall =true;
                }
            }
        } catch (Exception ex){
            Log.e(TAG,"ERROR: "+ex.toString());
        }finally {
            if (c!=null) {
                c.close();
            }
        }
        if(hasMissCall) {
            String jsonMissCallStr = jsonInfor.toString();
            // getBytes() uses the platform default charset, which is UTF-8 on Android.
            byte[] data = jsonMissCallStr.getBytes();
            return data;
        } else {
            return null;
        }
    }


}
