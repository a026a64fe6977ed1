/*
 * Runs a firmware update of the paired tracker over BLE by routing broadcasts and RxBus events
 * into a SuotaManager. On a start with the download action it builds the manager, binds it to the
 * stored tracker address, loads an .img file through LocalFile with 512-byte blocks, then
 * broadcasts step 1. Its receiver passes BluetoothGattUpdate broadcasts to processStep, connect
 * status 1 to finishTimer and OTA state changes to Constants.OTA_IS_RUNING, while OTA_CHECK_STATE
 * events go to sendBlockFrom. The static instance and the running flag are shared with the rest of
 * the app.
 */
package com.cyrero.movebond.fota.ota;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import com.cyrero.movebond.ble.BleCmdManager;
import com.cyrero.movebond.ble.BluetoothState;
import com.cyrero.movebond.ble.JRDCommand;
import com.cyrero.movebond.ble.Tracker;
import com.cyrero.movebond.ble.bleEntity.OtaBleEntity;
import com.cyrero.movebond.util.Constants;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.RxBus;
import com.cyrero.movebond.util.TextUtil;
import com.android.fota.jni.FotaManager;

import java.io.File;
import java.io.IOException;

import rx.Observable;
import rx.schedulers.Schedulers;

public class OtaUpdateService extends Service {

