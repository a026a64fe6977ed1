package com.cyrero.movebond.ble.bleEntity;

import android.os.Build;

import com.cyrero.movebond.ble.BleCommand;
import com.cyrero.movebond.processSync.CloudURL;

/**
 * Login and token messages of the band module (86). The login carries this phone's user id and
 * device name, the token is the user id the band keeps for its owner.
 */
public class BindBleEntity extends BaseBleEntity {
    private String userId;
    private String deviceName;
    private String token;
    /**
     * First byte of a login reply: 0 is success. -1 when the reply was empty.
     */
    private int loginCode = -1;

    public BindBleEntity() {
    }

    /**
     * Login value for the current user and this phone, the same [uidLen][uid][nameLen][name] value
     * BleCmdService's own login sends: user CloudURL.USER_ID(), name Build.DEVICE.
     */
    public byte[] makeLoginCommand() {
        userId = CloudURL.USER_ID();
        deviceName = Build.DEVICE;
        return BleCommand.makeBindCommandValue(userId, deviceName);
    }

    /**
     * The token written to the band is the current user id, encoded with the platform default
     * charset as BleCmdService.writeToken does.
     */
    public byte[] makeTokenCommand() {
        token = CloudURL.USER_ID();
        return token.getBytes();
    }

    /**
     * Keeps the reply in pkg and its first byte as the login code.
     */
    public void parseLoginByte(byte[] bytes) {
        setPkg(bytes);
        loginCode = (bytes != null && bytes.length >= 1) ? bytes[0] : -1;
    }

    /**
     * The token is the reply as text (platform default charset, as BleCmdService reads it). An
     * empty reply means the band holds no token.
     */
    public void parseReadTokenByte(byte[] bytes) {
        setPkg(bytes);
        token = (bytes != null && bytes.length > 0) ? new String(bytes) : null;
    }

    @Override
    public String toString() {
        return "BindBleEntity{" +
                "userId='" + userId + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", token='" + token + '\'' +
                ", loginCode=" + loginCode +
                '}';
    }
}
