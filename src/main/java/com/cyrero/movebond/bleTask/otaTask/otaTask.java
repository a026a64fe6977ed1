/*
 * Checks whether newer watch firmware is on the FOTA server and, if so, posts a notification that
 * opens the band settings screen. onCreate keeps the context, registers two broadcast receivers
 * and starts an app version check. onDestroy unregisters both receivers with the same context. run
 * calls update and then check_new_version, which reads the downloaded file version on the main
 * thread, fetches the server version in the background, compares it with the stored watch ROM
 * version and sets the two VersionUtil flags. The notification shown when either flag is set uses
 * id 101, the same id the cancel receiver removes.
 */
package com.cyrero.movebond.bleTask.otaTask;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.support.v7.app.NotificationCompat;

import com.cyrero.movebond.R;
import com.cyrero.movebond.ble.BluetoothState;
import com.cyrero.movebond.ble.Task;
import com.cyrero.movebond.models.moveband.MovebandSettingActivity;
import com.cyrero.movebond.util.AppVersionCheck;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.NetworkUtil;
import com.cyrero.movebond.util.SyncSettingsDataPreference;
import com.cyrero.movebond.util.TextUtil;
import com.cyrero.movebond.util.VersionUtil;
import com.android.fota.jni.FotaManager;

public class otaTask extends Task {

    protected static final String TAG = "otaTask";
    /**
     * Set in onPreExecute and cleared in onPostExecute, so while one check is in flight, further
     * calls to check_new_version start nothing.
     */
    private boolean mChecking = false;
    private String str_LocalVersion;
    private String str_DeviceVersion;
    /**
     * As a field, it keeps the value from an earlier run when the background step finds no
     * network.
     */
    private String fotaServerVersion;

    /**
     * Assigned only in show_notifaction, so the cancel receiver does nothing until a notification
     * has been posted.
     */
    private NotificationManager mNotificationManager;
    private Context mContext;

    @Override
    public void run() {

        update();
        LogUtil.v(TAG, "run Step");
        check_new_version();
    }

    void check_app_version(){
        AppVersionCheck.getInstance(mContext).startCheckVersion(false);
    }

    @Override
    public void onCreate(Context context) {
        super.onCreate(context);

        LogUtil.d(TAG, "onCreate -->");
        mContext = context;
        if (mContext != null) {
            // Both receivers stay registered until onDestroy unregisters them through the same
            // mContext.
            context.registerReceiver(deviceHaveContnected, new IntentFilter(BluetoothState.ACTION_BLE_CONNECT_STATUS));
            context.registerReceiver(cancelNotification, new IntentFilter(BluetoothState.ACTION_CANCEL_NOTIFICAL));
            LogUtil.d(TAG, "check_app_version -->");
            check_app_version();
        }

    }

    @Override
    public void onDestroy() {

        LogUtil.d(TAG, "onDestroy -->");
        if (mContext != null) {
            mContext.unregisterReceiver(deviceHaveContnected);
            mContext.unregisterReceiver(cancelNotification);
        }

        super.onDestroy();
    }

    private BroadcastReceiver deviceHaveContnected = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            LogUtil.d(TAG, "BroadcastReceiver");

