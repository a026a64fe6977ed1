/*
 * Shows the label of a firing alarm and closes in one of two ways. Tapping Stop sends a stop
 * broadcast and finishes the activity. Any component can also close it by broadcasting
 * ACTION_DIALOG_FINISH, which the receiver registered in onCreate and unregistered in onDestroy
 * handles. onCreate finds the views before it attaches listeners and sets the label, so both steps
 * target views that already exist.
 */
package com.cyrero.movebond.models.moveband;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyrero.movebond.R;

public class AlarmDialogActivity extends Activity {

	/**
	 * The receiver matches this action, and senders broadcast it to close an open alarm dialog.
	 */
	public static final String ACTION_DIALOG_FINISH = "com.cyrero.movebond.models.moveband.alarmDialogActivity.finish";
	private TextView tvLabel;
	private TextView tvStop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm_dialog);
		if(Build.VERSION.SDK_INT > 20){
			getWindow().setStatusBarColor(getResources().getColor(R.color.blue_10b1fe));
		}
		initView();
		initEvent();
		initData();
		initReceiver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in initReceiver. A receiver still registered when the
		// activity is destroyed is reported by Android as leaked.
		if (mFinishSelfReceiver != null) {
			unregisterReceiver(mFinishSelfReceiver);
		}
	}

	private BroadcastReceiver mFinishSelfReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter holds only this action, so the check always passes for intents delivered
			// through it.
			if (intent.getAction().equals(ACTION_DIALOG_FINISH)) {
				finish();
			}
		}
	};

	private void initReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_DIALOG_FINISH);
		registerReceiver(mFinishSelfReceiver, intentFilter);
	}

	private void initView() {
		tvLabel = (TextView) findViewById(R.id.alarm_dialog_label_tv);
		tvStop = (TextView) findViewById(R.id.alarm_dialog_stop_tv);
	}

	private void initEvent() {
		if (tvStop != null) {
			tvStop.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// Tells the alarm component to stop the current alarm before the dialog
					// closes.
					intent.setAction("com.cyrero.movebond.clock.alarm_current_stop");
					sendBroadcast(intent);
					finish();
				}
			});
		}
	}

	private void initData() {
		Intent msgintent = getIntent();
		// The launching intent must carry "alarm_bundle". Without it getBundleExtra returns null
		// and the getString call on the next line throws.
		Bundle msgbundle = msgintent.getBundleExtra("alarm_bundle");
		String label = msgbundle.getString("alarm_label");
		// The null checks let the code run with a layout that lacks these views.
		if (tvLabel != null) {
			tvLabel.setText(label);
		}
	}
}
