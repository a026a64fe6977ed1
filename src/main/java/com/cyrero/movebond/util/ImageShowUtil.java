package com.cyrero.movebond.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.cyrero.movebond.AndroidApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Avatar pictures kept on the phone, one file per cloud file id (fid) in the "icon" folder under
 * AndroidApplication.getStoreFilePath(). A visitor's avatar uses a fixed key in place of a fid.
 */
public class ImageShowUtil {

    private static final String TAG = "ImageShowUtil";

    private static final String ICON_DIR = "icon";

    /**
     * The local file for fid, whether or not it exists yet. A blank fid (an account without a
     * picture) gives the folder itself, which decodes to no picture: MeFragment reads the path of
     * whatever it gets. Returns null only when the store path is not known yet (before the
     * application has started).
     */
    public static File getIconFileByFid(String fid) {
        String storePath = AndroidApplication.getStoreFilePath();
        if (storePath == null) {
            return null;
        }
        File dir = new File(storePath, ICON_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, TextUtils.isEmpty(fid) ? "" : fid);
    }

    /**
     * Shows the stored avatar for fid in imageView. placeholderId is shown while loading, errorId
     * when there is no stored file for fid.
     */
    public static void loadImageByProfile(Context context, ImageView imageView, String fid, int placeholderId,
                                          int errorId) {
        File file = getIconFileByFid(fid);
        // A null or missing file ends in errorId. Going through Glide every time also cancels an
        // earlier load still pending on the same view.
        // No cross-fade: the target is a rounded image view, which needs the plain bitmap.
        Glide.with(context).load(file).placeholder(placeholderId).error(errorId).dontAnimate().into(imageView);
    }

    /**
     * Copies iconFile to the local file for fid, replacing any earlier copy. Does file I/O, so
     * callers run it off the main thread. The location does not depend on context.
     */
    public static void storeIconInLocal(File iconFile, Context context, String fid) {
        File target = getIconFileByFid(fid);
        if (iconFile == null || !iconFile.exists() || target == null) {
            Log.w(TAG, "storeIconInLocal nothing to store for fid " + fid);
            return;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(iconFile);
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            out.flush();
        } catch (IOException e) {
            Log.w(TAG, "storeIconInLocal failed for fid " + fid, e);
            if (out != null) {
                target.delete();
            }
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
            }
        }
    }
}
