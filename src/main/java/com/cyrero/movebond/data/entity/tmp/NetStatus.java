package com.cyrero.movebond.data.entity.tmp;

import com.google.gson.annotations.SerializedName;

/**
 * Status part of a cloud reply, read by Gson from keys such as
 * {"error_id":0,"error_msg":"..."}. error_id 0 ({@link ErrorCode#SUCCESS}) means success; a
 * NetStatus built with the no-argument constructor therefore reports success.
 */
public class NetStatus {

    @SerializedName("error_id")
    private int error_id;
    @SerializedName("error_msg")
    private String error_msg;

    public int getError_id() {
        return error_id;
    }

    public String getError_msg() {
        return error_msg;
    }

    @Override
    public String toString() {
        return "NetStatus{error_id=" + error_id + ", error_msg='" + error_msg + "'}";
    }
}
