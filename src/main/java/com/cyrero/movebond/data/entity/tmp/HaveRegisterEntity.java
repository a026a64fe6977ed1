/*
 * Carries two flags read from the JSON keys isme and registered. Either key missing leaves its
 * flag false, and the first getter is named isme(), matching the key.
 */
package com.cyrero.movebond.data.entity.tmp;

import com.google.gson.annotations.SerializedName;

public class HaveRegisterEntity {

    @SerializedName("isme")
    private boolean isme;
    @SerializedName("registered")
    private boolean registered;

    public boolean isme() {
        return isme;
    }

    public void setIsme(boolean isme) {
        this.isme = isme;
    }

    public boolean isRegistered() {
        return registered;
    }

    public void setRegistered(boolean registered) {
        this.registered = registered;
    }
}
