package com.cyrero.movebond.data.cache;

import rx.Observable;

/**
 * Abstract definition of the data layer cache that is common for all of entities,
 * provides methods to manage the state of the cache and
 * common mechanism (机制)
 * to store and retrieve data as results of operation data
 */
public interface IEntityCache<T> {

    /**
     * Check if an element (Entity) exists in the cache.
     *
     * @param accountEntity The entity used to look for inside the cache.
     * @return true if the element is cached, otherwise false.
     */
    boolean isCached(T accountEntity);

    /**
     * Check if the cache is expired.
     * 检查缓存是否过期
     *
     * @return true, the cache is expired, otherwise false.
     */
    boolean isExpired();

    /**
     * Get an {@link Observable} which will emit an M.
     *
     * @param accountEntity The entity to retrieve data for.
     */
    <M> Observable<M> get(T accountEntity, Class<M> mClass);

    /**
     * Put an element(Entity) in the cache 存入缓存
     * T:泛型的类型，M：泛型的类型
     *
     * @param accountEntity Element to insert in the cache.
     */
    <M> void put(T accountEntity, M m, Class<M> mClass);

    /**
     * Evict all elements from the cache.
     * 清空所有的缓存
     */
    void evictAll();
}
