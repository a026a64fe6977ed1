/*
 * Holds the signed-in account for the app as a process-wide singleton and runs account requests
 * against an account repository. initModel must run before getInstance, which otherwise throws.
 * Remote calls subscribe on the I/O scheduler and deliver their results on the main thread. Login,
 * register, token refresh and several other calls first pass each response through
 * saveCurrentAccount, which merges successful ones into the shared currentAccount. Login status
 * and the chosen device type are cached in fields and saved through
 * MultProcessPrefrecenSharedUtil, and changing the device type also switches the API key that
 * ApiConnection uses.
 */
package com.cyrero.movebond.data.model;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Log;

import com.cyrero.movebond.data.entity.AccountEntity;
import com.cyrero.movebond.data.entity.CurrentUidEntity;
import com.cyrero.movebond.data.entity.tmp.DeviceType;
import com.cyrero.movebond.data.entity.tmp.HaveRegisterEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.interactor.DefaultSubscriber;
import com.cyrero.movebond.data.mapper.AccountDataMapper;
import com.cyrero.movebond.data.net.ApiConnection;
import com.cyrero.movebond.data.net.NetUtil;
import com.cyrero.movebond.data.repository.IAccountDataRepository;
import com.cyrero.movebond.data.repository.impl.AccountDataRepositoryImpl;
import com.cyrero.movebond.data.uiEntity.Account;
import com.cyrero.movebond.data.uiEntity.CurrentUid;
import com.cyrero.movebond.data.uiEntity.Device;
import com.cyrero.movebond.util.MultProcessPrefrecenSharedUtil;
import com.cyrero.movebond.util.TextUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class AccountModel extends BaseModel {


    private static final String TAG = "AccountModel";
    /**
     * Action for an invalid access token
     */
    public static String ACTION_TOKEN_INVALID = "com.cyrero.movebond.account.TOKEN_INVALID";
    /**
     * The single instance, set by the first initModel call and never replaced afterwards.
     */
    private static AccountModel dataModel;
    /**
     * Current user information
     */
    private Account currentAccount;
    /**
     * Current account login status
     */
    public static final String CURRENT_ACCOUNT_LOGIN_STATUS = "com.cyrero.smartings.data.entity.current.LOGIN_STATUS";
    /**
     * Cache of the saved login flag. isLogin rereads the preference on each call and uses this
     * value only as the default.
     */
    private boolean isLoginCloud = false;
    private DeviceType currentDeviceType;
    private Context mContext;

    private AccountModel(Context appContext) {
        accountRepository = new AccountDataRepositoryImpl(appContext);
        this.currentAccount = new Account();

        mContext = appContext;
    }

    IAccountDataRepository accountRepository;


    /**
     * Runs inside doOnNext after subscribeOn(io), so the merge happens on the I/O thread before
     * the subscriber sees the result on the main thread. Only responses with a non-blank uid and
     * error_id 0 are merged. Only the profile and credential fields are copied, so currentAccount
     * keeps its selected device, device list and location.
     */
    private Action1 saveCurrentAccount = new Action1<Account>() {
        @Override
        public void call(Account account) {
            if (account != null && !TextUtil.isBlank(account.getUid()) &&
                    account.getError_id() == 0) {
                Log.d(TAG, "initUserData uid:" + account.getUid());
                AccountDataMapper.transformAccountWithoutRef(account, currentAccount);
            }
        }
    };

    public Context getAccountContext() {
        return mContext;
    }

    /**
     * Singleton class.
     */
    public static AccountModel getInstance() {
        // If initModel has not run yet, this throws UnsupportedOperationException rather than
        // returning null.
        if (dataModel == null) {
            throw new UnsupportedOperationException("Didn't finish the AccountModel initialization");
        }
        return dataModel;
    }


    /**
     * The value is loaded lazily. The first call reads the stored int, which is 0 when nothing has
     * been written, and maps it through DeviceType.lookup. Later calls return the cached value
     * until setCurrentDeviceType replaces it.
     */
    public DeviceType getCurrentDeviceType() {
        if (currentDeviceType == null) {
            int num = MultProcessPrefrecenSharedUtil.read(mContext, "com.cyrero.smartings.data.entity.current.DeviceType", 0);
            currentDeviceType = DeviceType.lookup(num);
        }
        return currentDeviceType;
    }

    /**
     * Writes the preference first, then switches the ApiConnection key, then updates the cache.
     * After the call, the stored value, the key in use and getCurrentDeviceType all agree.
     */
    public void setCurrentDeviceType(DeviceType deviceType) {
        MultProcessPrefrecenSharedUtil.write(mContext, "com.cyrero.smartings.data.entity.current.DeviceType", deviceType.getValue().intValue());
        ApiConnection.switchApikey(deviceType.getValue());//Switch api key
        currentDeviceType = deviceType;
    }

    /**
     * If visitor retrun true,other return false
     *
     * @return
     */
    public boolean isVisitor() {
        // The comparison is against one fixed uid. Any other uid, including null, counts as not a
        // visitor.
        return "00000000000000000000000000000000".equals(currentAccount.getUid());
    }

    public boolean isLogin() {
        // Reads the shared preference on every call, so a value written by another process is seen
        // here. The field is only the fallback when nothing is stored.
        isLoginCloud = MultProcessPrefrecenSharedUtil.read(mContext, CURRENT_ACCOUNT_LOGIN_STATUS, isLoginCloud);
        return isLoginCloud;
    }

    public void setIsLoginCloud(boolean loginStatus) {
        MultProcessPrefrecenSharedUtil.write(mContext, CURRENT_ACCOUNT_LOGIN_STATUS, loginStatus);
        this.isLoginCloud = loginStatus;
    }

    /**
     * Get the user name of the current account
     *
     * @return
     */
    public String getUserName() {

        return currentAccount == null ? null : currentAccount.getUsername();
    }

    /**
     * Get the currently selected device
     *
     * @return
     */
    public Device getSelectDevice() {

        if (currentAccount == null) {
            Log.e(TAG, "the current account is none");
            return null;
        }

        Device selectDevice = currentAccount.getSelectDevice();
        Log.d(TAG, "currentAccount getSelectDevice() device_id:" + (selectDevice == null ? null : selectDevice.getDevice_id()));


        return currentAccount.getSelectDevice();

    }

    /**
     * Creates an empty Account if the field is null, so callers never receive null from this
     * method.
     */
    public Account getCurrentAccount() {
        if (currentAccount == null) {
            currentAccount = new Account();
        }
        return currentAccount;
    }

    /**
     * Repeated calls keep the first instance and ignore any later context.
     */
    public static void initModel(Context context) {
        if (dataModel == null) {
            dataModel = new AccountModel(context);
        }
    }

    /**
     * The TypeToken captures the generic List<Account> type so the repository can deserialize a
     * list. An empty AccountEntity is sent as the query.
     */
    private void getListAccount(DefaultSubscriber<List<Account>> subscriber) {
        Type type = new TypeToken<List<Account>>() {
        }.getType();
        accountRepository.getListT(new AccountEntity(),
                type,
                Account.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * doOnNext runs on the I/O thread. If there is no current account, the response becomes the
     * current account; a response whose uid matches the current one is merged field by field. A
     * null argument makes the call do nothing, and the subscriber receives no callbacks.
     */
    public void getAccount(Account account, DefaultSubscriber<Account> subscriber) {
        if (account != null) {
            accountRepository.getAccountIdById(account.toAccountEntity())
                    .subscribeOn(Schedulers.io())
                    .doOnNext(accountNew -> {
                        if (accountNew != null) {
                            if (currentAccount == null) {
                                currentAccount = accountNew;
                            }
                            if (accountNew.getUid() != null && accountNew.getUid().equals(currentAccount.getUid())) {
                                AccountDataMapper accountDataMapper = new AccountDataMapper();
                                accountDataMapper.transformAccountWithoutRef(accountNew, currentAccount);
                            }
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriber);
        }

    }

    /**
     * Passes the request straight through without touching currentAccount; only the uid is set on
     * the query entity.
     */
    public void getAccountByIdPreferCache(String id, DefaultSubscriber<Account> subscriber) {
        Log.d(TAG, "getAccountByIdPreferCache id :" + id);
        AccountEntity accountEntity = new AccountEntity();
        accountEntity.setUid(id);
        accountRepository.getAccountIdById(accountEntity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public void login(Account account, DefaultSubscriber<Account> subscriber) {
        if (account != null) {
            accountRepository.login(account.toAccountEntity())
                    .subscribeOn(Schedulers.io())
                    .doOnNext(saveCurrentAccount)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriber);
        }

    }

    public void loginCheck(Account account, DefaultSubscriber<Account> subscriber) {
        if (account != null) {
            accountRepository.loginCheck(account.toAccountEntity())
                    .subscribeOn(Schedulers.io())
                    .doOnNext(saveCurrentAccount)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriber);
        }
    }

    public void logout(Account account, DefaultSubscriber<NetStatus> subscriber) {
        if (account == null) {
            Log.e(TAG, "Error account is null");
            return;
        }
        // After a successful logout, the access token is cleared both in ApiConnection and on the
        // current account, and the account is saved locally with the empty token.
        // updateLocalAccount uses the immediate scheduler, so that save runs synchronously on the
        // I/O thread before the result reaches the subscriber.
        accountRepository.logout(account.toAccountEntity())
                .subscribeOn(Schedulers.io())
                .doOnNext(netStatus -> {
                    ApiConnection.setAccessToken("");
                    AccountModel.getInstance().getCurrentAccount().setAccess_token("");
                    updateLocalAccount(AccountModel.getInstance().getCurrentAccount(), new DefaultSubscriber<NetStatus>() {
                        @Override
                        public void onNext(NetStatus netStatus) {
                            super.onNext(netStatus);
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                        }
                    });
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


    public void FindPassword(Account account, DefaultSubscriber<Account> subscriber) {
        if (account != null) {
            accountRepository.FindPassword(account.toAccountEntity())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriber);
        }
    }

    public void loginByOtherPlatform(Account account, DefaultSubscriber<Account> subscriber) {
        if (account != null) {
            accountRepository.loginByOtherPlatform(account.toAccountEntity())
                    .subscribeOn(Schedulers.io())
                    .doOnNext(saveCurrentAccount)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriber);
        }
    }

    public void register(@Nullable Account account, DefaultSubscriber<Account> subscriber) {
        if (account == null) {
            Log.e(TAG, "Error account is null");
            return;
        }
        accountRepository.register(account.toAccountEntity())
                .subscribeOn(Schedulers.io())
                .doOnNext(saveCurrentAccount)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * The request carries an empty AccountEntity, so the repository has to supply whatever
     * identifies the account. A successful reply is merged into currentAccount.
     */
    public void getRefreshToken(DefaultSubscriber<Account> subscriber) {
        AccountEntity accountEntity = new AccountEntity();
        accountRepository.getAccessToken(accountEntity)
                .subscribeOn(Schedulers.io())
                .doOnNext(saveCurrentAccount)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Depends on CurrentUidModel being initialized. The cached current uid is read, flatMap then
     * looks up the local account with that uid, and saveCurrentAccount merges the result. Both
     * schedulers are immediate, so the whole chain, subscriber included, runs synchronously on the
     * calling thread.
     */
    public void getLocalAccountAndSyncCurrentAccount(DefaultSubscriber<Account> subscriber) {
        CurrentUidModel.getInstance().currentUidRepository.
                getCurrentUidByCache(new CurrentUidEntity())
                .subscribeOn(Schedulers.immediate())
                .flatMap((CurrentUid currentUidEntity) ->
                        accountRepository.getLocalAccountById(currentUidEntity.getUid()))
                .doOnNext(saveCurrentAccount)
                .observeOn(Schedulers.immediate())
                .subscribe(subscriber);

    }

    /**
     * Runs synchronously on the calling thread because both schedulers are immediate. A null
     * account logs an error, and the subscriber gets no callback.
     */
    public void updateLocalAccount(Account account, DefaultSubscriber<NetStatus> subscriber) {
        if (account == null) {
            Log.e(TAG, "Error account is null");
            return;
        }
        accountRepository.updateLocalAccount(account.toAccountEntity())
                .subscribeOn(Schedulers.immediate())
                .observeOn(Schedulers.immediate())
                .subscribe(subscriber);
    }

    public void getLocalAccount(String id, DefaultSubscriber<Account> subscriber) {
        accountRepository.getLocalAccountById(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public void checkEmailOrPhoneRegister(String mInfo, DefaultSubscriber<HaveRegisterEntity> subscriber) {
        accountRepository.checkEmailOrPhoneRegister(mInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * 保存用户,来自云服务器保存的
     *
     * @param account
     * @param subscriber
     */

    public void setUserInfo(Account account, DefaultSubscriber<NetStatus> subscriber) {
        if (account != null) {
            // The Account is copied into a new entity by property copying, and its uid also serves
            // as the target id for the patch update. currentAccount is not changed.
            AccountEntity account1Entity = new AccountEntity();
            NetUtil.copyPriperties(account, account1Entity);
            accountRepository.updateTByPatch(account1Entity, AccountEntity.class, account1Entity.getUid())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriber);
        }
    }

    public String getLoginAccountId() {
        return currentAccount.getUid();
    }
}
