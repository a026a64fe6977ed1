/*
 * A FrameLayout that shows every touch event dispatched to it to one optional listener, then
 * dispatches the event as usual. The listener only observes and cannot consume the event.
 */
package com.cyrero.movebond.view.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class TouchableWrapper extends FrameLayout {

    private TouchListener touchListener;

    public TouchableWrapper(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The listener sees the event before any child, and it is then dispatched normally
        // whatever the listener does.
        if(touchListener!=null)
            touchListener.handleTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    public void setTouchListener(TouchListener l){
        this.touchListener=l;
    }

    public interface TouchListener{
        void handleTouchEvent(MotionEvent event);
    }
}
