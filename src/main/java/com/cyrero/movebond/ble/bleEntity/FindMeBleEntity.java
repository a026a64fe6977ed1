/*
 * Handles find-my-watch and find-my-phone messages over BaseBleEntity. Only the two watch parsers
 * act, by logging the array.
 */
package com.cyrero.movebond.ble.bleEntity;

import com.cyrero.movebond.util.LogUtil;

public class FindMeBleEntity extends BaseBleEntity {
    public FindMeBleEntity() {
    }

    public byte[] makeFindMyWatchCommand() {
        return null;
    }

    public void parseFindMyWatchByte(byte[] bytes) {
        // bytes.toString() logs the array's type and hash, not its contents, and a null array
        // throws NullPointerException.
        LogUtil.d("parseFindMyWatchByte", bytes.toString());
    }

    public void parseFindMyWatchResultByte(byte[] bytes) {
        setPkg(bytes);
        LogUtil.d("parseFindMyWatchResultByte", bytes.toString());
    }
    public  void parseFindMyPhoneStartByte(byte[] bytes){

    }
    public  void parseFindMyPhoneCancelByte(byte[] bytes){

    }
}
