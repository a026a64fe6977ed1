/*
 * Callback that hands back a value of type T on success or on failure.
 */
package com.cyrero.movebond.data.interactor;

public interface DataCallback<T> {
    void success(T obj);
    void failed(T obj);
}
