/*
 * Encodes a version string into an outgoing byte payload and decodes a device reply into a flag
 * and an offset index. getOtaState reads the version set through setVersion, and parseOtaStateByte
 * fills the flag and offsetIndex that the getters then return.
 */
package com.cyrero.movebond.ble.bleEntity;

import com.cyrero.movebond.util.ByteUtil;
import com.cyrero.movebond.util.TextUtil;

public class OtaBleEntity extends BaseBleEntity {
    public static final String TAG = "OtaBleEntity";

    private String version;
    private int flag;
    private int offsetIndex;


    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getOffsetIndex() {
        return offsetIndex;
    }

    public void setOffsetIndex(int offsetIndex) {
        this.offsetIndex = offsetIndex;
    }

    /**
     * Builds a length-prefixed payload, so "1.2" gives {3, '1', '.', '2'}. A null or blank version
     * gives an empty array instead.
     */
    public byte[] getOtaState() {
        byte[] bytes;
        if (!TextUtil.isBlank(version)) {
            bytes = new byte[version.length() + 1];
            bytes[0] = (byte) version.length();
            System.arraycopy(version.getBytes(), 0, bytes, 1, version.length());
        } else {
            bytes = new byte[0];
        }
        return bytes;
    }

    public void parseOtaStateByte(byte[] bytes) {
        // The masking makes the flag unsigned (0 to 255). bytes needs at least one element, and
        // offsetIndex is read with ByteUtil.getIntByStart only when more than one byte arrived.
        this.flag = bytes[0] & 0xff;
        if (bytes.length > 1) {
            this.offsetIndex = ByteUtil.getIntByStart(bytes, 4);
        }
    }

    @Override
    public String toString() {
        return "OtaBleEntity{" +
                "version='" + version + '\'' +
                ", flag=" + flag +
                ", offsetIndex=" + offsetIndex +
                '}';
    }
}
