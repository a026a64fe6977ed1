/*
 * A CoordinatorLayout that closes an attached LeftDrawerLayout when a touch reaches it while the
 * drawer's menu is shown. The drawer is attached through the setter, and without one the layout
 * behaves like its parent. Interception itself is always left to the parent class.
 */
package com.cyrero.movebond.view.widget;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.mxn.soul.flowingdrawer_core.LeftDrawerLayout;

public class ZBCoordinatorLayout extends CoordinatorLayout{

    private LeftDrawerLayout mLeftDrawerLayout;
    public ZBCoordinatorLayout(Context context) {
        super(context);
    }

    public ZBCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZBCoordinatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Closing the drawer is the only extra effect; both branches return the parent's decision,
        // so the touch still proceeds normally.
        if(mLeftDrawerLayout != null && mLeftDrawerLayout.isShownMenu()){
            mLeftDrawerLayout.closeDrawer();
            return super.onInterceptTouchEvent(ev);
        }else{
            return super.onInterceptTouchEvent(ev);
        }
    }

    public LeftDrawerLayout getmLeftDrawerLayout() {
        return mLeftDrawerLayout;
    }

    public void setmLeftDrawerLayout(LeftDrawerLayout mLeftDrawerLayout) {
        this.mLeftDrawerLayout = mLeftDrawerLayout;
    }
}
