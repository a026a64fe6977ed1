/*
 * Fluent contract: the setters return RiseNumberTextView, so calls chain before start().
 */
package com.cyrero.movebond.models.fitness.widget;

public interface IRiseNumberBase {
    RiseNumberTextView withNumber(int number);

    RiseNumberTextView withNumber(float number);

    RiseNumberTextView setDuration(long time);

    void setOnEnd(RiseNumberTextView.EndListener callback);

    void start();
}
