package com.cyrero.movebond.data.entity;

import java.util.List;

/**
 * Lets an entity that wraps a list of T expose it through one generic call.
 */
public interface BaseListEntity<T> {
    List<T> getListT();
}
