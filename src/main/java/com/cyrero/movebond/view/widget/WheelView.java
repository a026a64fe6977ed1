package com.cyrero.movebond.view.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.cyrero.movebond.view.adapters.WheelViewAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * A vertical wheel of the item views a WheelViewAdapter gives, with the current item in the
 * middle row. The wheel is dragged or flung to another item and always comes to rest with an item
 * centred; it stops at the first and last items, and the rows past them show the adapter's empty
 * item.
 * <p>
 * OnWheelChangedListener hears every change of the current item, OnWheelScrollListener the start
 * and the end of each move by the user, and OnWheelClickedListener a tap on an item, with that
 * item's index.
 */
public class WheelView extends View {

    private static final int DEFAULT_VISIBLE_ITEMS = 5;

    /**
     * Duration of the move that centres the nearest item after a drag or a fling.
     */
    private static final int JUSTIFY_DURATION = 400;

    private static final int DEFAULT_LINE_COLOR = 0xFFDDDDDD;

    private WheelViewAdapter mViewAdapter;
    private int mCurrentItem = 0;
    private int mVisibleItems = DEFAULT_VISIBLE_ITEMS;
    private int mItemHeight = 0;

    /**
     * How far the items are moved from the rest position of the current item, between half an
     * item up and half an item down. Positive moves them down.
     */
    private int mScrollingOffset;
    private boolean mIsScrollingPerformed;

    /**
     * Holds the views of the items around the current one. It is never attached: the wheel
     * measures, lays out and draws it itself.
     */
    private final LinearLayout mItemsLayout;
    private int mFirstItem;
    private boolean mItemsDirty = true;

    private final GestureDetector mGestureDetector;
    private final Scroller mScroller;
    private int mLastScrollY;

    private final Paint mLinePaint;
    private final int mLineHeight;

