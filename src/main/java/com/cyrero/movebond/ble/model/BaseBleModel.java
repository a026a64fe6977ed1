/*
 * Common base for the per-feature BLE models. It keeps the Context given at construction and
 * declares dispatchCommand, through which each model receives device frames routed by kid.
 */
package com.cyrero.movebond.ble.model;

import android.content.Context;

public abstract class BaseBleModel {

    private Context mContext;

    public BaseBleModel(Context context){
        this.mContext = context;
    }

    public Context getAccountContext(){
        return this.mContext;
    }

    /**
     * 处理分发Command
     * @param kid 消息id 判断是分配给哪个功能
     * @param data 消息内容
     */
    public abstract void dispatchCommand(int kid,long dlen,byte[] data);

}
