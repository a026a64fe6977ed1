package com.cyrero.movebond.common;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.cyrero.movebond.AndroidApplication;
import com.cyrero.movebond.util.LogUtil;

/**
 * Releases image memory when the UI is gone or the system is short of memory. Images are
 * loaded through Glide, so the bitmaps live in Glide's memory cache and bitmap pool; clearing
 * them recycles those bitmaps. Glide requires these calls on the main thread.
 */
public class Destroy {
    private static final String TAG = Destroy.class.getSimpleName();

    /**
     * Called by AppManager once the last activity has been removed from its stack.
     */
    public static void onActivityDestroy(Context context) {
        LogUtil.i(TAG, "onActivityDestroy");
        Glide.get(context).clearMemory();
    }

    /**
     * Called on low memory and on memory trim, where no context is passed in.
     */
    public static void recycleBitmaps() {
        LogUtil.i(TAG, "recycleBitmaps");
        Glide.get(AndroidApplication.getContext()).clearMemory();
    }
}
