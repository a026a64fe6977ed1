/*
 * Holds the fields that each entity class shown here inherits: an acknowledgement flag, an error
 * code, an sid and a raw packet byte array. They are exposed through plain getters and setters
 * with no validation, and setPkg keeps the caller's array reference.
 */
package com.cyrero.movebond.ble.bleEntity;

public class BaseBleEntity  {
    private boolean isAck;
    private int errorCode;
    private int sid;
    private byte[] pkg;

    public boolean isAck() {
        return isAck;
    }

    public void setAck(boolean ack) {
        isAck = ack;

    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public byte[] getPkg() {
        return pkg;
    }

    public void setPkg(byte[] pkg) {
        this.pkg = pkg;
    }
}
