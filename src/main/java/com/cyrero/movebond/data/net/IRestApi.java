/*
 * Defines the generic entity calls that each I…Api interface here extends, typed by a BaseEntity
 * subtype T. Every call takes a T as its request plus optional trailing url varargs, and returns
 * an RxJava Observable. Adds, updates and deletes report a NetStatus. Reads emit models of a
 * caller-chosen type M, either singly or as a List.
 */
package com.cyrero.movebond.data.net;

import android.support.annotation.Nullable;

import com.cyrero.movebond.data.entity.BaseEntity;
import com.cyrero.movebond.data.entity.BaseListEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;

import java.lang.reflect.Type;
import java.util.List;

import rx.Observable;

public interface IRestApi<T extends BaseEntity> {
    /**
     * 添加一个新的模型.
     */
    Observable<NetStatus> addT(T t,Class<?> modelT,@Nullable String... url);

    /**
     * 添加一个新的Model,并且传递body数据
     */
    Observable<NetStatus> addTList(T t,Type wrapperModelClass,Object body,@Nullable String... url);

    /**
     * 获取所有的Model.
     */
    <M> Observable<List<M>> findAllT(T t, Type wrapperEntityClass,Class<M> modelClass,@Nullable String... url);

    /**
     * 根据id获取一个.
     */
    <M> Observable<M> findTById(T t,Class<T> EntityClass,Class<M> modelClass,@Nullable String... url);

    /**
     * 获取所有的Model列表.(总包裹为b的json模型)
     */
    <E extends BaseListEntity<T>, M> Observable<List<M>> findWrapAllT(T t,Class<E> wrapperEntityClass,Class<M> modelClass,@Nullable String... url);

    /**
     * 更新所有的
     */
    Observable<NetStatus> updateT(T t,Class<?> modelT,@Nullable String... url);

    /**
     * 更新所有的
     */
    Observable<NetStatus> updateTByPatch(T t,Class<?> modelT,@Nullable String... url);

    /**
     * 更新所有的,并且传递body数据
     */
    Observable<NetStatus> updateTList(T t,Type wrapperModelClass,Object body,@Nullable String... url);

    /**
     * 删除实体Model.
     */
    Observable<NetStatus> deleteT(T t,@Nullable String... url);

    /**
     * 删除实体List Model.
     */
    Observable<NetStatus> deleteTList(T t,@Nullable String... url);

    /**
     * 删除实体Model,并且传递body数据
     */
    Observable<NetStatus> deleteBodyT(T t,Type wrapperModelClass,Object body,@Nullable String... url);
}
