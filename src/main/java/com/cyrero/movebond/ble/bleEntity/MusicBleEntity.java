/*
 * Tracks a music play state and converts it to and from a single byte. The other iPod builders
 * return null and their parsers are empty.
 */
package com.cyrero.movebond.ble.bleEntity;

public class MusicBleEntity extends BaseBleEntity {

    private int musicPlaySate;

    /**
     * Expected values for musicPlaySate; the setter and the parser accept any value, so nothing
     * limits the field to these two.
     */
    public static final int MUSIC_PLAYING = 0x01;
    public static final int MUSIC_STOPING = 0x00;

    public int getMusicPlaySate() {
        return musicPlaySate;
    }

    public void setMusicPlaySate(int musicPlaySate) {
        this.musicPlaySate = musicPlaySate;
    }

    public byte[] makeOpenIpodCommand() {
        return null;
    }

    public void parseOpenIpodByte(byte[] bytes) {

    }

    public byte[] makePlayIpodCommand() {
        return null;
    }

    public void parsePlayIpodByte(byte[] bytes) {

    }

    public byte[] makeStopIpodCommand() {
        return null;
    }

    public byte[] makeNextIpodCommand() {
        return null;
    }

    public void parseStopIpodByte(byte[] bytes) {

    }

    public void parseNextIpodByte(byte[] bytes) {

    }


    public byte[] makeInterruptIpodCommand() {
        return null;
    }


    /**
     * Sends only the low 8 bits, so state 1 gives {0x01} and 256 would give {0x00}.
     */
    public byte[] makePlayStateIpodCommand() {
        byte[] playStateBytes = new byte[1];
        playStateBytes[0] = (byte) (musicPlaySate & 0xFF);
        return playStateBytes;
    }

    public void parsePlayStateIpodCommand(byte[] bytes) {
        if (bytes != null && bytes.length > 0) {
            // Masks the byte to an unsigned 0 to 255 value; null or empty input keeps the previous
            // state.
            musicPlaySate = bytes[0] & 0xFF;
        }
    }

}
