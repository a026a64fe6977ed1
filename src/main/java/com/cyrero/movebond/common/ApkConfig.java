/*
 * Compile-time switches for debug logging, network protocol version checking and Bluetooth
 * bonding, plus the app's protocol version number.
 */
package com.cyrero.movebond.common;

public class ApkConfig {
    public static final boolean DEBUG = false;
    public static final boolean ProtocolVersionCheckEnable = false;//true 对网络协议版本号做检查, false:不对协议检查
    public static final boolean BT_BOND_ENABLE = false;
    public static final int APK_PROTOCOL_VERSION = 0; //目前apk协议版本号
}
