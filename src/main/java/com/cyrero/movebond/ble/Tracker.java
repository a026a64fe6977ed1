/*
 * Parcelable value of four strings, combined with static helpers that keep the paired watch's
 * state in a SettingSharedPreferences store named "tracker". Each helper opens that store anew and
 * writes through commit. The stored state covers device name and address, per-address names,
 * reminder timestamps, OTA flags, debug and speed switches, the protocol check value and a
 * generated login name. A BluetoothDevice is also saved to and loaded from a private file as
 * marshalled Parcel bytes. setTracker with an empty address clears the pairing keys, resets stored
 * ROM versions and deletes that file.
 */
package com.cyrero.movebond.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import com.cyrero.movebond.AndroidApplication;
import com.cyrero.movebond.data.dataBase.provider.SettingSharedPreferences;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.SyncSettingsDataPreference;
import com.cyrero.movebond.util.VersionUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Tracker implements android.os.Parcelable {
	private static final String TAG = "TrackerTag";

	private static final String TRACKER ="tracker" ;
	private static final String TRACKER_NAME = "tracker_name";
	private static final String TRACKER_ADDRESS = "tracker_address";
	private static final String KEY_OTA_RUNING="mOtaRunning";

	private static final String ROM_UPDATE_REMINDER= "romUpdateReminder";

	private static final String THE_PREV_WATCH_MACADDRESS_REMINDER= "thePrevWatchMACAddress";
	private static final String UPLOAD_USER_INFORMATION_REMINDER = "uploadUserInformation";
	private static final String OTA_PAUSE = "ota_pause";
	
	private static final String TRACKER_PROTOCOL_VERSION_CHECK = "Int_protocol";
	
	private static final String TRACKER_LOGIN_NAME = "str_login_name";
	private static final String TRACKER_SENSOR_DATA_DEBUG_SWITCH = "sensor_debug_switch";
	
	private static final String TRACKER_SPEED_MODE_SWITCH = "speed_mode_switch_default_open";


	/**
	 * Sentinel for "no paired device": setTracker treats it as unpairing, and getTrackerAddress
	 * returns it when no address is stored.
	 */
	public static final String TRACKER_NONE = "";
	public static final String FUNCTION_STEP_DETECTOR = "StepDetector";
	public static final String FUNCTION_SLEEP_MONITOR = "SleepMonitor";
	public static final String MODEL_APP = "App";
	public static final String MODEL_HANDRING= "BoomBand";

	/**
	 * Instance fields travel only through the Parcel methods; none of the static helpers read or
	 * write them.
	 */
	public String function;
	public String manufacturer;
	public String model;
	public String id;

	public Tracker() {
		
	}
	
	public Tracker(String function, String manufacturer, String model, String id) {
		this.function = function;
		this.manufacturer = manufacturer;
		this.model = model;
		this.id = id;
	}

	/**
	 * Read order must match writeToParcel exactly: function, manufacturer, model, id.
	 */
	public Tracker(Parcel in) {
		function = in.readString();
		manufacturer = in.readString();
		model = in.readString();
		id = in.readString();
	}

	/**
	 * 0 because the parcel carries only strings, with no file descriptors.
	 */
	public int describeContents() {
		return 0;
	}

	/**
	 * A new SettingSharedPreferences is built on every call; nothing is cached in this class.
	 */
	private static SharedPreferences getSharedPreferences(Context context) {
		return new SettingSharedPreferences(context, TRACKER);
	}
	
	/**
	 * Per-address names use the address itself as the key, in the same store as the fixed keys
	 * above.
	 */
	public static String getDeviceNameByAddress(Context context, String defValue, String address) {
		SharedPreferences preferences = getSharedPreferences(context);
		return preferences.getString(address, defValue);
	}
	
	public static void setDeviceNameByAddress(Context context, String deviceName, String address) {
		// "".equals is checked first and accepts null; a null or empty address returns early, so
		// no empty key is written.
		if ("".equals(address) || address == null) {
			return;
		}
		SharedPreferences mSharedPreferences = getSharedPreferences(context);
		SharedPreferences.Editor editTracker = mSharedPreferences.edit();
		editTracker.putString(address, deviceName);
		editTracker.commit();
	}
	
	public static String getTrackerAddress(Context context) {
		SharedPreferences preferences = getSharedPreferences(context);
		return preferences.getString(TRACKER_ADDRESS, TRACKER_NONE);
	}

	public static boolean hasTracker(Context context) {
		// True for any non-empty stored address; unpairing through setTracker with "" makes it
		// false.
		return getTrackerAddress(context).length() > 0;
	}
	
	public static String getTrackerDeviceName(Context context){
		SharedPreferences preferences = getSharedPreferences(context);
		return preferences.getString(TRACKER_NAME, "");
	}

	public static void setTracker(Context context, String deviceName, String address) {
		LogUtil.d(TAG, "setTracker address=" + address + "; deviceName=" + deviceName);
		SharedPreferences mSharedPreferences = getSharedPreferences(context);
		
		SharedPreferences.Editor editTracker = mSharedPreferences.edit();
		// TRACKER_NONE.equals(null) is false, so a null address takes the else branch rather than
		// unpairing.
		if( TRACKER_NONE.equals(address) ){
			
			editTracker.putString(TRACKER_NAME, "");
		    editTracker.putString(TRACKER_ADDRESS, "");
			editTracker.putBoolean(OTA_PAUSE, false);
			editTracker.putInt(TRACKER_PROTOCOL_VERSION_CHECK, 0);
			
			editTracker.commit();
			// The stored ROM version strings are blanked, so version data from the old watch does
			// not carry over.
			SyncSettingsDataPreference mRomVersionOperator = SyncSettingsDataPreference.getInstance(context);
			VersionUtil.setRomNeedUpdate(false);
			mRomVersionOperator.setRomRS1Version("");
			mRomVersionOperator.setRomRS2Version("");
			mRomVersionOperator.setRomBootLoaderVersion("");
			mRomVersionOperator.setRomUBootVersion("");
			mRomVersionOperator.setRomCSRVersion("");
			mRomVersionOperator.setRomVersion("");
			setProtocolVersionCheck(context, 0);
			// Same name as DEVICE_FILE_NAME, so after unpairing loadDevice hits
			// FileNotFoundException and returns null.
			context.deleteFile("bt_device.bin");
			
		} else {
			// Example: with "A" stored, setting "B" zeroes ROM_UPDATE_REMINDER, while setting "A"
			// again keeps it; a null address skips the reset.
			if (address != null && !address.equals(mSharedPreferences.getString(TRACKER_ADDRESS, ""))) {
				editTracker.putLong(ROM_UPDATE_REMINDER, 0);
			}
			editTracker.putString(TRACKER_NAME, deviceName);
			editTracker.putString(TRACKER_ADDRESS, address);
			editTracker.commit();
			
		}

	}
	public static void setRomUpdateReminder(Context context){
		SharedPreferences mSharedPreferences = getSharedPreferences(context);
	    SharedPreferences.Editor editTracker = mSharedPreferences.edit();
		// Stores milliseconds since the epoch; getRomUpdateReminder returns 0 when nothing is
		// stored.
		long currentTime = System.currentTimeMillis();
		editTracker.putLong(ROM_UPDATE_REMINDER, currentTime);
		editTracker.commit();
	}
	
	public static long getRomUpdateReminder(Context context){
		SharedPreferences preferences = getSharedPreferences(context);
		// 0 means either never set or reset by setTracker when a different address was paired.
		long romUpdateReminder = preferences.getLong(ROM_UPDATE_REMINDER, 0);
		return romUpdateReminder;
	}
	
    // saves the upload time
	public static void setUploadUserInformationReminder(Context context){
		SharedPreferences mSharedPreferences = getSharedPreferences(context);
	    SharedPreferences.Editor editTracker = mSharedPreferences.edit();
		long currentTime = System.currentTimeMillis();
		editTracker.putLong(UPLOAD_USER_INFORMATION_REMINDER, currentTime);
		editTracker.commit();
	}
	
	public static long getUploadUserInformationReminder(Context context){
		SharedPreferences preferences = getSharedPreferences(context);
		long uploadUserInformationReminder = preferences.getLong(UPLOAD_USER_INFORMATION_REMINDER, 0);
		return uploadUserInformationReminder;
	}
	
	public static void setThePrevWatchMACAddressReminder(Context context, String address) {
		SharedPreferences mSharedPreferences = getSharedPreferences(context);
		
		SharedPreferences.Editor editTracker = mSharedPreferences.edit();
		// Kept under its own key, separate from TRACKER_ADDRESS, and the unpair branch of
		// setTracker does not clear it.
		editTracker.putString(THE_PREV_WATCH_MACADDRESS_REMINDER, address);
		editTracker.commit();
	}
	
	public static String getThePrevWatchMACAddressReminder(Context context){
		SharedPreferences preferences = getSharedPreferences(context);
		String mThePrevWatchMACAddressReminder = preferences.getString(THE_PREV_WATCH_MACADDRESS_REMINDER, "");
		return mThePrevWatchMACAddressReminder;
	}
	
	/**
	 * Set ota pause 
	 */
	public static void setOtaPause(Context context, boolean isPause){
		SharedPreferences mSharedPreferences = getSharedPreferences(context);
		
		SharedPreferences.Editor editTracker = mSharedPreferences.edit();
		// setTracker also writes false here when it unpairs.
		editTracker.putBoolean(OTA_PAUSE, isPause);
		editTracker.commit();
	}
	
	/**
	 * is Pause ota 
	 */
	public static boolean getOtaPause(Context context){
		SharedPreferences preferences = getSharedPreferences(context);
		boolean otaPause = preferences.getBoolean(OTA_PAUSE, false);
		return otaPause;
	}

	/**
	 * Write order must stay in step with the Parcel constructor.
	 */
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(function);
		out.writeString(manufacturer);
		out.writeString(model);
		out.writeString(id);
	}

	/**
	 * Parcelable requires this CREATOR; it rebuilds each instance through the Parcel constructor.
	 */
	public static final Parcelable.Creator<Tracker> CREATOR = new Parcelable.Creator<Tracker>() {
		public Tracker createFromParcel(Parcel in) {
			return new Tracker(in);
		}
		public Tracker[] newArray(int size){
			return new Tracker[size];
		}
	};
	
	public static String getLoginName(Context context){
		SharedPreferences preferences = getSharedPreferences(context);
		
		String mLoginName = preferences.getString(TRACKER_LOGIN_NAME, "");
		// Generated once and stored; later calls return the stored value even if the hardware
		// values change.
		if( mLoginName.equals("") ){
			// Joins the Bluetooth adapter address, Build.DEVICE and Build.SERIAL into one string.
			mLoginName = BluetoothAdapter.getDefaultAdapter().getAddress() + Build.DEVICE + Build.SERIAL;
			LogUtil.d(TAG, "mUserName ==> phone mac:" + BluetoothAdapter.getDefaultAdapter().getAddress()
					+ " device name:" + Build.DEVICE + " Build.SERIAL:" + Build.SERIAL);
			
			// keep only the last 32 characters
			if( mLoginName.length() > 32 ){
				// Example: a 45-character string gives substring(13), which keeps characters 13 to
				// 44.
				mLoginName = mLoginName.substring(mLoginName.length() - 32);
			}
			SharedPreferences.Editor editTracker = preferences.edit();
			editTracker.putString(TRACKER_LOGIN_NAME, mLoginName);
			editTracker.commit();
		}
		
		return mLoginName;
	}
	
	public static String getName(){
		String mLoginName;
	    // Same recipe without the Bluetooth address, recomputed on each call and never stored.
	    mLoginName = Build.DEVICE + Build.SERIAL;
	    
	    if (mLoginName.length() > 32) {
		    mLoginName = mLoginName.substring(mLoginName.length() - 32);
		}
	     
	    return mLoginName;
	}
	
	/**
     * save sensor debug switch
     * @param context
     * @param sensorDebugSwitch, true switch open, false switch close
     */
    public static void setSensorDebugSwitch(Context context, boolean sensorDebugSwitch) {
        SharedPreferences preferences = getSharedPreferences(context);
        
        SharedPreferences.Editor editTracker = preferences.edit();
        // getSensorDebugSwitch returns false when nothing is stored.
        editTracker.putBoolean(TRACKER_SENSOR_DATA_DEBUG_SWITCH, sensorDebugSwitch);
        editTracker.commit();
    }

    public static boolean getSensorDebugSwitch(Context context) {
        SharedPreferences preferences = getSharedPreferences(context);
        return preferences.getBoolean(TRACKER_SENSOR_DATA_DEBUG_SWITCH, false);
    }
	
	/**
     * save speed mode switch
     * @param context
     * @param speedModeSwitch, true switch open, false switch close
     */
    public static void setSpeedModeSwitch(Context context, boolean speedModeSwitch) {
        SharedPreferences preferences = getSharedPreferences(context);
        
        SharedPreferences.Editor editTracker = preferences.edit();
        editTracker.putBoolean(TRACKER_SPEED_MODE_SWITCH, speedModeSwitch);
        editTracker.commit();
    }

    public static boolean getSpeedModeSwitch(Context context) {
        SharedPreferences preferences = getSharedPreferences(context);
        // Defaults to true, unlike the sensor debug switch.
        return preferences.getBoolean(TRACKER_SPEED_MODE_SWITCH, true);
    }
    
    /**
     * Save protocol version check result
     * @param context
     * @param protocol
     */
    public static void setProtocolVersionCheck(Context context, int protocol){
    	SharedPreferences preferences = getSharedPreferences(context);
        
        SharedPreferences.Editor editTracker = preferences.edit();
        editTracker.putInt(TRACKER_PROTOCOL_VERSION_CHECK, protocol);
        editTracker.commit();
    }
    
    /**
     * get protocol version check result
     * @param context
     * @return int
     */
    public static int getProtocolVersionCheck(Context context){
    	SharedPreferences preferences = getSharedPreferences(context);
    	// 0 is both the default and the value written when setTracker unpairs.
    	return preferences.getInt(TRACKER_PROTOCOL_VERSION_CHECK, 0);
    }
    
    /**
     * setTracker deletes this same file name by literal when unpairing.
     */
    private static final String DEVICE_FILE_NAME = "bt_device.bin";
    /**
     * 保存设备到文件
     * @param context
     * @param device
     */
    static public void saveDevice(Context context, BluetoothDevice device) {
		FileOutputStream stream;
		try {
			// MODE_PRIVATE without append replaces any earlier content; if the file cannot be
			// opened, the method returns without saving.
			stream = context.openFileOutput(DEVICE_FILE_NAME, Context.MODE_PRIVATE);
		} catch (FileNotFoundException e) {
			LogUtil.e(TAG, e.toString(), e);
			return;
		}	

		try {
			Parcel p = Parcel.obtain();
			device.writeToParcel(p, 0);
			// marshall hands back the parcel's bytes as an array, so the Parcel can be recycled
			// before the write.
			byte[] parcel = p.marshall();
			p.recycle();
			LogUtil.dumpHex(TAG, parcel);
			stream.write(parcel);
			stream.close();
		} catch (IOException e) {
			LogUtil.e(TAG, e.toString(), e);
		} catch (Exception e2) {
			LogUtil.e(TAG, e2.toString(), e2);
		}
	}
    /**
     * 获取设备信息
     * @param context
     * @return
     */
	static public BluetoothDevice loadDevice(Context context) {
		FileInputStream stream;
		try {
			stream = context.openFileInput(DEVICE_FILE_NAME);
		} catch (FileNotFoundException e) {
			LogUtil.e(TAG, e.toString(), e);
			return null;
		}

		byte[] parcel;
		try {
			// The whole file is read in one call, into a buffer sized by available().
			parcel = new byte[stream.available()];
			stream.read(parcel);
			stream.close();
		} catch (FileNotFoundException e) {
			LogUtil.e(TAG, e.toString(), e);
			return null;
		} catch (IOException e) {
			LogUtil.e(TAG, e.toString(), e);
			return null;
		}

		Parcel p = Parcel.obtain();
		p.unmarshall(parcel, 0, parcel.length);
		// unmarshall leaves the position at the end of the data; resetting it to 0 lets
		// createFromParcel read from the start.
		p.setDataPosition(0);
		LogUtil.dumpHex(TAG, parcel);
		BluetoothDevice device;
		try {
			// Malformed bytes raise IllegalArgumentException and yield null; other exception types
			// are not caught here.
			device = BluetoothDevice.CREATOR.createFromParcel(p);
			p.recycle();
		} catch (IllegalArgumentException e) {
			LogUtil.e(TAG, e.toString(), e);
			device = null;
		}

		return device;
	}

	static public void setOtaRunning(boolean running) {
		// Uses the application context from AndroidApplication, so callers need no Context of
		// their own.
		Context context = AndroidApplication.getInstance().getApplicationContext();
		SharedPreferences preferences = getSharedPreferences(context);

		SharedPreferences.Editor editTracker = preferences.edit();
		editTracker.putBoolean(KEY_OTA_RUNING, running);
		editTracker.commit();
	}
	static public boolean getOtaRunning() {
		Context context = AndroidApplication.getInstance().getApplicationContext();
		SharedPreferences preferences = getSharedPreferences(context);
		// Returns false when nothing is stored.
		return preferences.getBoolean(KEY_OTA_RUNING, false);
	}
}
