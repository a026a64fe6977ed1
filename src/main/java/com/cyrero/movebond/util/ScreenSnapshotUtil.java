/*
 * Renders a View into a PNG file and returns the file's path. A create method draws the view into
 * a bitmap. getBitmap then copies it onto a new bitmap filled with a background color, shifted
 * down by an offset, with a signature image in the bottom-right corner, and saveMyBitmap writes
 * the result out. Each capture deletes the previous file and picks a new timestamped name, held in
 * mTmpSnapshotName, which saveMyBitmap reads, so it must run after a create method. The singleton
 * keeps the Context from the first getInstance call.
 */
package com.cyrero.movebond.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import com.cyrero.movebond.AndroidApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScreenSnapshotUtil {
	private Context mContext;	
	/**
	 * Name of the latest snapshot file; it is null until the first capture.
	 */
	private String mTmpSnapshotName = null;
	private static final String mSnapshotName = "_snapshot.png";	
	/**
	 * Size of the most recent capture, including the top offset, exposed through the static
	 * getters.
	 */
	private static int mViewWidth = 0;
	private static int mViewHeight = 0;
	private static ScreenSnapshotUtil mScreenSnapshotUtil = null;
	
	private ScreenSnapshotUtil(Context context) {
		this.mContext = context;
	}

	public static ScreenSnapshotUtil getInstance(Context context) {
		// Not synchronized; calls after the first ignore their context argument.
		if (mScreenSnapshotUtil == null) {
			mScreenSnapshotUtil = new ScreenSnapshotUtil(context);
		}
		return mScreenSnapshotUtil;
	}
	
	public static int getViewHeight() {
		return mViewHeight;
	}
	
	public static int getViewWidth() {
		return mViewWidth;
	}
	
	/**
	 * @Title: createBitmap 
	 * @Description: link with {@link #createBitmapAchievementShare}
	 * @param view view to capture
	 * @param offset top margin in dip
	 * @return full path of screenshot
	 */
	public String createBitmap(View view, int signView, int bg, int offset/* dip */) {
		String snapshotFilePath = null;

		int offsetW = 0;// unit: pixel
		int offsetH = (int) AndroidApplication.getDip(offset);
		
		// Deletes the previous snapshot of that name from the context's private files directory,
		// then builds a new name from the current milliseconds followed by "_snapshot.png".
		if (mTmpSnapshotName != null) {
			File tmpSnapshot = mContext.getFileStreamPath(mTmpSnapshotName);
			if (tmpSnapshot.exists()) {
				tmpSnapshot.delete();
			}
		}
		mTmpSnapshotName = System.currentTimeMillis() + mSnapshotName;

		mViewWidth = view.getWidth() + offsetW;
		// For example, a 720x1280 view with offsetH 40 gives a 720x1320 bitmap. The view fills
		// rows 0 to 1279, and the last 40 rows stay transparent.
		mViewHeight = view.getHeight() + offsetH;
		Bitmap bmp = Bitmap.createBitmap(mViewWidth, mViewHeight, Bitmap.Config.ARGB_8888);
		if (bmp == null) {
			return null;
		}

		Canvas c = new Canvas(bmp);
		view.draw(c);
		
		// signView is a drawable resource id and bg a color resource id. A signature that cannot
		// be decoded is null, and getBitmap then skips it.
		Bitmap signature = BitmapFactory.decodeResource(mContext.getResources(), signView);
		int colorId = mContext.getResources().getColor(bg);
		Bitmap img = getBitmap(bmp, offsetW, offsetH, signature, colorId);
		
		snapshotFilePath = saveMyBitmap(img);
		return snapshotFilePath;
	}
	
	/**
	* @Title: createBitmapAchievementShare 
	* @Description: create achievement share view
	* @param view:achievement bg
	* @return full path of screenshot
	*/
	public String createBitmapAchievementShare(View view, int signView, int bg) {
		String snapshotFilePath = null;

		// Same steps as createBitmap with both offsets zero, so the image has exactly the view's
		// size and no background band.
		int offsetW = 0;// unit: pixel
		int offsetH = 0;
		
		if (mTmpSnapshotName != null) {
			File tmpSnapshot = mContext.getFileStreamPath(mTmpSnapshotName);
			if (tmpSnapshot.exists()) {
				tmpSnapshot.delete();
			}
		}
		mTmpSnapshotName = System.currentTimeMillis() + mSnapshotName;

		mViewWidth = view.getWidth() + offsetW;
		mViewHeight = view.getHeight() + offsetH;
		Bitmap bmp = Bitmap.createBitmap(mViewWidth, mViewHeight, Bitmap.Config.ARGB_8888);
		if (bmp == null) {
			return null;
		}

		Canvas c = new Canvas(bmp);
		view.draw(c);
		
		Bitmap signature = BitmapFactory.decodeResource(mContext.getResources(), signView);
		int colorId = mContext.getResources().getColor(bg);
		Bitmap img = getBitmap(bmp, offsetW, offsetH, signature, colorId);
		
		snapshotFilePath = saveMyBitmap(img);
		return snapshotFilePath;
	}
	
	/**
	 * @Title: getBitmap 
	 * @Description: format bitmap
	 * @param src total bitmap
	 * @param offsetW left margin
	 * @param offsetH top margin
	 * @return bitmap
	 */
	private Bitmap getBitmap(Bitmap src, int offsetW, int offsetH,
			Bitmap signature, int bgColor) {
		int w = src.getWidth();
        int h = src.getHeight();
        int newWidth = w;
        int newHeight = h;

        // A zero size returns null, which saveMyBitmap turns into a null path.
        if (newWidth <= 0 || newHeight <= 0) {
        	return null;
        }
        
        Bitmap newb = Bitmap.createBitmap(newWidth, newHeight,
                Bitmap.Config.ARGB_8888);
        if (newb == null) {
			return null;
		}
        
        Canvas cv = new Canvas(newb);
        
        // draw background	
        cv.drawColor(bgColor);
        Rect dst = new Rect();       
        dst.set(0, 0, newWidth, newHeight);
        
        // draw total bitmap
        cv.drawBitmap(src, offsetW, offsetH, null);
        // draw the signature in the bottom right corner
        if (signature != null) {
            // Positioned so the signature's right and bottom edges meet the image's edges; a
            // signature larger than the image gets negative coordinates and is clipped.
            cv.drawBitmap(signature, newWidth - signature.getWidth(), newHeight - signature.getHeight(), null);
        }

        cv.save(Canvas.ALL_SAVE_FLAG);
        cv.restore();
 
        return newb;
	}
	
	/**
	 * @Title: saveMyBitmap 
	 * @Description:save screenShot to disk
	 * @param mBitmap bitmap of screenshot
	 * @return path of bitmap in disk
	 */
	public String saveMyBitmap(Bitmap mBitmap) {
        FileOutputStream fos = null;
        String snapshotPath = null;
        
        if (mBitmap == null) {
        	return null;
		}
        
        try {
            // The returned path joins the store path and the name directly, so it names the
            // written file only when the store path ends with a separator.
            snapshotPath = AndroidApplication.getStoreFilePath();
            File tmpSnapshot = new File(snapshotPath, mTmpSnapshotName);
            if (tmpSnapshot.exists()) {
            	tmpSnapshot.delete();
            }
 
            fos = new FileOutputStream(tmpSnapshot);
 
            // PNG is lossless, so the quality value of 100 has no effect.
            mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);         
        } catch (FileNotFoundException e) {
            // Only a failure to open the file returns null. The finally block still runs, flushing
            // and closing the stream if it was opened and ignoring errors from closing.
            return null;
        } finally {
            try {
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
            } catch (IOException e) {
            }
        }
 
        return (snapshotPath + mTmpSnapshotName);
    }
}
