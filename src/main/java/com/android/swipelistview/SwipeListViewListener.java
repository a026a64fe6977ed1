/*
 * Callbacks a swipeable list reports to its owner: clicks on a row's front or back view, open and
 * close progress, moves, dismissals and list changes.
 */
package com.android.swipelistview;

public interface SwipeListViewListener {
    void onClickFrontView(int position);
    void onClickBackView(int position);
    
    void onOpened(int position, boolean toRight);
    
    void onClosed(int position, boolean fromRight);
    
    void onListChanged();
    
    void onMove(int position, float x);
    
    void onStartOpen(int position, int action, boolean right);
    
    void onStartClose(int position, boolean right);
    
    void onDismiss(int[] reverseSortedPositions);
    
    int onChangeSwipeMode(int position);
    
}