	public static final String TAG = "OtaUpdateService";
	/**
	 * Set in onCreate and returned by getInstance; onDestroy does not clear it.
	 */
	static OtaUpdateService instance;
	private static final String ACTION_UPDATE_DEVICE = "com.cyrero.movetime.wifiwatch.action.UPDATE_DEVICE";
	/**
	 * Replaced by a new instance on each init_bluetoothDevice call; handlers check it for null
	 * because events can arrive before any update starts.
	 */
	public SuotaManager bluetoothManager;
	public BroadcastReceiver bluetoothGattReceiver;
	private int memoryType;
	Observable<OtaBleEntity> otaBleCheckStatusObservable;

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.d(TAG, "onCreate");
		Constants.OTA_IS_RUNING = true;
		BleCmdManager.getBleCmdManager().callback.setContext(this);
		instance = this;
		bluetoothGattReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				String action = intent.getAction();
				if (BluetoothState.ACTION_BLE_CONNECT_STATUS.equals(action)) {
					int status = intent.getIntExtra(
							"extra.connect.status", -1);
					LogUtil.i(TAG, "status:" + status);
					switch (status) {
					case 1:
						if (bluetoothManager != null) {
							bluetoothManager.finishTimer();
						}
						break;
					default:
						break;
					}
				} else if ("BluetoothGattUpdate".equals(action)) {
					if (bluetoothManager != null) {
						LogUtil.d(TAG,
								"processStep==="
										+ intent.getIntExtra("step", -1));
						bluetoothManager.processStep(intent);
					}
				} else if (Statics.ACTION_OTA_CHANGE_STATU.equals(action)) {
					boolean isOta = intent.getBooleanExtra(
							Statics.OTA_IS_RUNNING, false);
					Constants.OTA_IS_RUNING = isOta;
				}
			}

		};
		// All three actions share one receiver, so onDestroy needs only one unregisterReceiver
		// call.
		registerAppReceiver(new IntentFilter(
				"BluetoothGattUpdate"));
		registerAppReceiver(new IntentFilter(
				BluetoothState.ACTION_BLE_CONNECT_STATUS));
		registerAppReceiver(new IntentFilter(
				Statics.ACTION_OTA_CHANGE_STATU));

		otaBleCheckStatusObservable = RxBus.get().register(
				JRDCommand.CMDEnum.OTA_CHECK_STATE.name(), OtaBleEntity.class);
		// The handler runs on the io scheduler and reads bluetoothManager when each event arrives,
		// so it uses whichever manager the latest start created.
		otaBleCheckStatusObservable.subscribeOn(Schedulers.io()).subscribe(
				otaBleEntity -> {
					LogUtil.d(TAG, "otaBleEntity -->" + otaBleEntity);
					if (bluetoothManager != null) {
						bluetoothManager.sendBlockFrom(otaBleEntity);
					}
				});
	}

	@Override
	public void onStart(Intent intent, int startId) {
		LogUtil.d(TAG, "onStart");
		BleCmdManager.getBleCmdManager().callback.setContext(this);
		Constants.OTA_IS_RUNING = true;
		if (intent != null) {
			String action = intent.getAction();
			// When an update is requested, set up the device and the image
			// file, then broadcast the first update step.
			if (action != null && action.equals(Constants.download_action)) {
				if (init_bluetoothDevice())
					this.updateDevice();
			}
		}
	}

	public static OtaUpdateService getInstance() {
		return instance;
	}

	private void registerAppReceiver(IntentFilter filter) {
		// From API 33 the receiver is registered as not exported; on older versions senders need
		// the app broadcast permission.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(bluetoothGattReceiver, filter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(bluetoothGattReceiver, filter, Constants.PERMISSION_APP_BROADCAST, null);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtil.d(TAG, "onStartCommand() executed");
		// The base implementation forwards to onStart with the same intent, where the work
		// happens.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		LogUtil.d(TAG, "ondestroy");
		Constants.OTA_IS_RUNING = false;
		try {
			RxBus.get().unregister(JRDCommand.CMDEnum.OTA_CHECK_STATE.name(),
					otaBleCheckStatusObservable);
			unregisterReceiver(bluetoothGattReceiver);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	private boolean init_bluetoothDevice() {
		boolean flag = true;
		this.bluetoothManager = new SuotaManager(this);
		String mac_add = Tracker.getTrackerAddress(this);
		// Seventeen characters match the colon-separated six-byte address form that
		// getRemoteDevice takes.
		if (!TextUtil.isBlank(mac_add) && mac_add.length() == 17) {
			LogUtil.d(TAG, "mac_add=" + mac_add);

			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

			BluetoothDevice device = adapter.getRemoteDevice(mac_add);
			bluetoothManager.setDevice(device);
			String fileName;
			File folder = FotaManager.getInstance().getDownloadFolder();
			File[] files = folder.listFiles();
			boolean haveFile = false;

			// Each .img entry replaces the manager's local file, so with several matches the last
			// one listed wins; a failed open clears flag even if another file loads.
			for (File file : files) {
				LogUtil.d(TAG, "filePath=" + file.getPath());
				if (file.getName().endsWith(".img")) {

					fileName = file.getName();
					try {
						bluetoothManager.setLocalFile(LocalFile
								.getByFileName(fileName));
						haveFile = true;
						LogUtil.d(TAG, "fileName=" + fileName);
					} catch (IOException e) {
						LogUtil.d(TAG, "inivaild file path");
						flag = false;
						e.printStackTrace();
					}
				}
			}
			// With no image the failure goes out as BluetoothGattUpdateResult with download_result
			// false, and the running flag is cleared.
			if (!haveFile) {
				LogUtil.d(TAG, "cannot find the file");
				boolean download_result = false;
				Constants.OTA_IS_RUNING = false;
				Intent intent = new Intent();
				intent.setAction("BluetoothGattUpdateResult");
				intent.putExtra("error", "Cannot find the file");
				intent.putExtra("download_result", download_result);
				sendBroadcast(intent);
				flag = false;
			} else {

				// setFileBlockSize reads the byte array that LocalFile.setType allocates, so the
				// file must already be read here.
				bluetoothManager.getLocalFile().setFileBlockSize(512);
				LogUtil.d(TAG, "setFileBlockSize=");
				memoryType = 3;
				bluetoothManager.setMemoryType(memoryType);
				Statics.setPreviousInput(this, 100,
						String.valueOf(memoryType));
			}
		} else {
			LogUtil.d(TAG, "inivaild mac_add");
			flag = false;
		}
		return flag;
	}

	/**
	 * Broadcasts step 1, which this service's own receiver hands to processStep to begin the
	 * transfer.
	 */
	private void updateDevice() {

		Intent intent = new Intent();
		LogUtil.d(TAG, "updateDevice");
		intent.setAction("BluetoothGattUpdate");
		intent.putExtra("step", 1);
		sendBroadcast(intent);
	}

}
