/*
 * Callback contract that extends BleCommand.BleCommandCallback with hooks for device discovery,
 * connection and disconnection, login, errors, command and char channel state, send progress, RSSI
 * changes and speed switching.
 */
package com.cyrero.movebond.ble;

public interface BleCmdManagerCallback extends BleCommand.BleCommandCallback{

    void onDeviceFound();

    void onDeviceConnected();

    void onDeviceDisconnected();

    void onLoginSuccess();

    void onError(String oper, int error);

    boolean requestLogin();

    void onCommandChannelIdle();

    boolean isLogin();

    void onCommandWriteSuccess();

    void onSendSuccess(float percent, long sentCnt, long totalCnt);

    void onCharChannelIdle();

    void onNotificationEnabled();

    void setCommandChannelBusy(String msg);

    void appendCommand(Runnable command, int type, int size);

    void onRssiChange(int rssi);

    void setBtOk();

    void setHighSpeed();

    void setLowSpeed();
}
