package com.cyrero.movebond.common;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.cyrero.movebond.R;
import com.cyrero.movebond.data.interactor.DefaultSubscriber;
import com.cyrero.movebond.data.model.AccountModel;
import com.cyrero.movebond.data.uiEntity.Account;
import com.cyrero.movebond.models.activity.TipChargeActivity;
import com.cyrero.movebond.processSync.CloudURL;
import com.cyrero.movebond.sync.LoginSuccessSyncDataTask;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.TextUtil;

/**
 * Launcher screen. It waits for the permission check BaseActivity runs in onResume, then restores
 * the last account from local storage. A user who is still signed in goes on through
 * LoginSuccessSyncDataTask, which opens pairing or the main screen and finishes this activity;
 * anyone else goes to TipChargeActivity, which leads to login.
 */
public class LoadingActivity extends BaseActivity {
    private static final String TAG = LoadingActivity.class.getSimpleName();

    /**
     * Set once the next screen has been chosen, so later resumes (for example after the task
     * started below shows its dialog) do not choose again.
     */
    private boolean mHasGoneOn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isGranted is left true by BaseActivity only when every permission listed for this
        // activity is granted and usable. Otherwise a request or the settings dialog is showing,
        // and a later onResume tries again.
        if (isGranted && !mHasGoneOn) {
            loadAccount();
        }
    }

    /**
     * Reads the current uid and its account from local storage into the current account. Both
     * outcomes end in goOn, once.
     */
    private void loadAccount() {
        AccountModel.getInstance().getLocalAccountAndSyncCurrentAccount(new DefaultSubscriber<Account>() {
            @Override
            public void onCompleted() {
                goOn();
            }

            @Override
            public void onError(Throwable e) {
                LogUtil.d(TAG, "no local account: " + e.getMessage());
                goOn();
            }
        });
    }

    private void goOn() {
        if (mHasGoneOn || isFinishing()) {
            return;
        }
        mHasGoneOn = true;
        if (isStillSignedIn()) {
            LogUtil.d(TAG, "auto login uid:" + AccountModel.getInstance().getCurrentAccount().getUid());
            CloudURL.loadUserID(this, false);
            // The task finishes this activity when it navigates on.
            new LoginSuccessSyncDataTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            startActivity(new Intent(this, TipChargeActivity.class));
            finish();
        }
    }

    /**
     * Signed in means the login flag is set and the restored account is a real one that still
     * holds its access token. Logging out empties the token, and visitors never have one.
     */
    private boolean isStillSignedIn() {
        AccountModel accountModel = AccountModel.getInstance();
        Account account = accountModel.getCurrentAccount();
        return accountModel.isLogin()
                && !accountModel.isVisitor()
                && !TextUtil.isBlank(account.getUid())
                && !TextUtil.isBlank(account.getAccess_token());
    }
}
