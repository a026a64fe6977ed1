/*
 * Subscribes to NetStatus results and logs completion, error and each item under the tag
 * "readToken". When an item reports error id 0, it broadcasts INTENT_ACTION_WRITE_TOKEN through
 * the activity of the fragment that owns the captured receiver.
 */
package com.cyrero.movebond.models.fragment;

import android.content.Intent;

import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.interactor.DefaultSubscriber;
import com.cyrero.movebond.util.Constants;
import com.cyrero.movebond.util.LogUtil;

class MenuFragment$Receiver$1 extends DefaultSubscriber<NetStatus> {
    /**
     * Gives access to the enclosing fragment through receiver.this$0, which onNext needs in order
     * to reach an activity to broadcast from.
     */
    final MenuFragment.Receiver receiver;

    MenuFragment$Receiver$1(MenuFragment.Receiver receiver) {
        super();
        this.receiver = receiver;
    }

    @Override
    public void onCompleted() {
        super.onCompleted();
        LogUtil.i("readToken", "addDevice()onCompleted");
    }

    @Override
    public void onError(Throwable th) {
        super.onError(th);
        LogUtil.i("readToken", "addDevice()onError");
    }

    @Override
    public void onNext(NetStatus netStatus) {
        super.onNext(netStatus);
        LogUtil.i("readToken", "addDevice()onNext :id = " + netStatus.getError_id());
        // Only error id 0 leads to the broadcast, and any other id is just logged. For example, id
        // 0 sends INTENT_ACTION_WRITE_TOKEN, while id 3 produces only the log line.
        if (netStatus.getError_id() == 0) {
            this.receiver.this$0.getActivity().sendBroadcast(new Intent(Constants.INTENT_ACTION_WRITE_TOKEN));
        }
    }
}
