/*
 * Loads the picture named by the intent's data Uri at a size no larger than the screen, shows it
 * in a CropImageView, and on Save cuts the frame's square out of that loaded bitmap. The crop is
 * optionally scaled to outputX by outputY, then written to the "output" Uri and/or put in the
 * result extras; both happen when both are asked for. Crop coordinates refer to the downsampled
 * bitmap, not the file, so the result never holds more pixels than that copy.
 */
package com.cyrero.movebond.models.me.crop_view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.cyrero.movebond.R;
import com.cyrero.movebond.common.BaseActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Square crop of the picture in the intent's data Uri, started the way the system crop is: the
 * extras "outputX"/"outputY" give the result size, "output" a Uri to write the result to, and
 * "return-data" true puts the result bitmap in the result Intent's "data" extra instead.
 * Save returns RESULT_OK, Cancel and Back return RESULT_CANCELED.
 */
public class CropActivity4 extends BaseActivity {

    private static final String TAG = "CropActivity4";

    private CropImageView mCropView;
    private Bitmap mBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        mCropView = (CropImageView) findViewById(R.id.crop_image);

        // A missing Uri or an unreadable picture ends the screen at once; the return keeps
        // setImageBitmap from getting null.
        mBitmap = loadBitmap(getIntent().getData());
        if (mBitmap == null) {
            Log.w(TAG, "cannot read " + getIntent().getData());
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        mCropView.setImageBitmap(mBitmap);
    }

    /**
     * Decodes the picture at no more than the screen's longer side, halving the size until it
     * fits.
     */
    private Bitmap loadBitmap(Uri uri) {
        if (uri == null) {
            return null;
        }
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Both sides are held to the longer screen side, so the limit is the same whichever way
        // the screen is turned.
        int maxSide = Math.max(dm.widthPixels, dm.heightPixels);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only reads the size into outWidth/outHeight and returns no bitmap.
        options.inJustDecodeBounds = true;
        decode(uri, options);
        // The sizes stay at or below zero when the first pass could not read the picture,
        // including when decode caught an IOException.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // Integer division: a 4000x3000 picture with maxSide 1920 gives 4000 > 1920 at 1, 2000 >
        // 1920 at 2, and fits at 4, so it decodes as 1000x750.
        while (options.outWidth / sample > maxSide || options.outHeight / sample > maxSide) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        // decode opens a new stream on each call because the first pass consumed the old one.
        return decode(uri, options);
    }

    private Bitmap decode(Uri uri, BitmapFactory.Options options) {
        InputStream is = null;
        try {
            is = getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(is, null, options);
        } catch (IOException e) {
            Log.w(TAG, "decode " + uri, e);
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public void onSave(View view) {
        Intent intent = getIntent();
        Rect r = mCropView.getCropRect();
        // getCropRect keeps the square inside mBitmap, so createBitmap gets bounds it accepts.
        Bitmap cropped = Bitmap.createBitmap(mBitmap, r.left, r.top, r.width(), r.height());
        int outputX = intent.getIntExtra("outputX", 0);
        int outputY = intent.getIntExtra("outputY", 0);
        // The crop is scaled only when both extras are positive; otherwise it keeps its own size.
        // Unequal values give a non-square result.
        if (outputX > 0 && outputY > 0) {
            cropped = Bitmap.createScaledBitmap(cropped, outputX, outputY, true);
        }

        Intent result = new Intent();
        Uri output = intent.getParcelableExtra("output");
        if (output != null) {
            OutputStream os = null;
            try {
                os = getContentResolver().openOutputStream(output);
                // PNG is lossless, so the quality argument has no effect.
                cropped.compress(Bitmap.CompressFormat.PNG, 100, os);
            } catch (IOException e) {
                Log.w(TAG, "save " + output, e);
                // A failed write cancels the whole result, even when return-data also asked for
                // the bitmap.
                setResult(RESULT_CANCELED);
                finish();
                return;
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        if (intent.getBooleanExtra("return-data", false)) {
            result.putExtra("data", cropped);
        }
        // With neither "output" nor "return-data" the result Intent carries no extras.
        setResult(RESULT_OK, result);
        finish();
    }

    public void onCancel(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }
}
