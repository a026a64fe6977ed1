/*
 * Runnable that holds its BleCmdService, with an empty run(). Its static helper takes the
 * service's mLock, then either posts mToastRunnable on mTaskHandler 3000 ms later while mToastMsg
 * has text, or clears flagToastShow.
 */
package com.cyrero.movebond.ble;

class BleCmdService$5 implements Runnable {
    final /* synthetic */ BleCmdService this$0;

    BleCmdService$5(BleCmdService this$0) {
        this.this$0 = this$0;
    }

    static /* synthetic */ void _lambda$run$0(BleCmdService$5 task) {
        synchronized (task.this$0.mLock) {
            if (!task.this$0.mToastMsg.equals("")) {
                task.this$0.mTaskHandler.postDelayed(task.this$0.mToastRunnable, 3000);
            } else {
                task.this$0.flagToastShow = false;
            }
        }
    }

    public void run() {
    }
}
