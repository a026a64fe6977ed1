/*
 * Defines a generic contract, parameterized by the request entity type T, for reading and writing
 * entities as Rx Observables. Reads take a target class or a reflective Type, so each
 * implementation can map results into caller-chosen M values. Every write and delete emits a
 * NetStatus. Each method ends in Nullable string varargs, so callers may pass none, several or
 * null.
 */
package com.cyrero.movebond.data.datasource;

import android.support.annotation.Nullable;

import com.cyrero.movebond.data.entity.BaseListEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;

import java.lang.reflect.Type;
import java.util.List;

import rx.Observable;

public interface IEntityDataSource<T> {

    <E extends BaseListEntity<T>, M> Observable<List<M>> getWrapListEntity(T mEntity, Class<E> eClass,
                                                                           Class<M> mClass, @Nullable String... urlParam);

    <M> Observable<List<M>> getEntityList(T mEntity, Type type, Class<M> mClass, @Nullable String... urlParam);

    <M> Observable<M> getEntityByIdT(T mEntity, Class<T> rClass, Class<M> mClass, @Nullable String... urlParam);

    Observable<NetStatus> addEntity(T entity, Class<?> paramClass, @Nullable String... urlParam);

    /**
     * Besides the entity, list writes take a reflective Type and a separate object, so what is
     * sent need not be T itself.
     */
    Observable<NetStatus> addEntityList(T entity, Type paramType, Object paramObject, @Nullable String... urlParam);

    Observable<NetStatus> updateEntity(T t, Class<?> paramClass, @Nullable String... urlParam);

    Observable<NetStatus> updateTByPatch(T mEntity, Class<?> paramClass, @Nullable String... urlParam);

    Observable<NetStatus> updateEntityList(T mEntity, Type paramType, Object parmaObject, @Nullable String... urlParam);

    Observable<NetStatus> deleteBodyEntity(T mEntity, Type paramType, Object paramObject, @Nullable String... urlParam);

    /**
     * The single and list deletes take only the entity and varargs, while deleteBodyEntity also
     * carries a Type and a separate object.
     */
    Observable<NetStatus> deleteEntity(T mEntity, @Nullable String... urlParam);

    Observable<NetStatus> deleteEntityList(T mEntity, @Nullable String... urlParam);

}
