package com.cyrero.movebond.fota.misc;

public class FotaConstants {

    /**
     * Folder, relative to external storage, that holds the downloaded update package. FotaManager,
     * LocalFile and FotaUtil all resolve it against Environment.getExternalStorageDirectory().
     */
    public static final String UPDATE_FILE_DIR_OTA = "movebond/ota";

    /**
     * Id of the download notification; FotaUtil.cancelNotification removes the notification with
     * this id.
     */
    public static final int NOTIFICATION_ID_DOWNLOAD = 0x0F07A;
}
