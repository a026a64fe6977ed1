/*
 * Extends the generic VcsEntity repository with sendVcode, which takes a target class and optional
 * URL params and emits Vcs.
 */
package com.cyrero.movebond.data.repository;

import android.support.annotation.Nullable;

import com.cyrero.movebond.data.entity.VcsEntity;
import com.cyrero.movebond.data.uiEntity.Vcs;

import rx.Observable;

public interface IVcsRepository extends IDataRepository<VcsEntity> {
    Observable<Vcs> sendVcode(VcsEntity vcode, Class<?> c, @Nullable String... urlParams);
}