    private final List<OnWheelChangedListener> mChangingListeners = new LinkedList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> mScrollingListeners = new LinkedList<OnWheelScrollListener>();
    private final List<OnWheelClickedListener> mClickingListeners = new LinkedList<OnWheelClickedListener>();

    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            onDataChanged();
        }

        @Override
        public void onInvalidated() {
            onDataChanged();
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mItemsLayout = new LinearLayout(context);
        mItemsLayout.setOrientation(LinearLayout.VERTICAL);
        mScroller = new Scroller(context);
        mGestureDetector = new GestureDetector(context, mGestureListener);
        mGestureDetector.setIsLongpressEnabled(false);
        mLinePaint = new Paint();
        mLinePaint.setColor(DEFAULT_LINE_COLOR);
        mLineHeight = Math.max(1, (int) getResources().getDisplayMetrics().density);
    }

    public WheelViewAdapter getViewAdapter() {
        return mViewAdapter;
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        if (mViewAdapter != null) {
            mViewAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mViewAdapter = viewAdapter;
        if (mViewAdapter != null) {
            mViewAdapter.registerDataSetObserver(mDataObserver);
        }
        onDataChanged();
    }

    public int getVisibleItems() {
        return mVisibleItems;
    }

    /**
     * Sets how many items the wheel shows; an odd count keeps the current item in the middle.
     */
    public void setVisibleItems(int count) {
        mVisibleItems = count;
        mItemsDirty = true;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    /**
     * Makes index the current item, clamped to the adapter's items, and tells the changing
     * listeners when it differs from the old one.
     */
    public void setCurrentItem(int index) {
        int itemsCount = getItemsCount();
        if (itemsCount == 0) {
            return;
        }
        index = Math.max(0, Math.min(index, itemsCount - 1));
        if (index == mCurrentItem) {
            return;
        }
        int old = mCurrentItem;
        mCurrentItem = index;
        mItemsDirty = true;
        notifyChangingListeners(old, mCurrentItem);
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.remove(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        mScrollingListeners.add(listener);
    }

    public void removeScrollingListener(OnWheelScrollListener listener) {
        mScrollingListeners.remove(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        mClickingListeners.add(listener);
    }

    public void removeClickingListener(OnWheelClickedListener listener) {
        mClickingListeners.remove(listener);
    }

    private void notifyChangingListeners(int oldValue, int newValue) {
        for (OnWheelChangedListener listener : mChangingListeners) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    private void notifyScrollingListenersAboutStart() {
        for (OnWheelScrollListener listener : mScrollingListeners) {
            listener.onScrollingStarted(this);
        }
    }

    private void notifyScrollingListenersAboutEnd() {
        for (OnWheelScrollListener listener : mScrollingListeners) {
            listener.onScrollingFinished(this);
        }
    }

    private void notifyClickListenersAboutClick(int item) {
        for (OnWheelClickedListener listener : mClickingListeners) {
            listener.onItemClicked(this, item);
        }
    }

    private int getItemsCount() {
        return mViewAdapter == null ? 0 : mViewAdapter.getItemsCount();
    }

    private void onDataChanged() {
        int itemsCount = getItemsCount();
        if (mCurrentItem >= itemsCount) {
            int old = mCurrentItem;
            mCurrentItem = Math.max(0, itemsCount - 1);
            if (old != mCurrentItem) {
                notifyChangingListeners(old, mCurrentItem);
            }
        }
        mItemHeight = 0;
        mScrollingOffset = 0;
        mItemsDirty = true;
        requestLayout();
        invalidate();
    }

    /**
     * Refills the item layout with the visible items and one more at each end, which shows while
     * the wheel is between items.
     */
    private void rebuildItems() {
        mItemsLayout.removeAllViews();
        if (mViewAdapter == null) {
            return;
        }
        int itemsCount = mViewAdapter.getItemsCount();
        int half = mVisibleItems / 2;
        mFirstItem = mCurrentItem - half - 1;
        int lastItem = mCurrentItem + (mVisibleItems - half);
        for (int index = mFirstItem; index <= lastItem; index++) {
            View view;
            if (index >= 0 && index < itemsCount) {
                view = mViewAdapter.getItem(index, null, mItemsLayout);
            } else {
                view = mViewAdapter.getEmptyItem(null, mItemsLayout);
            }
            if (view != null) {
                mItemsLayout.addView(view);
            } else if (index < mCurrentItem) {
                mFirstItem++;
            }
        }
        mItemsDirty = false;
    }

    /**
     * Measures the item layout; with an exact width it is given that width less padding.
     */
    private int measureItemsLayout(int widthSize, int widthMode) {
        mItemsLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        int padding = getPaddingLeft() + getPaddingRight();
        int width;
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else {
            mItemsLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            width = Math.max(mItemsLayout.getMeasuredWidth() + padding, getSuggestedMinimumWidth());
            if (widthMode == MeasureSpec.AT_MOST) {
                width = Math.min(width, widthSize);
            }
        }
        mItemsLayout.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - padding), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return width;
    }

    private int getItemHeight() {
        if (mItemHeight != 0) {
            return mItemHeight;
        }
        if (mItemsLayout.getChildCount() > 0) {
            mItemHeight = mItemsLayout.getChildAt(0).getMeasuredHeight();
        }
        if (mItemHeight == 0 && mVisibleItems > 0) {
            mItemHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / mVisibleItems;
        }
        return mItemHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        rebuildItems();
        int width = measureItemsLayout(widthSize, widthMode);

        int height;
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            height = Math.max(getItemHeight() * mVisibleItems + getPaddingTop() + getPaddingBottom(),
                    getSuggestedMinimumHeight());
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, heightSize);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        layoutItems();
    }

    private void layoutItems() {
        int width = Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight());
        mItemsLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mItemsLayout.layout(0, 0, width, mItemsLayout.getMeasuredHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getItemsCount() == 0) {
            return;
        }
        if (mItemsDirty) {
            rebuildItems();
            layoutItems();
        }
        int itemHeight = getItemHeight();
        if (itemHeight <= 0) {
            return;
        }
        int contentTop = getPaddingTop();
        int contentHeight = getHeight() - contentTop - getPaddingBottom();
        int center = contentTop + contentHeight / 2;

        canvas.save();
        canvas.clipRect(getPaddingLeft(), contentTop, getWidth() - getPaddingRight(),
                contentTop + contentHeight);
        // Puts the middle of the current item on the middle of the wheel, moved by the scroll.
        int currentTop = (mCurrentItem - mFirstItem) * itemHeight;
        canvas.translate(getPaddingLeft(), center - itemHeight / 2 - currentTop + mScrollingOffset);
        mItemsLayout.draw(canvas);
        canvas.restore();

        // Lines above and below the middle row, where the current item rests.
        int middleTop = center - itemHeight / 2;
        canvas.drawRect(getPaddingLeft(), middleTop, getWidth() - getPaddingRight(),
                middleTop + mLineHeight, mLinePaint);
        canvas.drawRect(getPaddingLeft(), middleTop + itemHeight - mLineHeight,
                getWidth() - getPaddingRight(), middleTop + itemHeight, mLinePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return true;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            ViewParent parent = getParent();
            if (parent != null) {
                // Keeps a scrolling parent from taking over the vertical drag.
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        if (!mGestureDetector.onTouchEvent(event)) {
            int action = event.getActionMasked();
            if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                    && mScroller.isFinished()) {
                // The finger was lifted without a fling: centre the nearest item.
                justify();
            }
        }
        return true;
    }

    private final GestureDetector.SimpleOnGestureListener mGestureListener =
            new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            if (!mScroller.isFinished()) {
                // A touch stops the wheel where it is.
                mScroller.forceFinished(true);
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            startScrolling();
            doScroll((int) -distanceY);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            startScrolling();
            mLastScrollY = 0;
            mScroller.fling(0, 0, 0, (int) velocityY, 0, 0, Integer.MIN_VALUE / 2, Integer.MAX_VALUE / 2);
            invalidate();
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (mIsScrollingPerformed) {
                return false;
            }
            int itemHeight = getItemHeight();
            if (itemHeight > 0) {
                int contentTop = getPaddingTop();
                int center = contentTop + (getHeight() - contentTop - getPaddingBottom()) / 2;
                float distance = e.getY() - center;
                int offset = Math.round(distance / itemHeight);
                int item = mCurrentItem + offset;
                if (item >= 0 && item < getItemsCount()) {
                    notifyClickListenersAboutClick(item);
                }
            }
            return false;
        }
    };

    private void startScrolling() {
        if (!mIsScrollingPerformed) {
            mIsScrollingPerformed = true;
            notifyScrollingListenersAboutStart();
        }
    }

    /**
     * Moves the items by delta pixels, changing the current item each time a neighbour passes
     * the middle of the wheel. The wheel stops at the first and the last item.
     */
    private void doScroll(int delta) {
        int itemHeight = getItemHeight();
        if (delta == 0 || itemHeight <= 0) {
            return;
        }
        int itemsCount = getItemsCount();
        mScrollingOffset += delta;
        int half = itemHeight / 2;
        while (mScrollingOffset > half && mCurrentItem > 0) {
            mScrollingOffset -= itemHeight;
            setCurrentItem(mCurrentItem - 1);
        }
        while (mScrollingOffset < -half && mCurrentItem < itemsCount - 1) {
            mScrollingOffset += itemHeight;
            setCurrentItem(mCurrentItem + 1);
        }
        if ((mCurrentItem <= 0 && mScrollingOffset > 0)
                || (mCurrentItem >= itemsCount - 1 && mScrollingOffset < 0)) {
            mScrollingOffset = 0;
        }
        invalidate();
    }

    /**
     * Starts centring the nearest item, or ends the move when one already is.
     */
    private void justify() {
        if (mScrollingOffset != 0) {
            mLastScrollY = 0;
            mScroller.startScroll(0, 0, 0, -mScrollingOffset, JUSTIFY_DURATION);
            invalidate();
        } else {
            finishScrolling();
        }
    }

    private void finishScrolling() {
        if (mIsScrollingPerformed) {
            mIsScrollingPerformed = false;
            notifyScrollingListenersAboutEnd();
        }
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (mScroller.isFinished()) {
            return;
        }
        mScroller.computeScrollOffset();
        int currY = mScroller.getCurrY();
        doScroll(currY - mLastScrollY);
        mLastScrollY = currY;
        if (mScroller.isFinished()) {
            // After a fling the nearest item is centred; after centring the move is over.
            justify();
        } else {
            invalidate();
        }
    }
}
