/*
 * Builds an empty gesture sync command and accepts reply bytes without reading them.
 */
package com.cyrero.movebond.ble.bleEntity;

public class SyncGestureBleEntity extends BaseBleEntity {

    public byte[] makeSyncGestureCommand() {
        byte[] result = new byte[0];
        return result;
    }

    public void parseSyncGestureByte(byte[] data) {
    }

}
