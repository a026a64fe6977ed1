/*
 * Declares account operations on top of the generic IDataRepository contract. Each returns an
 * RxJava Observable. Most calls emit the Account UI model, while logout and the local update emit
 * a NetStatus instead.
 */
package com.cyrero.movebond.data.repository;

import com.cyrero.movebond.data.entity.AccountEntity;
import com.cyrero.movebond.data.entity.tmp.HaveRegisterEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.uiEntity.Account;

import rx.Observable;

public interface IAccountDataRepository extends IDataRepository<AccountEntity> {
    Observable<Account> login(AccountEntity account);
    Observable<Account> loginCheck(AccountEntity account);
    Observable<Account> FindPassword(AccountEntity account);
    Observable<Account> register(AccountEntity account);
    Observable<Account> getAccountIdById(AccountEntity account);
    /**
     * Unlike the Account-returning calls, logout emits only a NetStatus, so there is no Account
     * value to read afterwards.
     */
    Observable<NetStatus> logout(AccountEntity account);
    Observable<Account> loginByOtherPlatform(AccountEntity account);
    Observable<Account> getAccessToken(AccountEntity account);

    /**
     * Unlike the calls above, these local and registration lookups take a plain String key or an
     * email-or-phone string rather than an AccountEntity.
     */
    Observable<Account> getLocalAccountById(String key);
    Observable<NetStatus> updateLocalAccount(AccountEntity account);
    Observable<HaveRegisterEntity> checkEmailOrPhoneRegister(String emailOrPhone);
}
