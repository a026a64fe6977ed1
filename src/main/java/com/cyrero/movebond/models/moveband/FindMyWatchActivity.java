/*
 * Runs a find-my-watch screen. onResume broadcasts a start action and cycles four drawables every
 * 200 ms through mHandler. The screen closes in one of three ways: a result broadcast, a tap that
 * sends a stop broadcast after 600 ms, or a 120-second Timer whose task posts MSG_FINISH_SEARCH to
 * mHandler so the tap path runs on the main thread. onStop sends the stop broadcast when the tap
 * path has not already cleared mIsNotStop.
 */
package com.cyrero.movebond.models.moveband;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.cyrero.movebond.R;
import com.cyrero.movebond.util.Constants;
import com.cyrero.movebond.util.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

public class FindMyWatchActivity extends Activity {

    final int[] mFindMyWatchImageArray = {R.drawable.find_wristband1, R.drawable.find_wristband2,
            R.drawable.find_wristband3, R.drawable.find_wristband4};
    private static final String TAG = "FindMyWatchActivityTag";

    /**
     * Search timeout in milliseconds: 120000 ms is two minutes.
     */
    private static final long FIND_DEVICE_CONTINUE = 120000;
    public static final String ACTION_FIND_MY_WATCH_RESULT = Constants.ACTION + "ACTION_FIND_MY_WATCH_RESULT";
    private static final int MSG_DO_DRAW_ANIMATION = 0;
    private static final int MSG_FINISH_SEARCH = 1;
    public static final int DELAY_DRAW_TIME = 200;
    /**
     * Static, so it is shared across instances; startDrawAnimation resets it to 0.
     */
    public static int mAnimationIndex = 0;
    private ImageView mFindMyWatchImage;
    private Timer mTimer;
    /**
     * True while the search runs. onImageClick clears it so that neither a second tap nor onStop
     * sends stop again, and onResume sets it back to true.
     */
    private boolean mIsNotStop = true;
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ( ACTION_FIND_MY_WATCH_RESULT.equals(action) ) {
                // Pending frame messages are removed so the image stops redrawing while the
                // activity finishes.
                mHandler.removeMessages(MSG_DO_DRAW_ANIMATION);
                finish();
            }
        }
    };

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_my_watch);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_FIND_MY_WATCH_RESULT);
        registerReceiver(mReceiver, intentFilter);
        mFindMyWatchImage = (ImageView) findViewById(R.id.find_my_watch_img);
        mTimer = new Timer();
        FinishTimer finishTimer = new FinishTimer();
        // One-shot: FinishTimer fires once, 120 s after creation, unless mTimer.cancel in
        // onDestroy runs first.
        mTimer.schedule(finishTimer, FIND_DEVICE_CONTINUE);
    }

    @Override protected void onDestroy() {
        mHandler.removeMessages(MSG_DO_DRAW_ANIMATION);
        unregisterReceiver(mReceiver);
        mTimer.cancel();
        super.onDestroy();
    }

    @Override protected void onStop() {
        super.onStop();
        // If the screen is left during a search, for example by going home, stop is sent here.
        // Coming back runs onResume, which resets the flag, sends start again and restarts the
        // frames from index 0.
        if ( mIsNotStop )
            sendBroadcast(new Intent("com.cyrero.movebond.bleTask.peripheral.findMyWatchStop"));
    }

    @Override protected void onResume() {
        LogUtil.i(TAG, "onResume");
        mIsNotStop = true;
        Intent intent = new Intent("com.cyrero.movebond.bleTask.peripheral.findMyWatchStart");
        sendBroadcast(intent);
        startDrawAnimation();
        super.onResume();
    }

    @Override
    public void onBackPressed() {

    }

    /**
     * The view is unused, so callers pass null.
     */
    public void onImageClick(View view) {
        if ( mIsNotStop ) {
            mIsNotStop = false;
            LogUtil.d(TAG, "SEND_FINE_MY_WATCH_CANCEL");
            new Handler().postDelayed(() -> {
                sendBroadcast(new Intent("com.cyrero.movebond.bleTask.peripheral.findMyWatchStop"));
                mHandler.removeMessages(MSG_DO_DRAW_ANIMATION);
                finish();
            }, 600);
        }
    }

    @Override public boolean onTouchEvent(MotionEvent event) {
        // Any touch release that reaches the activity itself, and not a child view, counts as a
        // tap.
        if ( event.getAction() == MotionEvent.ACTION_UP ) {
            onImageClick(null);
        }

        return super.onTouchEvent(event);
    }

    private void startDrawAnimation() {
        LogUtil.i(TAG, "---startDrawAnimation---");
        // Removing pending frames first keeps a single frame chain. Without it, each resume would
        // add another chain and the image would change twice as often.
        mHandler.removeMessages(MSG_DO_DRAW_ANIMATION);
        mAnimationIndex = 0;
        drawAnimation();
    }

    private void drawAnimation() {
        // The index wraps, so the order is 0, 1, 2, 3, 0 and one full cycle of four frames at 200
        // ms takes 800 ms.
        if ( mAnimationIndex >= mFindMyWatchImageArray.length ){
            mAnimationIndex = 0;
        }
        // When the view is null no next message is scheduled, so the chain ends.
        if ( mFindMyWatchImage != null ) {
            mFindMyWatchImage.setImageResource(mFindMyWatchImageArray[mAnimationIndex]);
            mAnimationIndex++;
            mHandler.sendEmptyMessageDelayed(MSG_DO_DRAW_ANIMATION, DELAY_DRAW_TIME);
        }
    }

    /**
     * A Handler built without a Looper binds to the thread creating the activity, which is the
     * main thread, so frames and finishing run on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_DO_DRAW_ANIMATION:
                drawAnimation();
                break;
            case MSG_FINISH_SEARCH:
                onImageClick(null);
                break;
            default:
                break;
            }
        }
    };

    class FinishTimer extends TimerTask {
        @Override public void run() {
            // TimerTask.run executes on the Timer's own thread, so it only posts a message and
            // lets mHandler do the finish on the main thread.
            mHandler.sendEmptyMessage(MSG_FINISH_SEARCH);
        }
    }
}
