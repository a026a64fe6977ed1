/*
 * Shows an about screen for the paired device: onCreate inflates the layout and shows the model
 * name from SyncSettingsDataPreference, then initViews wires the back button, and
 * updateLocalVersion fills the serial and id rows from the preference and DeviceModel's current
 * device. compareVersion turns two version strings into integers for an ordering test.
 * check_new_version runs a background check only when the network is up, and mChecking stops a
 * second task from starting while one is pending.
 */
package com.cyrero.movebond.models.moveband;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrero.movebond.R;
import com.cyrero.movebond.common.BaseActivity;
import com.cyrero.movebond.data.model.DeviceModel;
import com.cyrero.movebond.fota.ota.Statics;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.NetworkUtil;
import com.cyrero.movebond.util.SyncSettingsDataPreference;
import com.cyrero.movebond.util.TextUtil;
import com.cyrero.movebond.util.VersionUtil;

public class AboutDeviceActivity extends BaseActivity {
	private static final String TAG = "AboutDeviceActivity";
	public static String fotaServerVersionExtra = "fotaServerVersion";

	private ImageView mBackImg;
	private TextView macView;
	private TextView serial_number_textview;
	private TextView deviceModelNameTV;

	private String mac_add;
	private String serial_number;
	/**
	 * When true, onPostExecute skips its whole UI branch.
	 */
	private boolean mIsUpgrading = false;
	private Toast mToast;
	private SyncSettingsDataPreference settingsDataPreference;
	private int connectionState = -1;
	/**
	 * Set in onPreExecute and cleared in onPostExecute, so calls made while a task is pending
	 * start nothing.
	 */
	private boolean mChecking = false;
	private boolean manual_check = true;
	private boolean updateSuccess = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_device);
		macView = (TextView)findViewById(R.id.mac_add_view);
		serial_number_textview = (TextView)findViewById(R.id.serial_number_textview);
		deviceModelNameTV = (TextView)findViewById(R.id.device_model_name);
		String deviceModeName = SyncSettingsDataPreference.getInstance(this).getDeviceModelName();
		deviceModelNameTV.setText(deviceModeName);
		// SDK_INT above 20 means API 21 or later, the first level where Window.setStatusBarColor
		// exists.
		if(Build.VERSION.SDK_INT > 20){
			getWindow().setStatusBarColor(getResources().getColor(R.color.blue_10b1fe));
		}
		initViews();
		// Must run after the findViewById calls above, because it writes into macView and
		// serial_number_textview; its boolean result is ignored here.
		updateLocalVersion();
	}

	/**
	 * Returns false only when the device id is blank, and the serial row is filled before that
	 * check in both cases.
	 */
	private boolean updateLocalVersion() {
		// Dereferences getCurrDevice() directly, so a current device must be set before this
		// screen opens.
		mac_add = DeviceModel.getInstance().getCurrDevice().getDevice_id();
		settingsDataPreference = SyncSettingsDataPreference.getInstance(this);
		serial_number = settingsDataPreference.getSerialVersion();
		LogUtil.w(TAG, "serial number --->" + serial_number);
		// Only a non-blank value exactly 15 characters long is shown. A blank value, or one with
		// 14 characters, shows the fifteen-zero placeholder instead.
		if ( !TextUtil.isBlank(serial_number) && serial_number.length() == 15 ) {
			serial_number_textview.setText(serial_number);
		} else {
			serial_number_textview.setText("000000000000000");
		}
		if ( !TextUtil.isBlank(mac_add) ) {
			macView.setText(mac_add);
		} else {
			LogUtil.d(TAG, "Mac add is null");
			return false;
		}

		return true;
	}

	/**
	 *  if deviceVersion is older than localVersion return true.
	 */
	private boolean compareVersion(String LocalVersion, String DeviceVersion){
		int locaVersion = -1;
		int deviceVersion = -1;
		try {
			String temp2 = LocalVersion.replace(".", "").replace("V", "").replace("M", "");
			String temp3 = DeviceVersion.replace(".", "").replace("V", "").replace("M", "");
			locaVersion = Integer.valueOf(temp2);
			deviceVersion = Integer.valueOf(temp3);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		// The -1 sentinel makes the result false whenever either string failed to parse.
		return locaVersion != -1 && deviceVersion != -1 && locaVersion > deviceVersion;
	}

	private void initViews() {
		mBackImg = (ImageView) findViewById(R.id.back_img);
		mBackImg.setOnClickListener(view -> finish());
		int previousMemoryType = 3;
		Statics.setPreviousInput(this, 100, String.valueOf(previousMemoryType));
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "ondestroy");
		super.onDestroy();
	}

	private void check_new_version() {
		// With no network the method only shows a toast; the flags and the task are left
		// untouched.
		if (!NetworkUtil.checkNetworkConnection(this)) {
			Toast.makeText(this,getResources().getString(R.string.str_network_no_connection),
					Toast.LENGTH_SHORT).show();
		} else {
			// Both flags are cleared even when a check is already pending and this call starts no
			// new task.
			VersionUtil.setRomNeedUpdate(false);
			VersionUtil.setNeedDownload(false);
			if ( !mChecking ) {
				new AsyncTask<Void, Void, Boolean>() {
					@Override protected void onPreExecute() {
						mChecking = true;
					}

					@Override protected Boolean doInBackground(Void... params) {
						boolean updateIsAvailable = true;
						return updateIsAvailable;
					}

					@Override protected void onPostExecute(Boolean Update) {
						mChecking = false;
						if ( !mIsUpgrading ) {
							LogUtil.i(TAG, "onPostExecute  Show Button");
							// onPostExecute runs on the main thread after the background work, and
							// by then the activity may already be closing, so it is checked before
							// the UI is touched.
							if ( !AboutDeviceActivity.this.isFinishing()
									&& !AboutDeviceActivity.this.isDestroyed() ) {
								if (VersionUtil.getNeedDownload()) {
									LogUtil.d(TAG, "getNeedDownload");
								}
							} else {
								LogUtil.i(TAG, "Activity Destroyed or isFinishing");
							}
						}
					}
				}.execute();
			}
		}

	}
}
