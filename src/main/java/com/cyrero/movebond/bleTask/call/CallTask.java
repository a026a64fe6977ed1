/*
 * Keeps the watch informed of the phone's call state over BLE and lets the watch reject a call.
 * Call state arrives both from a PhoneStateListener and from a receiver for the system phone-state
 * broadcast and the app's ringing action; both paths end in sendCallStateToBle(), which skips
 * repeats of the last state and sends only when the watch call setting and notification listener
 * access are both on. A reject command from the watch, delivered through RxBus, ends the call via
 * CallManagerClient. onCreate() sets up the listener, receiver and subscription, and onDestroy()
 * removes each of them.
 */
package com.cyrero.movebond.bleTask.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.cyrero.movebond.ble.JRDCommand;
import com.cyrero.movebond.ble.Task;
import com.cyrero.movebond.ble.bleEntity.BaseBleEntity;
import com.cyrero.movebond.ble.bleEntity.CallBleEntity;
import com.cyrero.movebond.ble.model.BleDefaultSubscriber;
import com.cyrero.movebond.ble.model.CallBleModel;
import com.cyrero.movebond.bleTask.notification.NotificationsListener;
import com.cyrero.movebond.bleTask.notification.NotificationsManagerClient;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.RxBus;
import com.cyrero.movebond.util.SyncSettingsDataPreference;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class CallTask extends Task {

    private static final String TAG = "CallTask";
    private TelephonyManager mTelephonyManager;
    private CallManagerClient mCallManagerClient;
    Observable<CallBleEntity> mResponseRejectedObservable;
    private PhoneStateListener mPhoneStateListener;
    /**
     * Last call state handled; -1 matches no TelephonyManager state, so the first state reported
     * is always processed.
     */
    private int mStatus = -1;
    private boolean mNeedReset = false;

    @Override
    public void onCreate(Context context) {
        super.onCreate(context);
        LogUtil.i(TAG, "CallTask onCreate()-->");
        mCallManagerClient = new CallManagerClient(context);
        mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        mPhoneStateListener = new MyPhoneStateListener();
        // LISTEN_CALL_STATE delivers idle, ringing and off-hook changes to MyPhoneStateListener.
        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        if (mContext != null) {
            IntentFilter intentFilter = new IntentFilter("com.cyrero.movebond.bleTask.notification.raingcall");
            intentFilter.addAction("android.intent.action.PHONE_STATE");
            context.registerReceiver(receiver, intentFilter);
        }
        // Subscribes under the name of the watch's reject command; Schedulers.immediate() runs the
        // handler on the thread that posts the event.
        mResponseRejectedObservable = RxBus.get().register(JRDCommand.CMDEnum.SEND_CALL_RESPONSE_REJECTED.name(), CallBleEntity.class);
        mResponseRejectedObservable.observeOn(Schedulers.immediate()).subscribe(new Action1<CallBleEntity>() {

            @Override
            public void call(CallBleEntity message) {
                LogUtil.d(TAG, "mResponseRejectedObservable -->" + message);
                if (mContext != null) {
                    mCallManagerClient.onIncomingCallToReject();
                }
            }
        });
    }

    @Override
    public void run() {
        update();
    }

    private void sendCallStateToBle(int state, String incomingNumber) {
        LogUtil.i(TAG, "state:" + state);
        // Both the listener and the receiver can report the same change; e.g. RINGING from one
        // followed by RINGING from the other is sent once, because the second finds mStatus
        // already equal.
        if (mStatus == state) {
            LogUtil.i(TAG, "same state return");
            return;
        }
        // mStatus is updated before the setting checks, so a state skipped while the setting is
        // off is not resent when the same state is reported again.
        mStatus = state;
        SyncSettingsDataPreference preference = SyncSettingsDataPreference.getInstance(mContext);
        LogUtil.i(TAG, "preference.getIncomingCallOnWatch():" + preference.getIncomingCallOnWatch());

        if (preference.getIncomingCallOnWatch()
                && NotificationsManagerClient.getEnabledNotificationListenersState(mContext, NotificationsListener.class.getName())) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE: {
                    // Back to idle: when the call log still holds new missed calls the call is
                    // reported as unprocessed, otherwise as rejected.
                    byte[] missCallInfor = mCallManagerClient.getMissCallInforData();
                    if (missCallInfor!=null) {
                        Log.i("CallTask", "onCallStateChanged: idle null");
                        CallBleModel.getInstance().bleSyncCallUnprocessed(new CallBleEntity(), new BleDefaultSubscriber<BaseBleEntity>() {
                            @Override
                            public void onNext(BaseBleEntity s) {
                                super.onNext(s);
                            }
                        });
                    } else {
                        Log.i("CallTask", "onCallStateChanged: idle not null");
                        CallBleModel.getInstance().bleSyncCallReject(new CallBleEntity(), new BleDefaultSubscriber<BaseBleEntity>() {
                            @Override
                            public void onNext(BaseBleEntity s) {
                                super.onNext(s);
                            }
                        });
                    }
                    break;
                }
                case TelephonyManager.CALL_STATE_RINGING:
                    Log.i("CallTask", "onCallStateChanged: ring ");
                    CallBleModel.getInstance().bleSyncCallRing(new CallBleEntity(), new BleDefaultSubscriber<BaseBleEntity>() {
                        @Override
                        public void onNext(BaseBleEntity s) {
                            super.onNext(s);
                        }

                    });
                    break;
                // Off-hook means the call was answered, so it is reported as accepted.
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    Log.i("CallTask", "onCallStateChanged:  jieting ");
                    CallBleModel.getInstance().bleSyncCallAccept(new CallBleEntity(), new BleDefaultSubscriber<BaseBleEntity>() {
                        @Override
                        public void onNext(BaseBleEntity s) {
                            super.onNext(s);
                        }
                    });
                    break;
            }
        }
        if (mNeedReset) {
            mCallManagerClient.onResetIncomingCallMode();
            mNeedReset = false;
        }

    }

    @Override
    protected void onDestroy() {
        // Same null check as in onCreate(), pairing the unregister with the registration.
        if (mContext != null) {
            mContext.unregisterReceiver(receiver);
        }
        if (mTelephonyManager != null && mPhoneStateListener != null) {
            // LISTEN_NONE stops call-state callbacks to the listener.
            mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        // Unregisters with the same key and observable that onCreate() registered.
        RxBus.get().unregister(JRDCommand.CMDEnum.SEND_CALL_RESPONSE_REJECTED.name(), mResponseRejectedObservable);
        super.onDestroy();
    }

    class MyPhoneStateListener extends PhoneStateListener {
        @Override
        public synchronized void onCallStateChanged(int state, String incomingNumber) {
            Log.i(TAG, "onCallStateChanged: " + incomingNumber);
            synchronized (CallTask.this) {
                // States with no number or a single space are dropped here; the broadcast path
                // does not check the number.
                if (TextUtils.isEmpty(incomingNumber) || " ".equals(incomingNumber)) {
                    return;
                }
                sendCallStateToBle(state, incomingNumber);
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d(TAG, "SSSSSSSSSSSSSSSSSSSSSS" + intent.getAction());
            // The app's ringing action sends a ring to the watch directly, without the repeat
            // check or the settings checks in sendCallStateToBle().
            if (intent.getAction().equals("com.cyrero.movebond.bleTask.notification.raingcall")) {
                CallBleModel.getInstance().bleSyncCallRing(new CallBleEntity(), new BleDefaultSubscriber<BaseBleEntity>() {
                });
            } else if (intent.getAction().endsWith("android.intent.action.PHONE_STATE")) {
                synchronized (CallTask.class) {
                    TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    // The state is read from TelephonyManager when the broadcast arrives, not from
                    // the broadcast extras.
                    int state = tManager.getCallState();
                    // This extra may be null; sendCallStateToBle() does not decide anything from
                    // the number.
                    String incomingNumber = intent.getStringExtra("incoming_number");
                    sendCallStateToBle(state, incomingNumber);
                }
            }
        }
    };
}
