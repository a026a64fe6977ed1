/*
 * Exposes a list of items of any element type through one getter.
 */
package com.cyrero.movebond.models.me.crop_view;

import java.util.List;

public interface AbstructProvider {
    List<?> getList();
}
