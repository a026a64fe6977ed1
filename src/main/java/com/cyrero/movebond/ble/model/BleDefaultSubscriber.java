/*
 * Default RxJava subscriber for BLE sends. It logs each result and turns every error into a
 * BleSendFailException, so subclasses override only the typed onError.
 */
package com.cyrero.movebond.ble.model;

import android.util.Log;

import com.cyrero.movebond.ble.bleEntity.BaseBleEntity;
import com.cyrero.movebond.data.exception.BleSendFailException;

import rx.Subscriber;

public  class BleDefaultSubscriber<T extends BaseBleEntity> extends Subscriber<T> {

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        // Both branches call the protected onError(BleSendFailException) overload, chosen by the
        // static type, rather than this method. Any other throwable is replaced by a generic
        // BleSendFailException whose message does not carry the original error.
        if(e instanceof BleSendFailException){
            BleSendFailException fail = (BleSendFailException) e;
            onError(fail);
        }else{
            BleSendFailException fail = new BleSendFailException("BleSendFailException not found");
            onError(fail);
        }
    }

    protected void onError(BleSendFailException e){
        Log.w("DefaultSubscriber", "onError ble msg e-->:"+e.getMessage());
    }

    @Override
    public void onNext(T t) {
        Log.w("DefaultSubscriber", "onNext ble msg t-->:"+t);
    }
}
