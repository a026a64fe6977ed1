/*
 * Edits the wrist-gesture settings: one master switch plus two mutually exclusive radio buttons
 * that pick camera or music control. Every change is saved in SyncSettingsDataPreference and
 * announced with a sync broadcast for camera, music or none. onResume reloads the saved state into
 * the controls. The gesture dialog is shown automatically on the first creation after the
 * preference flag is set, and the help text can reopen it at any time.
 */
package com.cyrero.movebond.models.moveband;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import com.cyrero.movebond.R;
import com.cyrero.movebond.common.BaseActivity;
import com.cyrero.movebond.util.SyncSettingsDataPreference;
import com.cyrero.movebond.view.dialog.CustomDialog;

public class GestureActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener,View.OnClickListener {

	private RadioButton mCameraSwitch,mMusicSwitch;
	private ImageView ivCamera,ivMusic;
	private Switch mSwitch;
	private SyncSettingsDataPreference mPreference;
	private TextView mTVSwitch,mHelpText;
	private ImageView mBackImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesture);
		if(Build.VERSION.SDK_INT > 20){
			getWindow().setStatusBarColor(getResources().getColor(R.color.blue_10b1fe));
		}
		mPreference = SyncSettingsDataPreference.getInstance(this);
		initViews();
		// The flag is cleared before the dialog shows, so later creations skip it until something
		// sets the flag again.
		if ( mPreference.getGestureAnimation() ) {
			mPreference.setGestureAnimation(false);
			CustomDialog dialog = new CustomDialog.Builder(this).createGesture();
			dialog.show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The listeners are already attached, so any setChecked here that changes a control's
		// state runs its listener. Restoring state can therefore write preferences and send sync
		// broadcasts again.
		mCameraSwitch.setChecked(mPreference.getCameraControlEnabled());
		mMusicSwitch.setChecked(mPreference.getMusicControlEnabled());
		if (mPreference.getGestrue()) {
			mSwitch.setChecked(true);
			ivCamera.setEnabled(true);
			ivMusic.setEnabled(true);
		}else{
			mSwitch.setChecked(false);
			ivCamera.setEnabled(false);
			ivMusic.setEnabled(false);
		}
	}

    private void initViews() {
	    mBackImg = (ImageView) findViewById(R.id.back_img);
		mCameraSwitch = (RadioButton)findViewById(R.id.camera_switch);
		mMusicSwitch = (RadioButton)findViewById(R.id.music_switch);
		mSwitch = (Switch)findViewById(R.id.switch_rl);
		mTVSwitch = (TextView) findViewById(R.id.tv_switch);
		mHelpText = (TextView) findViewById(R.id.help_text);
		// Both radios report to this activity's onCheckedChanged, while the master switch has its
		// own listener below.
		mCameraSwitch .setOnCheckedChangeListener(this);
		mMusicSwitch .setOnCheckedChangeListener(this);
		ivCamera = (ImageView) findViewById(R.id.iv_camera);
		ivMusic = (ImageView) findViewById(R.id.iv_music);
		mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					enableView();
				}else{
					disableView();
				}
			}
		});
		mHelpText.setOnClickListener(this);
		mBackImg.setOnClickListener(view -> finish());
    }

	/**
	 * Saves the master setting as on and then resyncs the saved mode. Music wins if both flags are
	 * true, camera sends two broadcasts, and neither sends nothing.
	 */
	public void enableView(){

		ivMusic.setEnabled(true);
		mMusicSwitch.setEnabled(true);
		ivCamera.setEnabled(true);
		mCameraSwitch.setEnabled(true);
		mTVSwitch.setText(getString(R.string.str_on));
		mPreference.setGestrue(true);
		if ( mPreference.getMusicControlEnabled() ) {
			sendBroadcast(new Intent("com.cyrero.movebond.bleTask.syncGestureMusic"));
		} else if ( mPreference.getCameraControlEnabled() ) {
			sendBroadcast(new Intent("com.cyrero.movebond.bleTask.syncGestureCamera"));
			sendBroadcast(new Intent("com.jrdcom.remotecontrol.camerastopdone"));
		}

	}


	/**
	 * Only the master setting is saved as off; the camera and music flags stay as they were, so
	 * turning the switch back on restores the previous mode.
	 */
	public void disableView(){
		ivMusic.setEnabled(false);
		mMusicSwitch.setEnabled(false);
		ivCamera.setEnabled(false);
		mCameraSwitch.setEnabled(false);
		mTVSwitch.setText(getString(R.string.str_off));
		mPreference.setGestrue(false);
		sendBroadcast(new Intent("com.cyrero.movebond.bleTask.syncGestureNone"));
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The other radio is unchecked with its listener detached. Otherwise that uncheck would
		// reach the else branch, clear both flags and broadcast none, undoing the choice just
		// made.
		if ( mCameraSwitch.getId() == buttonView.getId() && isChecked ) {
			mMusicSwitch.setOnCheckedChangeListener(null);
			mMusicSwitch.setChecked(false);
			mMusicSwitch.setOnCheckedChangeListener(GestureActivity.this);

			mPreference.setCameraControlEnabled(true);
			mPreference.setMusicControlEnabled(false);
			sendBroadcast(new Intent("com.cyrero.movebond.bleTask.syncGestureCamera"));
			sendBroadcast(new Intent("com.jrdcom.remotecontrol.camerastopdone"));
		} else if ( mMusicSwitch.getId() == buttonView.getId() && isChecked ) {
			mCameraSwitch.setOnCheckedChangeListener(null);
			mCameraSwitch.setChecked(false);
			mCameraSwitch.setOnCheckedChangeListener(GestureActivity.this);

			mPreference.setCameraControlEnabled(false);
			mPreference.setMusicControlEnabled(true);
			sendBroadcast(new Intent("com.cyrero.movebond.bleTask.syncGestureMusic"));
		} else {
			mPreference.setCameraControlEnabled(false);
			mPreference.setMusicControlEnabled(false);
			sendBroadcast(new Intent("com.cyrero.movebond.bleTask.syncGestureNone"));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			// Reopens the gesture dialog whatever the first-run flag holds.
			case R.id.help_text:
				CustomDialog dialog = new CustomDialog.Builder(this).createGesture();
				dialog.show();
				break;
			default:
				break;
		}
	}
}