            // A missing extra yields -1, which never equals 12, so such broadcasts are ignored.
            int what = intent.getIntExtra("extra.connect.status", -1);
            //Connect_success
            if (what == 12) {

                LogUtil.d(TAG, "check_new_version");
                changed();

            }
        }
    };

    private BroadcastReceiver cancelNotification = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d(TAG, "BroadcastReceiver");
            // same id as the one posted in show_notifaction()
            if (mNotificationManager != null)
                mNotificationManager.cancel(101);
        }
    };


    private void check_new_version() {

        LogUtil.d(TAG, "checkNetworkConnection_one");
        if (mContext == null) {
            LogUtil.d(TAG, "mContext===null");

        } else {

            // The network is tested again in doInBackground before contacting the server.
            if (NetworkUtil.checkNetworkConnection(mContext) && !mChecking) {

                LogUtil.d(TAG, "checkNetworkConnection_two");
                new AsyncTask<Void, Void, Boolean>() {

                    protected void onPreExecute() {

                        // Both flags are reset before every check so that a result left from an
                        // earlier run cannot trigger the notification; only the comparison below
                        // sets them to true.
                        VersionUtil.setRomNeedUpdate(false);
                        VersionUtil.setNeedDownload(false);

                        str_LocalVersion = VersionUtil.getDownloadedFileVersion(mContext);
                        mChecking = true;

                    }

                    protected Boolean doInBackground(Void... paramas) {

                        if (NetworkUtil.checkNetworkConnection(mContext)) {
                            LogUtil.d(TAG, "checkServer_fotaVersion");
                            fotaServerVersion = FotaManager.getInstance().getFotaVersion();
                        }

                        if (TextUtil.isBlank(fotaServerVersion)) {
                            VersionUtil.setRomNeedUpdate(false);
                            VersionUtil.setNeedDownload(false);
                        } else {
                            // Compare version number

                            LogUtil.i(TAG, "FOTA: " + fotaServerVersion + " ASSET: " + str_LocalVersion + " WATCH: " + str_DeviceVersion);

                            int result_asset = -1;
                            int result_server = -1;
                            int result_watch = -1;

                            try {
                                // Dots and the letters V and M are stripped and the rest is parsed
                                // as an integer, e.g. "V1.2.3" becomes 123. A parse failure throws
                                // NumberFormatException, an IllegalArgumentException, and leaves
                                // -1.
                                String temp_asset = str_LocalVersion.replace(".", "").replace("V", "").replace("M", "");
                                result_asset = Integer.valueOf(temp_asset);
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }

                            try {
                                SyncSettingsDataPreference settingsDataPreference = SyncSettingsDataPreference.getInstance(mContext);
                                str_DeviceVersion = settingsDataPreference.getRomVersion();

                                String temp_server = fotaServerVersion.replace(".", "").replace("V", "").replace("M", "");
                                String temp_watch = str_DeviceVersion.replace(".", "").replace("V", "").replace("M", "");

                                result_server = Integer.valueOf(temp_server);
                                result_watch = Integer.valueOf(temp_watch);

                            } catch (IllegalArgumentException e) {
                                VersionUtil.setRomNeedUpdate(false);
                                VersionUtil.setNeedDownload(false);
                                e.printStackTrace();
                            }
                            // decide isNeedDownload
                            if ((result_server == -1) || (result_watch == -1)) {
                                // Without both a server number and a watch number nothing can be
                                // decided, so both flags stay false.
                                VersionUtil.setNeedDownload(false);
                                VersionUtil.setRomNeedUpdate(false);
                            } else {

                                // Example: with watch 120, server 123 and downloaded file 121,
                                // both flags are set. If the downloaded file is already 123, only
                                // the ROM flag is set. An asset value of -1 counts as older than
                                // any valid server version.
                                if ((result_watch < result_server) && (result_asset < result_server)) {
                                    VersionUtil.setNeedDownload(true);
                                }

                                // decide RomNeedupdate
                                if (result_watch < result_server) {
                                    VersionUtil.setRomNeedUpdate(true);
                                }

                            }
                        }

                        // The return value is not used; onPostExecute reads the VersionUtil flags
                        // instead.
                        return true;

                    }

                    protected void onPostExecute(Boolean Update) {

                        LogUtil.i(TAG, "onPostExecute  Show Button");
                        mChecking = false;

                        // This runs on the main thread, where the notification can be posted. It
                        // appears when a download is needed or when only the watch ROM is behind.
                        if (VersionUtil.getNeedDownload() || VersionUtil.getRomNeedUpdate()) {

                            LogUtil.i(TAG, "startDownloadFotaFirmware");
                            show_notifaction();
                        }
                    }

                }.execute();
            }
        }

    }

    private void show_notifaction() {
        LogUtil.i(TAG, "show_notifaction");
        int notifyId = 101;
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(mContext);
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Auto-cancel removes the notification once it is tapped.
        mBuilder.setAutoCancel(true)
                .setContentTitle(mContext.getString(R.string.new_firmware_downloaded))
                .setContentText(mContext.getString(R.string.new_firmware_is_update))
                .setSmallIcon(R.mipmap.ic_launcher)
        ;

        Intent resultIntent = new Intent(mContext, MovebandSettingActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // SINGLE_TOP reuses the settings activity if it is already on top. FLAG_UPDATE_CURRENT
        // keeps one pending intent for request code 0 and replaces its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(pendingIntent);
        mNotificationManager.notify(notifyId, mBuilder.build());
    }
}
