/*
 * Keeps the process-wide cloud user id and current device id in static fields and fills them from
 * the account, device cache and preference stores. loadUserID picks a logged-in or visitor path;
 * both fetch the account asynchronously and end in updateUserInfo, which sets USER_ID, the API
 * token and the persisted uid. The USER_ID() and DEVICE_ID() getters reload when the stored pid
 * differs from the running process or the value is still its initial one. changeCurrentDeviceID
 * writes the device to preferences before starting the two sync services, whose handlers read it
 * back through loadDeviceId.
 */
package com.cyrero.movebond.processSync;

import android.content.Context;
import android.os.Process;
import android.util.Log;

import com.cyrero.movebond.AndroidApplication;
import com.cyrero.movebond.data.interactor.DefaultSubscriber;
import com.cyrero.movebond.data.model.AccountModel;
import com.cyrero.movebond.data.model.CurrentUidModel;
import com.cyrero.movebond.data.model.DeviceModel;
import com.cyrero.movebond.data.net.ApiConnection;
import com.cyrero.movebond.data.uiEntity.Account;
import com.cyrero.movebond.data.uiEntity.CurrentUid;
import com.cyrero.movebond.data.uiEntity.Device;
import com.cyrero.movebond.preference.CloudLoginStatePreference;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.SyncSettingsDataPreference;
import com.cyrero.movebond.util.TextUtil;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class CloudURL {

    /**
     * Starts at -1, which Process.myPid never returns, so the first USER_ID() or DEVICE_ID() call
     * in each process always runs loadUserID.
     */
    private static int myPID = -1;
    /**
     * Set and read only through the static accessors below; this class never changes it.
     */
    public static long mLastSportUpdateTime = 0;
    public static long mLastSleepUpdateTime = 0;

    private static String TAG = "CloudURL";
    /**
     * "1" is the initial value and the fallback; USER_ID() treats it like blank and reloads.
     */
    private static String USER_ID = "1";
    /**
     * DEVICE_ID() treats this initial text like blank and calls loadDeviceId.
     */
    private static String DEVICE_ID = "not init";

    /**
     * Returns true only when AccountModel reports a login; the user id itself is filled later by
     * the asynchronous callbacks, so callers cannot rely on USER_ID being current when this
     * returns.
     */
    public synchronized static boolean loadUserID(Context context,boolean forceUpdate) {
        LogUtil.i(TAG,"loadUserID--> forceUpdate:"+forceUpdate);
        boolean islogin = AccountModel.getInstance().isLogin();
        myPID = Process.myPid();
        if (islogin) {
            LogUtil.d(TAG, "loadUserID isLogin :true");
            initUserData(forceUpdate);
            return true;
        } else {
            initVisitor(forceUpdate);
            LogUtil.d(TAG, "loadUserID isLogin :false");
        }
        LogUtil.i(TAG,"setIsLoginCloud:"+AccountModel.getInstance().isLogin());
        return false;
    }

    /**
     * Skips the update when the device id is blank unless forceUpdate is set. The preference
     * writes must happen before the services start, because their change-device handlers reload
     * the id from these same preferences.
     */
    public static synchronized void changeCurrentDeviceID(Context context, Device device,boolean forceUpdate) {
        LogUtil.i(TAG,"changeCurrentDeviceID--> device:"+device);
        if(forceUpdate || !TextUtil.isBlank(device.getDevice_id())){
            AccountModel.getInstance().isLogin();
            myPID = Process.myPid();
            DeviceModel.getInstance().setCurrDevice(device);
            DEVICE_ID = device.getDevice_id();

            SyncSettingsDataPreference.getInstance(context).setDeviceBandMac(device.getDevice_id());
            SyncSettingsDataPreference.getInstance(context).setDeviceBandName(device.getDevice_model());
            ServiceDataSyncService.startActionChangeCurrentId(context);
            CloudDataSyncService.startActionChangeCurrentId(context);
        }
    }

    /**
     * Only reloads when the current account has no uid or forceUpdate is set. USER_ID is set to a
     * fixed 32-zero value at once, and the callback overwrites it only if the loaded account has a
     * non-blank uid.
     */
    private static void initVisitor(boolean forceUpdate){
        if(TextUtil.isBlank(AccountModel.getInstance().getCurrentAccount().getUid())||forceUpdate){
            USER_ID ="00000000000000000000000000000000";
            AccountModel.getInstance().getLocalAccountAndSyncCurrentAccount(new DefaultSubscriber<Account>() {
                @Override
                public void onNext(Account account) {
                    super.onNext(account);
                    LogUtil.d(TAG, "initUserData initVisitor account :" + account.toString());
                    LogUtil.i(TAG, "initUserData initVisitor uid :" + account.getUid() + " hasToken :" + !TextUtil.isBlank(account.getAccess_token()));
                    // The token is cleared before updateUserInfo, so after this callback
                    // ApiConnection holds a token only if the loaded account carries one.
                    ApiConnection.setAccessToken("");
                    updateUserInfo(account);
                    initDeviceData();
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                }
            });
        }
    }

    public static void setmLastSportUpdateTime(long mLastDashboardUpdateTime) {
        CloudURL.mLastSportUpdateTime = mLastDashboardUpdateTime;
    }

    public static long getmLastSportUpdateTime() {
        return mLastSportUpdateTime;
    }

    public static String getTAG() {
        return TAG;
    }

    /**
     * Changes the log tag for every later log line in this class.
     */
    public static void setTAG(String TAG) {
        CloudURL.TAG = TAG;
    }

    public static long getmLastSleepUpdateTime() {
        return mLastSleepUpdateTime;
    }

    public static void setmLastSleepUpdateTime(long mLastSleepUpdateTime) {
        CloudURL.mLastSleepUpdateTime = mLastSleepUpdateTime;
    }

    /**
     * Refetches when forced or when the cached account lacks a uid, a token or a selected device
     * id. Otherwise it reuses the cached account directly. The refetch is started from a
     * Schedulers.io() thread through observeOn.
     */
    private static void initUserData(boolean isForceUpdate) {
        LogUtil.i(TAG, "initUserData-->    hasAccess_token :" + !TextUtil.isBlank(AccountModel.getInstance().getCurrentAccount().getAccess_token()));
        if (isForceUpdate||TextUtil.isBlank(AccountModel.getInstance().getCurrentAccount().getUid())||TextUtil.isBlank(AccountModel.getInstance().getCurrentAccount().getAccess_token())||TextUtil.isBlank(AccountModel.getInstance().getCurrentAccount().getSelectDevice().getDevice_id())){
            Observable.just(isForceUpdate).observeOn(Schedulers.io()).subscribe(new Action1<Boolean>() {
                @Override
                public void call(Boolean aBoolean) {
                    AccountModel.getInstance().getLocalAccountAndSyncCurrentAccount(new DefaultSubscriber<Account>() {
                        @Override
                        public void onNext(Account account) {
                            super.onNext(account);
                            LogUtil.d(TAG,"initUserData account :"+account.toString());
                            LogUtil.i(TAG, "initUserData uid :" + account.getUid() +" hasToken :"+!TextUtil.isBlank(account.getAccess_token()));
                            // With both uid and token, the account is used at once and device data
                            // is loaded. If the email is blank, a second fetch runs, and its
                            // result replaces the user info only when it brings an email.
                            if(!TextUtil.isBlank(account.getUid())&&!TextUtil.isBlank(account.getAccess_token())){
                                updateUserInfo(account);
                                if(TextUtil.isBlank(account.getEmail())){
                                    AccountModel.getInstance().getAccount(account, new DefaultSubscriber<Account>() {
                                        @Override
                                        public void onNext(Account accountNew) {
                                            super.onNext(accountNew);
                                            if(!TextUtil.isBlank(accountNew.getEmail())){
                                                updateUserInfo(accountNew);
                                            }
                                        }
                                        @Override
                                        public void onError(Throwable e) {
                                            super.onError(e);
                                        }
                                    });
                                }
                                initDeviceData();
                            }else{
                                AccountModel.getInstance().getAccount(account, new DefaultSubscriber<Account>() {
                                    @Override
                                    public void onNext(Account accountNew) {
                                        super.onNext(accountNew);
                                        updateUserInfo(accountNew);
                                    }
                                    @Override
                                    public void onError(Throwable e) {
                                        super.onError(e);
                                    }
                                });
                            }
                        }
                        @Override
                        public void onError(Throwable e) {
                            LogUtil.d(TAG,"onError :"+e.getMessage());
                            super.onError(e);
                        }
                    });
                }
            });
        }else{
            LogUtil.d(TAG,"AccountModel.getInstance().getCurrentAccount() :"+AccountModel.getInstance().getCurrentAccount());
            Account account = AccountModel.getInstance().getCurrentAccount();
            updateUserInfo(account);
        }
    }

    /**
     * Ignores accounts with a blank uid. The uid is persisted so USER_ID() can recover it from
     * preferences. A blank token leaves the previous ApiConnection token in place.
     */
    private static synchronized void updateUserInfo(Account account){
        if(!TextUtil.isBlank(account.getUid())){
            CloudLoginStatePreference cloudLoginStatePreference = CloudLoginStatePreference.getInstance(AndroidApplication.getInstance());
            cloudLoginStatePreference.saveSyncDataTCloudUserId(account.getUid());
            USER_ID = account.getUid();
            if(!TextUtil.isBlank(account.getAccess_token())){
                ApiConnection.setAccessToken(account.getAccess_token());
            }
        }
    }

    /**
     * Adopts the cached current device only when the account has no selected device id and the
     * cache holds a non-blank one. The new Device carries just that id.
     */
    private static void initDeviceData(){
        CurrentUidModel.getInstance().getCurrentUidFromCache(new DefaultSubscriber<CurrentUid>() {
            @Override
            public void onNext(CurrentUid currentUid) {
                super.onNext(currentUid);
                LogUtil.i(TAG, "initUserData initDeviceData :" + currentUid);
                if (TextUtil.isBlank(AccountModel.getInstance().getCurrentAccount().getSelectDevice().getDevice_id())&&(currentUid.getCurrent_device_id() != null && !TextUtil.isBlank(currentUid.getCurrent_device_id().getDevice_id()))) {
                    String deviceId = currentUid.getCurrent_device_id().getDevice_id();
                    Device device = new Device();
                    device.setDevice_id(deviceId);
                    DeviceModel.getInstance().setCurrDevice(device);
                    LogUtil.d(TAG, "initUserData initDeviceData deviceId=" + deviceId);
                }
            }
            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });
    }

    /**
     * Synchronized on the class, as are loadUserID and updateUserInfo. For example, with USER_ID
     * still "1", it calls loadUserID and then reads the uid that updateUserInfo persisted earlier;
     * if none is stored, it returns "1" again.
     */
    public static synchronized String USER_ID(){
        if(myPID != Process.myPid()){
            loadUserID(null,false);
        }
        if(TextUtil.isBlank(USER_ID)||"1".equals(USER_ID)){
            loadUserID(AndroidApplication.getInstance(),false);
            CloudLoginStatePreference cloudLoginStatePreference = CloudLoginStatePreference.getInstance(AndroidApplication.getInstance());
            USER_ID = cloudLoginStatePreference.getSyncDataTCloudUserId();
            if(TextUtil.isBlank(USER_ID)){
                USER_ID = "1";
            }
        }
        Log.d(TAG,"USER_ID :"+USER_ID);
        return USER_ID;
    }

    /**
     * Reads the id and name that changeCurrentDeviceID stored. The cache fallback writes DEVICE_ID
     * from its callback, so the check below sees that id only if the callback has already run.
     */
    public static void loadDeviceId() {
        DEVICE_ID = SyncSettingsDataPreference.getInstance(AndroidApplication.getInstance()).getDeviceBandMac();
        String deviceName = SyncSettingsDataPreference.getInstance(AndroidApplication.getInstance()).getDeviceBandName();
        if(TextUtil.isBlank(DEVICE_ID)){
            CurrentUidModel.getInstance().getCurrentUidFromCache(new DefaultSubscriber<CurrentUid>() {
                @Override
                public void onNext(CurrentUid currentUid) {
                    super.onNext(currentUid);
                    if (currentUid != null && (currentUid.getCurrent_device_id() != null && !TextUtil.isBlank(currentUid.getCurrent_device_id().getDevice_id()))) {
                        DEVICE_ID = currentUid.getCurrent_device_id().getDevice_id();
                    }
                }
            });
        }
        // Existing values are kept when the stored id or name is blank, so a blank preference
        // never clears the current device.
        if(!TextUtil.isBlank(DEVICE_ID))
            DeviceModel.getInstance().getCurrDevice().setDevice_id(DEVICE_ID);
        if(!TextUtil.isBlank(deviceName))
            DeviceModel.getInstance().getCurrDevice().setDevice_model(deviceName);
    }

    /**
     * Same pid check as USER_ID(), but this method is not synchronized. If the value is blank or
     * "not init", it reloads from preferences before returning.
     */
    public static String DEVICE_ID(){
        if(myPID != Process.myPid()){
            loadUserID(null,false);
        }
        if(TextUtil.isBlank(DEVICE_ID)||"not init".equals(DEVICE_ID)){
            loadDeviceId();
        }
        Log.d(TAG, "DEVICE_ID :"+DEVICE_ID);
        return DEVICE_ID;
    }

}
