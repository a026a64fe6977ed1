package com.cyrero.movebond.bleTask.camera.app;

import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the on-screen controls of RemoteCamera. A manager builds its view in getView() the
 * first time it is shown, adds it to its layer of the camera screen, keeps it turned with the
 * device (RotateImageView children are turned upright) and takes it away again on release().
 */
public abstract class ViewManager implements RemoteCamera.OnOrientationListener {

    /**
     * Layer of the camera screen the views go into (see RemoteCamera.getViewLayer).
     */
    private static final int VIEW_LAYER_NORMAL = 0;

    private final RemoteCamera mContext;
    private final int mViewLayer;
    private View mView;
    private boolean mShowing;
    private boolean mEnabled = true;
    private int mOrientation;

    public ViewManager(RemoteCamera context) {
        mContext = context;
        mViewLayer = VIEW_LAYER_NORMAL;
        mContext.addViewManager(this);
        mContext.addOnOrientationListener(this);
        mOrientation = mContext.getOrientationCompensation();
    }

    protected final RemoteCamera getContext() {
        return mContext;
    }

    /**
     * Builds this manager's view, usually with inflate(int). Called by the first show().
     */
    protected abstract View getView();

    /**
     * Inflates a layout for this manager's layer of the camera screen, without adding it.
     */
    protected final View inflate(int layoutId) {
        return mContext.inflate(layoutId, mViewLayer);
    }

    /**
     * Builds and adds the view if needed and makes it visible; a view already shown is refreshed.
     */
    public void show() {
        if (mView == null) {
            mView = getView();
            mContext.addView(mView, mViewLayer);
            setOrientation(mView, mOrientation, false);
        }
        if (mView != null && !mShowing) {
            mShowing = true;
            setEnabled(mEnabled);
            refresh();
            mView.setVisibility(View.VISIBLE);
        } else if (mShowing) {
            refresh();
        }
    }

    private void hide() {
        if (mView != null && mShowing) {
            mShowing = false;
            mView.setVisibility(View.GONE);
        }
    }

    /**
     * Brings the shown view up to date through onRefresh().
     */
    protected final void refresh() {
        if (mView != null && mShowing) {
            onRefresh();
        }
    }

    /**
     * Hides and removes the view and stops listening to the camera screen. After onRelease() the
     * manager can be shown again, which builds a new view.
     */
    public final void release() {
        hide();
        if (mView != null) {
            mContext.removeView(mView, mViewLayer);
        }
        onRelease();
        mView = null;
        mContext.removeViewManager(this);
        mContext.removeOnOrientationListener(this);
    }

    /**
     * Updates the view's content; called while the view is shown.
     */
    public void onRefresh() {
    }

    /**
     * Called by release() while the view is still set, to let go of listeners and resources.
     */
    protected void onRelease() {
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
        if (mView != null) {
            mView.setEnabled(enabled);
        }
    }

    @Override
    public void onOrientationChanged(int orientation) {
        if (mOrientation != orientation) {
            mOrientation = orientation;
            setOrientation(mView, mOrientation, true);
        }
    }

    /**
     * Turns every RotateImageView in view's tree to orientation degrees.
     */
    private static void setOrientation(View view, int orientation, boolean animation) {
        if (view == null) {
            return;
        }
        if (view instanceof RotateImageView) {
            ((RotateImageView) view).setOrientation(orientation, animation);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0, count = group.getChildCount(); i < count; i++) {
                setOrientation(group.getChildAt(i), orientation, animation);
            }
        }
    }
}
