/*
 * Base RxJava subscriber that turns server error codes into an app-wide token-invalid broadcast.
 * Both onNext and onError reduce their input to an integer code and pass it to dispatchErrorCode.
 * That method looks the code up in ErrorCode and, for unauthorized, forbidden or locked,
 * broadcasts AccountModel.ACTION_TOKEN_INVALID when the account is logged in and not a visitor.
 */
package com.cyrero.movebond.data.interactor;

import android.content.Intent;
import android.util.Log;

import com.cyrero.movebond.data.entity.tmp.ErrorCode;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.exception.NotFoundTException;
import com.cyrero.movebond.data.model.AccountModel;
import com.cyrero.movebond.data.uiEntity.BaseUiEntity;

import rx.Subscriber;

public class DefaultSubscriber<T> extends Subscriber<T> {

    @Override public void onCompleted() {
    }

    @Override public void onError(Throwable e) {
        Log.e("DefaultSubscriber", "e.getMessage()-->:"+e.getMessage());
        // Only NotFoundTException carries a code; other errors are just logged, and -1 marks an
        // exception with no code.
        if (e instanceof NotFoundTException) {
            if (((NotFoundTException) e).ErrorCode != -1) {
                dispatchErrorCode(((NotFoundTException) e).ErrorCode);
            }
        }

    }

    @Override public void onNext(T t) {
        int errorCode = 0;
        if (t instanceof NetStatus) {
            NetStatus ns = (NetStatus) t;
            errorCode = ((NetStatus) t).getError_id();
        }
        // Checked after NetStatus, so an object that is both would have its BaseUiEntity code win;
        // any other type dispatches 0.
        if (t instanceof BaseUiEntity) {
            BaseUiEntity base = (BaseUiEntity) t;
            errorCode = base.getError_id();
        }
        dispatchErrorCode(errorCode);
    }

    private void dispatchErrorCode(int errorCode) {
        Log.i("DefaultSubscriber", "errorCode==" + errorCode);
        switch (ErrorCode.lookup(errorCode)) {
            case UNAUTHORIZED:
            case FORBIDDEN:
            case LOCKED:
                Log.e("DefaultSubscriber", "AccountModel.getInstance().isVisitor()="+AccountModel.getInstance().isVisitor());
                // Notify listeners that the logged-in user's token is no longer valid
                if (!AccountModel.getInstance().isVisitor() && AccountModel.getInstance().isLogin()) {
                    Intent i = new Intent(AccountModel.ACTION_TOKEN_INVALID);
                    AccountModel.getInstance().getAccountContext().sendBroadcast(i);
                }
                break;
        }
    }
}
