/*
 * Callback interface with one method that receives a long id.
 */
package com.cyrero.movebond.models.fitness.widget;

public interface IOnClickListener {
    void gotoFragment(long id);
}
