/*
 * Groups call-status command builders and parsers on top of BaseBleEntity. Each of the four
 * builders returns null and the two parsers have empty bodies, so a caller must handle a null
 * command.
 */
package com.cyrero.movebond.ble.bleEntity;

public class CallBleEntity extends BaseBleEntity {

    public byte[] makeSendCallStatusRingingCommand() {
        return null;
    }

    public void parseSendCallStatusRingingByte(byte[] bytes) {

    }

    public byte[] makeSendCallStatusAcceptCommand() {
        return null;
    }

    public void parseSendCallStatusAcceptByte(byte[] bytes) {

    }

    public byte[] makeSendCallStatusRejectCommand() {
        return null;
    }

    public byte[] makeSendCallStatusUnprocessCommand() {
        return null;
    }
}
