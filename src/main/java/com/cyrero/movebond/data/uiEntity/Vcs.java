package com.cyrero.movebond.data.uiEntity;

/**
 * Verification code request and reply as the screens use it. Field names match
 * {@link com.cyrero.movebond.data.entity.VcsEntity}.
 */
public class Vcs extends BaseUiEntity {

    private String to;
    private int type;
    private String language;
    private String sid;
    private String vcode;

    public void setTo(String to) {
        this.to = to;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getVcode() {
        return vcode;
    }

    public void setVcode(String vcode) {
        this.vcode = vcode;
    }
}
