/*
 * Generic RxJava repository contract that every interface here extends, parameterised on the
 * request entity type T. Add, update and delete calls emit a NetStatus, while reads emit converted
 * results. Each method ends with optional String varargs params, marked @Nullable.
 */
package com.cyrero.movebond.data.repository;

import android.support.annotation.Nullable;

import com.cyrero.movebond.data.entity.BaseListEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;

import java.lang.reflect.Type;
import java.util.List;

import rx.Observable;

public interface IDataRepository<T> {

    Observable<NetStatus> addT(T data, Class<?> convertTo, @Nullable String... params);

    /**
     * The list variants take a reflective Type, which can describe generic types such as List<X>
     * that a Class object cannot, plus a separate Object dataT payload.
     */
    Observable<NetStatus> addTList(T data, Type type,Object dataT, @Nullable String... params);

    Observable<NetStatus> updateT(T data, Class<?> convertTo, @Nullable String... params);

    /**
     * updateTByPatch has exactly the same parameters as updateT; only the method name separates
     * them.
     */
    Observable<NetStatus> updateTByPatch(T data, Class<?> convertTo, @Nullable String... params);

    Observable<NetStatus> updateTList(T data, Type type,Object dataT, @Nullable String... params);

    <M> Observable<M> getT(T data, Class<T> response2T, Class<M> convertTo, @Nullable String... params);

    <M> Observable<List<M>> getListT(T data, Type type, Class<M> convertTo, @Nullable String... params);

    <E extends BaseListEntity<T>, M> Observable<List<M>> getWrapListT(T data, Class<E> wrapperClass, Class<M> convertTo, @Nullable String... params);

    Observable<NetStatus> deleteT(T data, @Nullable String... params);

    Observable<NetStatus> deleteTList(T data, @Nullable String... params);

    /**
     * Unlike deleteT and deleteTList, deleteBodyT takes the same Type and dataT arguments as the
     * list add and update calls.
     */
    Observable<NetStatus> deleteBodyT(T data, Type type, Object dataT, @Nullable String... params);
}
