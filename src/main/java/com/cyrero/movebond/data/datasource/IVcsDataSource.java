package com.cyrero.movebond.data.datasource;

import android.support.annotation.Nullable;

import com.cyrero.movebond.data.entity.VcsEntity;
import com.cyrero.movebond.data.uiEntity.Vcs;

import rx.Observable;

/**
 * Interface that represents a data source from where we get Vcs.
 */
public interface IVcsDataSource extends IEntityDataSource<VcsEntity> {


    /**
     * Unlike the generic writes, this takes a paramClass but emits a Vcs, not a NetStatus.
     */
    Observable<Vcs> sendVcode(VcsEntity vcsEntity, Class<?> paramClass,@Nullable String... urlParam);
}
