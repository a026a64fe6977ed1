/*
 * Inflates the on-screen picker layout and routes taps on its camera picker to a PickerListener
 * supplied through setListener. setEnabled and onRelease keep the picker's enabled state and click
 * listener in step with the manager.
 */
package com.cyrero.movebond.bleTask.camera.app;

import android.view.View;

import com.cyrero.movebond.R;

public class PickerManager extends ViewManager implements View.OnClickListener {

    public static final int BUTTON_FLASH   = 0;
    public static final int BUTTON_SETTING = 1;
    public static final int BUTTON_CAMERA  = 2;
    private RotateImageView mCameraPicker;
    private PickerListener mListener;

    public PickerManager(RemoteCamera context) {
        super(context);
        show();
    }

    @Override
    protected View getView() {
        // Keeps the picker reference so the refresh, enable and release methods can reach it after
        // inflation.
        View root = inflate(R.layout.onscreen_pickers);
        mCameraPicker = (RotateImageView) root.findViewById(R.id.onscreen_camera_picker);
        applyListeners();
        return root;
    }

    private void applyListeners() {
        // findViewById yields null if the layout has no such id, so every use of the picker is
        // guarded.
        if (mCameraPicker != null) {
            mCameraPicker.setOnClickListener(this);
        }
    }

    private void clearListeners() {
        if (mCameraPicker != null) {
            mCameraPicker.setOnClickListener(null);
        }
    }

    public void setListener(PickerListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Only the camera picker id is handled; clicks from any other view fall through and do
        // nothing.
        switch (v.getId()) {
            case R.id.onscreen_camera_picker: {
                // setListener must have been called first, since the listener is invoked without a
                // null check; its boolean result is discarded.
                mListener.onCameraPicked();
                break;
            }
        }
    }

    @Override
    public void onRefresh() {
        if (mCameraPicker != null) {
            // Resets the picker image to its drawable on each refresh.
            mCameraPicker.setImageResource(R.drawable.bg_onscreen_camera_picker);
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // Detaching the click listener stops the released picker from calling back into this
        // manager.
        clearListeners();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (mCameraPicker != null) {
            mCameraPicker.setEnabled(enabled);
            // Clickable is switched along with enabled, so a disabled picker neither looks active
            // nor accepts taps.
            mCameraPicker.setClickable(enabled);
        }
    }

    public interface PickerListener {
        public boolean onCameraPicked();
    }
}
