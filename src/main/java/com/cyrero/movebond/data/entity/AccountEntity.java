package com.cyrero.movebond.data.entity;

import com.cyrero.movebond.data.net.WebAPI;
import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped account record, sent as the body of login, register, password and profile requests
 * and read back from their replies, e.g.
 * {"uid":"...","username":"...","nickname":"...","profile":"7,c47b0c7314","gender":"male",
 * "height":171,"weight":70,"unit_value":0,"birthday":476985600000,"mtime":1473417279,
 * "access_token":"...","expired_at":1576009013,"expired_time":"..."}.
 * The field names must stay equal to those of {@link com.cyrero.movebond.data.uiEntity.Account},
 * since values cross by NetUtil.copyPriperties; only the two expiry fields use another JSON key.
 */
public class AccountEntity extends BaseEntity {

    @SerializedName("uid")
    private String uid;

    @SerializedName("username")
    private String username;

    @SerializedName("password")
    private String password;

    @SerializedName("new_password")
    private String new_password;

    @SerializedName("nickname")
    private String nickname;

    /**
     * File id of the avatar in the file service (fs).
     */
    @SerializedName("profile")
    private String profile;

    @SerializedName("email")
    private String email;

    @SerializedName("phone")
    private String phone;

    /**
     * "male" or "female".
     */
    @SerializedName("gender")
    private String gender;

    @SerializedName("height")
    private int height;

    @SerializedName("weight")
    private int weight;

    @SerializedName("birthday")
    private long birthday;

    @SerializedName("birth_date")
    private int birth_date;

    @SerializedName("birth_month")
    private int birth_month;

    @SerializedName("birth_year")
    private int birth_year;

    @SerializedName("age")
    private int age;

    /**
     * Third-party platform of a tplogin account, e.g. "google", "twitter" or "facebook".
     */
    @SerializedName("platform")
    private String platform;

    @SerializedName("openid")
    private String openid;

    @SerializedName("secret")
    private String secret;

    @SerializedName("access_token")
    private String access_token;

    @SerializedName("expired_at")
    private long access_expired_at;

    @SerializedName("expired_time")
    private String access_expired_time;

    @SerializedName("unit_value")
    private int unit_value;

    @SerializedName("unit_weight_value")
    private int unit_weight_value;

    @SerializedName("mtime")
    private long mtime;

    @SerializedName("orientation")
    private int orientation;

    @SerializedName("language")
    private String language;

    /**
     * Session id and code of the verification code service (vcs), sent with register and
     * password requests.
     */
    @SerializedName("sid")
    private String sid;

    @SerializedName("vcode")
    private String vcode;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * The uid keys both the account URL and the cache file.
     */
    @Override
    public String getEntityId() {
        return uid;
    }

    @Override
    public String getEntityDefaultFileName() {
        return AccountEntity.class.getSimpleName();
    }

    /**
     * {$1} is the uid.
     */
    @Override
    public String GetTURL() {
        return WebAPI.API_URL_ACOUNT;
    }

    @Override
    public String GetListTURL() {
        return WebAPI.API_URL_ALL_ACOUNTS;
    }
}
