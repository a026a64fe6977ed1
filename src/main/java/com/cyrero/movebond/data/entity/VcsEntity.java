package com.cyrero.movebond.data.entity;

import com.cyrero.movebond.data.net.WebAPI;
import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped request of the verification code service (vcs). Sending a code posts
 * {"to":"...","type":0,"language":"zh"} and the reply carries the session id "sid"; checking posts
 * the "vcode" to vcs/{sid} and deleting sends DELETE vcs/{sid}.
 */
public class VcsEntity extends BaseEntity {

    /**
     * Email address or phone number the code is sent to.
     */
    @SerializedName("to")
    private String to;

    /**
     * 0 for register, 1 for finding a password.
     */
    @SerializedName("type")
    private int type;

    @SerializedName("language")
    private String language;

    @SerializedName("sid")
    private String sid;

    @SerializedName("vcode")
    private String vcode;

    public String getSid() {
        return sid;
    }

    @Override
    public String getEntityId() {
        return sid;
    }

    @Override
    public String getEntityDefaultFileName() {
        return VcsEntity.class.getSimpleName();
    }

    /**
     * {$1} is the sid.
     */
    @Override
    public String GetTURL() {
        return WebAPI.API_URL_VCS;
    }

    @Override
    public String GetListTURL() {
        return WebAPI.API_URL_ALL_VCS;
    }
}
