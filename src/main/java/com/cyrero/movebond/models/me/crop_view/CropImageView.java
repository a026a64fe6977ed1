package com.cyrero.movebond.models.me.crop_view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Shows a picture fitted into the view with a square crop frame over it, for CropActivity4. One
 * finger moves the frame, two fingers pinch it larger or smaller; the frame always stays inside
 * the picture. getCropRect gives the frame in the bitmap's own pixels.
 */
public class CropImageView extends View {

    private Bitmap mBitmap;
    /** Bitmap pixels to view pixels. */
    private final Matrix mMatrix = new Matrix();
    /** The fitted picture, in view pixels. */
    private final RectF mImageRect = new RectF();
    /** The crop frame, in view pixels. */
    private final RectF mFrame = new RectF();
    private final Paint mDimPaint = new Paint();
    private final Paint mFramePaint = new Paint();
    private final ScaleGestureDetector mScaleDetector;
    private float mLastX, mLastY;
    private float mMinSide;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDimPaint.setColor(0x99000000);
        mFramePaint.setColor(Color.WHITE);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        mMinSide = 48 * getResources().getDisplayMetrics().density;
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float maxSide = Math.min(mImageRect.width(), mImageRect.height());
                float side = mFrame.width() * detector.getScaleFactor();
                side = Math.max(Math.min(side, maxSide), Math.min(mMinSide, maxSide));
                float cx = mFrame.centerX();
                float cy = mFrame.centerY();
                mFrame.set(cx - side / 2, cy - side / 2, cx + side / 2, cy + side / 2);
                moveFrame(0, 0);
                invalidate();
                return true;
            }
        });
    }

    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        fitImage();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /**
     * Centres the picture at the largest scale that fits, and starts with a centred frame of 80%
     * of the picture's shorter side.
     */
    private void fitImage() {
        if (mBitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float scale = Math.min((float) getWidth() / mBitmap.getWidth(), (float) getHeight() / mBitmap.getHeight());
        float dx = (getWidth() - mBitmap.getWidth() * scale) / 2;
        float dy = (getHeight() - mBitmap.getHeight() * scale) / 2;
        mMatrix.setScale(scale, scale);
        mMatrix.postTranslate(dx, dy);
        mImageRect.set(dx, dy, dx + mBitmap.getWidth() * scale, dy + mBitmap.getHeight() * scale);
        float side = Math.min(mImageRect.width(), mImageRect.height()) * 0.8f;
        mFrame.set(mImageRect.centerX() - side / 2, mImageRect.centerY() - side / 2,
                mImageRect.centerX() + side / 2, mImageRect.centerY() + side / 2);
    }

    /**
     * Shifts the frame, then pushes it back inside the picture.
     */
    private void moveFrame(float dx, float dy) {
        mFrame.offset(dx, dy);
        if (mFrame.left < mImageRect.left) {
            mFrame.offset(mImageRect.left - mFrame.left, 0);
        }
        if (mFrame.right > mImageRect.right) {
            mFrame.offset(mImageRect.right - mFrame.right, 0);
        }
        if (mFrame.top < mImageRect.top) {
            mFrame.offset(0, mImageRect.top - mFrame.top);
        }
        if (mFrame.bottom > mImageRect.bottom) {
            mFrame.offset(0, mImageRect.bottom - mFrame.bottom);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null) {
            return;
        }
        canvas.drawBitmap(mBitmap, mMatrix, null);
        // Darkens everything outside the frame.
        canvas.drawRect(0, 0, getWidth(), mFrame.top, mDimPaint);
        canvas.drawRect(0, mFrame.bottom, getWidth(), getHeight(), mDimPaint);
        canvas.drawRect(0, mFrame.top, mFrame.left, mFrame.bottom, mDimPaint);
        canvas.drawRect(mFrame.right, mFrame.top, getWidth(), mFrame.bottom, mDimPaint);
        canvas.drawRect(mFrame, mFramePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null) {
            return false;
        }
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left on the screen carries on the move from where it is.
                int index = event.getActionIndex() == 0 ? 1 : 0;
                mLastX = event.getX(index);
                mLastY = event.getY(index);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1 && !mScaleDetector.isInProgress()) {
                    moveFrame(event.getX() - mLastX, event.getY() - mLastY);
                    mLastX = event.getX();
                    mLastY = event.getY();
                    invalidate();
                }
                break;
        }
        return true;
    }

    /**
     * The frame in bitmap pixels, square and inside the bitmap.
     */
    public Rect getCropRect() {
        Matrix inverse = new Matrix();
        mMatrix.invert(inverse);
        RectF r = new RectF();
        inverse.mapRect(r, mFrame);
        int side = Math.min(Math.round(r.width()), Math.min(mBitmap.getWidth(), mBitmap.getHeight()));
        int left = Math.max(0, Math.min(Math.round(r.left), mBitmap.getWidth() - side));
        int top = Math.max(0, Math.min(Math.round(r.top), mBitmap.getHeight() - side));
        return new Rect(left, top, left + side, top + side);
    }
}
