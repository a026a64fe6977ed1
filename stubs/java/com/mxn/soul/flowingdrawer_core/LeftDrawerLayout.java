// Stand-in for com.mxn.soul.flowingdrawer_core.LeftDrawerLayout (FlowingDrawer library), which
// cannot be fetched. Only what the app calls (isShownMenu, closeDrawer, from
// view/widget/ZBCoordinatorLayout): a plain drawer without the flowing edge. The first child is
// the content, filling the layout; the second child is the menu, as wide as its layout_width asks
// (at most the layout's width), kept off-screen to the left. A drag from the left edge pulls the
// menu in, dragging it back or closeDrawer slides it out; built on the support ViewDragHelper.
package com.mxn.soul.flowingdrawer_core;

import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class LeftDrawerLayout extends ViewGroup {

    private final ViewDragHelper dragHelper;
    /**
     * How far the menu is in: 0 fully out, 1 fully in.
     */
    private float menuOffset;

    public LeftDrawerLayout(Context context) {
        this(context, null);
    }

    public LeftDrawerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LeftDrawerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dragHelper = ViewDragHelper.create(this, 1.0f, new DragCallback());
        dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
    }

    /**
     * True while any part of the menu is on screen, including while it slides.
     */
    public boolean isShownMenu() {
        return menuOffset > 0;
    }

    /**
     * Slides the menu out. Before the first layout it is simply put out of sight.
     */
    public void closeDrawer() {
        View menu = getMenu();
        if (menu == null) {
            return;
        }
        if (menu.getWidth() == 0) {
            menuOffset = 0;
            requestLayout();
            return;
        }
        if (dragHelper.smoothSlideViewTo(menu, -menu.getWidth(), menu.getTop())) {
            postInvalidateOnAnimation();
        }
    }

    private View getContent() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private View getMenu() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        View content = getContent();
        if (content != null) {
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
        }
        View menu = getMenu();
        if (menu != null) {
            int lpWidth = menu.getLayoutParams().width;
            int menuWidthSpec;
            if (lpWidth >= 0) {
                menuWidthSpec = MeasureSpec.makeMeasureSpec(Math.min(lpWidth, width), MeasureSpec.EXACTLY);
            } else if (lpWidth == LayoutParams.MATCH_PARENT) {
                menuWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            } else {
                menuWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
            }
            menu.measure(menuWidthSpec, heightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View content = getContent();
        if (content != null) {
            content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
        }
        View menu = getMenu();
        if (menu != null) {
            int menuWidth = menu.getMeasuredWidth();
            int left = -menuWidth + (int) (menuWidth * menuOffset);
            menu.layout(left, 0, left + menuWidth, menu.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == getMenu();
        }

        @Override
        public void onEdgeDragStarted(int edgeFlags, int pointerId) {
            View menu = getMenu();
            if (menu != null) {
                dragHelper.captureChildView(menu, pointerId);
            }
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return child == getMenu() ? child.getWidth() : 0;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return Math.max(-child.getWidth(), Math.min(left, 0));
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return child.getTop();
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            int width = changedView.getWidth();
            menuOffset = width == 0 ? 0 : (float) (left + width) / width;
            invalidate();
        }

        /**
         * A fling settles the menu the way it was thrown; a slow release settles it on the side
         * where more than half of it lies.
         */
        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int width = releasedChild.getWidth();
            boolean open = xvel > 0 || (xvel == 0 && menuOffset > 0.5f);
            dragHelper.settleCapturedViewAt(open ? 0 : -width, releasedChild.getTop());
            invalidate();
        }
    }
}
