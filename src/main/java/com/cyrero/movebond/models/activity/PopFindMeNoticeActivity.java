/*
 * Full-screen "find my phone" alert raised over the lock screen. While resumed it holds a
 * dim-screen wake lock, starts the FindmeRing reminder and cycles an image through four frames
 * driven by a Handler. onPause releases the lock, cancels the reminder and stops the animation.
 * The activity finishes only when the user taps the image, which also sends a SEND_FINE_ME_RESULT
 * command through JRDCommandManager, or when an ACTION_CANCEL_FINDME broadcast arrives; the back
 * key is ignored.
 */
package com.cyrero.movebond.models.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.cyrero.movebond.R;
import com.cyrero.movebond.ble.BleCmdManager;
import com.cyrero.movebond.ble.JRDCommand;
import com.cyrero.movebond.ble.JRDCommandManager;
import com.cyrero.movebond.bleTask.peripheral.FindmeRing;
import com.cyrero.movebond.common.BaseActivity;
import com.cyrero.movebond.util.Constants;
import com.cyrero.movebond.util.LogUtil;

public class PopFindMeNoticeActivity extends BaseActivity {
    private static final String TAG = PopFindMeNoticeActivity.class.getSimpleName();


    /**
     * Broadcast action that closes this alert from elsewhere; the receiver is registered in
     * onCreate and unregistered in onDestroy.
     */
    public static final String ACTION_CANCEL_FINDME = Constants.ACTION + "ACTION_CANCEL_FINDME";
    private ImageView mFindMyPhoneImage;
    /**
     * Static, so it is shared by every instance; startDrawAnimation resets it to 0.
     */
    public static int mAnimationIndex = 0;
    /**
     * Milliseconds per frame: with four frames, a full cycle takes 4 × 200 = 800 ms.
     */
    public static final int DELAY_DRAW_TIME = 200;

    private static final int MSG_DO_DRAW_ANIMATION = 0;

    private PowerManager.WakeLock mWakelock;
    private Button btnSure;
    final int[] mFindMyWatchImageArray = {
            R.drawable.find_wristband1,
            R.drawable.find_wristband2,
            R.drawable.find_wristband3,
            R.drawable.find_wristband4
    };

    final int[] mFindMyWatchImageArrayGoWatch = {
            R.drawable.find_wristband1,
            R.drawable.find_wristband2,
            R.drawable.find_wristband3,
            R.drawable.find_wristband4
    };

    private BroadcastReceiver cancelFindMeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_CANCEL_FINDME.equals(action)) {
                stopDrawAnimation();
                FindmeRing.cancelFindmeRemind();

                PopFindMeNoticeActivity.this.finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // Lets the alert show above the lock screen, dismiss the keyguard and switch the screen
        // on.
        winParams.flags |= (WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        win.setAttributes(winParams);
        win.setGravity(Gravity.CENTER);
        setContentView(R.layout.activity_find_my_phone);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_CANCEL_FINDME);
        registerReceiver(cancelFindMeReceiver, intentFilter);
        mFindMyPhoneImage = (ImageView) findViewById(R.id.find_my_phone_img);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(cancelFindMeReceiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startDrawAnimation();
        acquireWakeLock();// keep the screen on
    }

    private void acquireWakeLock() {
        // The null check skips acquisition while a lock is already kept. releaseWakeLock nulls the
        // field, so each resume after a pause acquires the lock anew and restarts the reminder.
        if (mWakelock == null) {
            LogUtil.i(TAG, "Activity begin start ");
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

            mWakelock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, getClass().getCanonicalName());
            mWakelock.acquire();

            FindmeRing.callmFindmeRemind(PopFindMeNoticeActivity.this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseWakeLock();
        FindmeRing.cancelFindmeRemind();
        stopDrawAnimation();
    }

    private void releaseWakeLock() {
        LogUtil.i(TAG, "Activity release start ");
        // Only a held lock is released; the field is then cleared so acquireWakeLock will create a
        // new one.
        if (mWakelock != null && mWakelock.isHeld()) {
            mWakelock.release();
            mWakelock = null;
        }
    }

    /**
     * Left empty so the back key cannot dismiss the alert.
     */
    @Override
    public void onBackPressed() {

    }

    public void onImageClick(View view) {
        BleCmdManager.getBleCmdManager();
        byte[] value = new byte[1];
        value[0] = 0x00;
        // Sends a one-byte payload of 0x00. The listener ignores both outcomes, and the activity
        // finishes without waiting for a reply.
        JRDCommandManager.getInstance().sendCommand(JRDCommand.CMDEnum.SEND_FINE_ME_RESULT, value, new JRDCommandManager.BlueToothCommonListener() {
            @Override
            public void onSuccess(long sid, byte[] pkg) {
            }

            @Override
            public void onFailure(long sid, int errorCode) {
            }
        });

        stopDrawAnimation();
        FindmeRing.cancelFindmeRemind();
        finish();
    }

    private void startDrawAnimation() {
        LogUtil.v("animationdebug", "---startDrawAnimation---");
        // Drops any pending frame message so a restart does not run two frame loops at once.
        mHandler.removeMessages(MSG_DO_DRAW_ANIMATION);
        mFindMyPhoneImage = (ImageView) findViewById(R.id.find_my_phone_img);
        mAnimationIndex = 0;
        drawAnimation();
    }

    private void stopDrawAnimation() {
        // Clearing the view stops the loop: the next pending message reaches drawAnimation, which
        // sees null and does not schedule another frame.
        mFindMyPhoneImage = null;
    }

    private void drawAnimation() {
        // Wraps the index: after the frame at index 3 the index becomes 4, which resets to 0.
        if (mAnimationIndex >= mFindMyWatchImageArrayGoWatch.length) {
            mAnimationIndex = 0;
        }
        if (mFindMyPhoneImage != null) {
            mFindMyPhoneImage.setImageResource(mFindMyWatchImageArrayGoWatch[mAnimationIndex]);
            mAnimationIndex++;
            mHandler.sendEmptyMessageDelayed(MSG_DO_DRAW_ANIMATION, DELAY_DRAW_TIME);
        }
    }

    /**
     * Each MSG_DO_DRAW_ANIMATION draws one frame, and drawAnimation posts the next one
     * DELAY_DRAW_TIME later.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DO_DRAW_ANIMATION:
                    drawAnimation();
                    break;
            }
        }
    };
}
