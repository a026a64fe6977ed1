/*
 * Carries echo text for a factory test. makeSendEchoCommand turns the text into bytes and
 * parseSendEchoByte turns received bytes back into text, both with the platform default charset.
 */
package com.cyrero.movebond.ble.bleEntity;

public class FactoryTestBleEntity extends BaseBleEntity {
    private String echoText;

    public FactoryTestBleEntity() {

    }

    public String getEchoText() {
        return echoText;
    }

    public void setEchoText(String echoText) {
        this.echoText = echoText;
    }

    /**
     * With no echo text set, a fixed four-byte pattern is returned; otherwise the text's bytes are
     * returned, so "ab" gives two bytes.
     */
    public byte[] makeSendEchoCommand() {
        byte[] echoBytes = new byte[]{0x01, 0x02, 0x03, 0x04};
        if (echoText != null) {
            echoBytes = echoText.getBytes();
        }
        return echoBytes;
    }

    public void parseSendEchoByte(byte[] bytes) {
        // Null or empty input keeps the previous text.
        if (bytes != null && bytes.length > 0) {
            echoText = new String(bytes);
        }
    }


    @Override
    public String toString() {
        return "FactoryTestBleEntity{" +
                "echoText='" + echoText + '\'' +
                '}';
    }
}
