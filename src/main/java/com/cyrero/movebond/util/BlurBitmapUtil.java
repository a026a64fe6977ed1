package com.cyrero.movebond.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

/**
 * Gaussian blur of a bitmap with RenderScript, used for the blurred picture behind the profile
 * header.
 */
public class BlurBitmapUtil {

    /**
     * The picture is shrunk to this fraction before blurring. It is only a background, so the
     * smaller copy blurs faster and the scaling up on screen softens it further.
     */
    private static final float BITMAP_SCALE = 0.4f;

    /**
     * Returns a new, blurred and scaled-down copy of image; image itself is left as it is. Returns
     * null when RenderScript did not blur: where its calls run without a driver behind them (as
     * on a JVM host such as Robolectric) they do nothing and leave the output empty, and an empty
     * bitmap is no blur of any picture with a visible pixel.
     *
     * @param blurRadius blur radius in pixels of the scaled copy, from above 0 up to 25 (the
     *                   limit of ScriptIntrinsicBlur).
     */
    public static Bitmap blurBitmap(Context context, Bitmap image, float blurRadius) {
        int width = Math.max(1, Math.round(image.getWidth() * BITMAP_SCALE));
        int height = Math.max(1, Math.round(image.getHeight() * BITMAP_SCALE));

        Bitmap inputBitmap = Bitmap.createScaledBitmap(image, width, height, false);
        // The intrinsic works on 8888 pixels, so the input is converted when decoded otherwise.
        if (inputBitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            inputBitmap = inputBitmap.copy(Bitmap.Config.ARGB_8888, false);
        }
        Bitmap outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        RenderScript rs = RenderScript.create(context);
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation tmpIn = Allocation.createFromBitmap(rs, inputBitmap);
        Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);
        blurScript.setRadius(blurRadius);
        blurScript.setInput(tmpIn);
        blurScript.forEach(tmpOut);
        tmpOut.copyTo(outputBitmap);

        tmpIn.destroy();
        tmpOut.destroy();
        blurScript.destroy();
        rs.destroy();
        if (outputBitmap.sameAs(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888))) {
            return null;
        }
        return outputBitmap;
    }
}
