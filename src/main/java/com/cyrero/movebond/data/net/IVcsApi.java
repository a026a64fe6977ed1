/*
 * Adds a send-code call over VcsEntity that emits a Vcs. Like the inherited addT, it also takes a
 * model Class and optional url varargs.
 */
package com.cyrero.movebond.data.net;

import android.support.annotation.Nullable;

import com.cyrero.movebond.data.entity.VcsEntity;
import com.cyrero.movebond.data.uiEntity.Vcs;

import rx.Observable;

public interface IVcsApi extends IRestApi<VcsEntity> {
    //发送验证码
    Observable<Vcs> sendVcode(VcsEntity vcsEntity,Class<?> modelT,@Nullable String... url);
}
