package com.cyrero.movebond.models.fitness.widget;

/**
 * Callbacks a pull-to-refresh header gets as the drag position and refresh state change.
 */
public interface RefreshHeader {

    /**
     * 位置发生改变
     *
     * @param currentPos 当前位置
     * @param lastPos    上一次位置
     * @param height     回弹高度
     * @param isTouch    是不是手指移动状态
     * @param mStatus    当前状态
     */
    void onPositionChange(float currentPos, float lastPos, float height, boolean isTouch, State mStatus);


    /**
     * 下拉刷新状态
     */
    void pull();


    /**
     * 刷新中状态
     */
    void refreshing();

    /**
     * 完成状态
     */
    void complete();

    /**
     * Returns the header to its idle state.
     */
    void reset();

}
