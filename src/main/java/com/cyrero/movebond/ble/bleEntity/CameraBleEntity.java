/*
 * Groups camera command builders and parsers on top of BaseBleEntity. All eight byte-array methods
 * return null and all three parse methods have empty bodies, so callers must treat every command
 * as null.
 */
package com.cyrero.movebond.ble.bleEntity;

public class CameraBleEntity extends BaseBleEntity {

    public CameraBleEntity() {
        super();
    }

    public byte[] makeOpenCameraCommand() {
        return null;
    }

    public void parseOpenCameraByte(byte[] bytes) {

    }

    public byte[] makeExitCameraCommand() {
        return null;
    }

    public void parseExitCameraByte(byte[] bytes) {

    }

    public byte[] makeCaptureCameraCommand() {
        return null;
    }

    /**
     * Unlike the other parsers, takes no byte array argument.
     */
    public void parseCaptureCameraCommand() {

    }
    public byte[] openSuccessCameraCommand() {
        return null;

    }
    public byte[] closeSuccessCameraCommand() {
        return null;

    }
    public byte[] openFailCameraCommand() {
        return null;

    }
    public byte[] captureSuccessCommand() {
        return null;

    }
    public byte[] captureFailCommand() {
        return null;

    }
}
