/*
 * Declares the account calls: register, registration check, login, login check, third-party login,
 * logout, password, token refresh and account fetch. They sit on top of the generic entity calls
 * inherited from IRestApi, with AccountEntity as the entity type. Most take an AccountEntity and
 * emit an Account; the registration check takes a bare email-or-phone string instead, and logout
 * emits a NetStatus.
 */
package com.cyrero.movebond.data.net;

import com.cyrero.movebond.data.entity.AccountEntity;
import com.cyrero.movebond.data.entity.tmp.HaveRegisterEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.uiEntity.Account;

import rx.Observable;

/**
 * Unlike the inherited generic calls, none of the account calls declared here take the optional
 * url varargs.
 */
public interface IAccountApi extends IRestApi<AccountEntity> {

    // 注册
    Observable<Account> register(AccountEntity accountEntity);

    // 查询账号是否已注册
    Observable<HaveRegisterEntity> checkEmailOrPhoneRegister(String email_or_phone);

    // 登陆
    Observable<Account> login(AccountEntity accountEntity);

    //登陆验证
    Observable<Account> loginCheck(AccountEntity accountEntity);

    // 第三方登陆
    Observable<Account> loginByOtherPlatform(AccountEntity accountEntity);

    // 登出
    Observable<NetStatus> logout(AccountEntity accountEntity);

    //find password
    Observable<Account> FindPassword(AccountEntity accountEntity);

    //update AccessToken
    Observable<Account> getAccessToken(AccountEntity accountEntity);

    // 获取账户信息
    Observable<Account> getAccountById(AccountEntity accountEntity);

}
