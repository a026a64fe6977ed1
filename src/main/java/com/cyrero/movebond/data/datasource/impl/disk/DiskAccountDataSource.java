/*
 * Disk-backed account data source that works only against the IEntityCache passed to
 * DiskEntityDataSource. Reads go either through the inherited getEntityByIdT with AccountEntity
 * and Account as the class pair, or straight to tEntityCache.get with a key entity that carries
 * only a uid. updateLocalAccount writes by copying an AccountEntity into a new Account and putting
 * it under that entity. The remaining account operations are not served here and throw when
 * called.
 */
package com.cyrero.movebond.data.datasource.impl.disk;

import com.cyrero.movebond.data.cache.IEntityCache;
import com.cyrero.movebond.data.datasource.IAccountDataSource;
import com.cyrero.movebond.data.datasource.impl.DiskEntityDataSource;
import com.cyrero.movebond.data.entity.AccountEntity;
import com.cyrero.movebond.data.entity.tmp.HaveRegisterEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.exception.NotFoundTException;
import com.cyrero.movebond.data.net.NetUtil;
import com.cyrero.movebond.data.uiEntity.Account;

import rx.Observable;
import rx.Subscriber;

public class DiskAccountDataSource extends DiskEntityDataSource<AccountEntity> implements IAccountDataSource {
    public DiskAccountDataSource(IEntityCache<AccountEntity> tCache) {
        super(tCache);
    }

    /**
     * The lookup is delegated to the inherited getEntityByIdT with the params entity plus the
     * entity and UI classes. Any caching rules come from that superclass method.
     */
    @Override
    public Observable<Account> getAccountById(AccountEntity params) {
        return getEntityByIdT(params,AccountEntity.class, Account.class);
    }

    /**
     * This throws as soon as it is called, before any Observable exists, so the failure reaches
     * the caller as a thrown exception and not through onError. login, loginCheck, logout,
     * loginByOtherPlatform, register, FindPassword and checkEmailOrPhoneRegister below all behave
     * the same way.
     */
    @Override
    public Observable<Account> login(AccountEntity accountEntity) {
        throw new UnsupportedOperationException("Operation is not available!!!");
    }

    @Override
    public Observable<Account> loginCheck(AccountEntity accountEntity) {
        throw new UnsupportedOperationException("Operation is not available!!!");
    }

    @Override
    public Observable<NetStatus> logout(AccountEntity accountEntity){
        throw new UnsupportedOperationException("Operation is not available!!!");
    }

    @Override
    public Observable<Account> loginByOtherPlatform(AccountEntity accountEntity) {
        throw new UnsupportedOperationException("Operation is not available!!!");
    }

    @Override
    public Observable<Account> register(AccountEntity accountEntity) {
        throw new UnsupportedOperationException("Operation is not available!!!");
    }

    @Override
    public Observable<Account> FindPassword(AccountEntity accountEntity) {
        throw new UnsupportedOperationException("Operation is not available!!!");
    }

    /**
     * This runs the same cache lookup as getAccountById, with the same arguments, so both methods
     * return the cached Account for params.
     */
    @Override
    public Observable<Account> getAccessToken(AccountEntity params) {
        return getEntityByIdT(params,AccountEntity.class, Account.class);
    }

    @Override
    public Observable<HaveRegisterEntity> checkEmailOrPhoneRegister(String mInfo) {
        throw new UnsupportedOperationException("Operation is not available!!!");
    }

    @Override
    public Observable<NetStatus> updateLocalAccount(final AccountEntity accountEntity) {
        // Observable.create defers all the work until subscription. Nothing is written before
        // someone subscribes, and each new subscription repeats the copy and the put.
        return Observable.create(new Observable.OnSubscribe<NetStatus>() {
            @Override
            public void call(Subscriber<? super NetStatus> subscriber) {
                NetStatus networkStatus;
                try {
                    Account account=new Account();
                    // The properties of the entity are copied onto a new Account, so the cache
                    // stores an Account object, not the AccountEntity itself.
                    NetUtil.copyPriperties(accountEntity,account);
                    // The write is keyed by the caller's accountEntity. getLocalAccountById later
                    // builds its key from a uid alone.
                    tEntityCache.put(accountEntity,account,Account.class);

                    // A new NetStatus is emitted with no fields set here, only to signal that the
                    // put finished. onCompleted follows it, so subscribers see one item and then
                    // completion.
                    networkStatus = new NetStatus();
                    subscriber.onNext(networkStatus);
                    subscriber.onCompleted();
                } catch (Exception e) {
                    // Any failure in the copy or the put surfaces as NotFoundTException, built
                    // from the caught exception.
                    subscriber.onError(new NotFoundTException(e));
                }
            }
        });
    }

    /**
     * Builds a key entity that has only its uid set to id, then returns the cache's Observable
     * without wrapping it. A missing entry is reported however IEntityCache.get reports it.
     */
    @Override
    public Observable<Account> getLocalAccountById(String id) {
        AccountEntity accountEntity=new AccountEntity();
        accountEntity.setUid(id);
        return tEntityCache.get(accountEntity,Account.class);
    }

}
