package com.cyrero.movebond.cloud;

import android.content.Context;

import java.io.File;

/**
 * Where the user's avatar picture is kept locally: a file of fixed name in the app's files dir.
 * ProfileActivity.getUserPicRestoreEmptyFile writes the cropped picture there, and the upload and
 * the local icon copy read it back through getUserPicRestoreFile.
 */
public class CloudLoginState {

    private static final String AVATAR_PIC_FILE_NAME = "_avatar_restore.png";

    public static String getAvatarPicFileName() {
        return AVATAR_PIC_FILE_NAME;
    }

    /**
     * The file may not exist yet.
     */
    public static File getUserPicRestoreFile(Context context) {
        return new File(context.getFilesDir(), getAvatarPicFileName());
    }
}
