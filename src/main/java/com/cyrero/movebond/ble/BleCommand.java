package com.cyrero.movebond.ble;

import com.cyrero.movebond.util.LogUtil;

import java.nio.charset.Charset;
import java.util.List;
import java.util.Locale;

/**
 * Packet framing of the band's command channel. All multi-byte fields are little-endian.
 * <pre>
 * Header (HEARD_TOTAL_LEN = 8 bytes)
 *   [0..1] magic 0xABBA (byte 0 = 0xBA, byte 1 = 0xAB)
 *   [2]    ack flag: 0 = command packet, 1 = ack packet
 *   [3]    reserved, 0
 *   [4..5] total packet length, header included
 *   [6..7] sequence count (the low 16 bits of the sid)
 * Payload
 *   [8]    module id (CommandKeyEnum.mModuleId)
 *   [9]    key (CommandKeyEnum.mKey)
 *   [10..] value, may be empty
 * </pre>
 * A sid is (moduleId &lt;&lt; 24) | (key &lt;&lt; 16) | (sequence count &amp; 0xFFFF). getNewSid counts up
 * one shared sequence for every command the app sends; getSidByPktInfo rebuilds the sid from a
 * received header and payload.
 * <p/>
 * An ack packet is a header with the ack flag set and, as payload, only the module id and key of
 * the acknowledged command (10 bytes). Every command packet is acknowledged: the app matches an
 * incoming ack to a queued command with the same module id and key, falling back to the exact sid;
 * the app's own acks carry the acknowledged module id and key with the app's current sequence
 * count.
 * <p/>
 * Login, bind and unbind values are the user id and a name, each as one length byte followed by
 * that many UTF-8 bytes: [uidLen][uid][nameLen][name]. Login is sent as LOGIN (86, 2) with the
 * phone's device name, bind as BIND (86, 1) and unbind as UNBIND (86, 4) with the phone's
 * Bluetooth name.
 * <p/>
 * A packet is written in 20-byte segments, the first one starting with the header; the receiver
 * appends segments until it holds the header's total length. A packet is at most 512 bytes, or
 * the length given to setPktLength.
 */
public class BleCommand {
    private static final String TAG = "ST/BleCommand";

    private static final int MAGIC = 0xABBA;
    private static final int HEARD_TOTAL_LEN = 8;
    /**
     * Module id and key in front of the value.
     */
    private static final int KEY_LEN = 2;

    private static final Charset CHARSET = Charset.forName("UTF-8");

    private static int sPktLength = 512;
    private static int sSeqCount = 0;

    /**
     * Callbacks for commands received from the band, plus the send-queue events BleCmdManager
     * reports.
     */
    public interface BleCommandCallback {

        void onSendCommandChannelIdle();

        void showToast(String text);

        void onConnected();

        void onSetSpeedRsp(boolean rsp);

        void onCommonCmdCallback(long curtime, int cmd);

        void onCommonAckCallback(long curtime, int modelID, int keyID, byte[] value);

        void onGetCUREFDataCallback(long curtime, byte[] value);

        void onBindQuickBindCallback(long curtime, boolean result);

        void onBindBindCallback(long curtime, boolean result);

        void onBindLoginCallback(long curtime, boolean result, int errcode);

        void onCheckProtocolVersionCallback(int ret);

        void onGetTokenCallback(byte[] result);

        void addReSendQueue(int sid);
    }

    public static void setPktLength(int length) {
        sPktLength = length;
    }

    /**
     * Longest value that still fits in one packet.
     */
    public static int getValueMaxLength() {
        return sPktLength - HEARD_TOTAL_LEN - KEY_LEN;
    }

    private static int makeSid(int moduleId, int key, int seqCount) {
        return ((moduleId & 0xFF) << 24) | ((key & 0xFF) << 16) | (seqCount & 0xFFFF);
    }

    /**
     * Counts the sequence up by one and returns the sid of the next command.
     */
    public static synchronized int getNewSid(int moduleId, int key) {
        sSeqCount++;
        return makeSid(moduleId, key, sSeqCount);
    }

    public static int getNewSid(JRDCommand.CMDEnum cmd) {
        return getNewSid(cmd.mModuleId, cmd.mKey);
    }

    /**
     * The sid for moduleId and key at the current sequence count, without counting up.
     */
    public static synchronized int getCurrentSid(int moduleId, int key) {
        return makeSid(moduleId, key, sSeqCount);
    }

    /**
     * The running count; it is not cut to 16 bits.
     */
    public static synchronized int getCurrentSeqCount() {
        return sSeqCount;
    }

    public static int getSeqCountBySid(int sid) {
        return sid & 0xFFFF;
    }

    private static int getShort(byte[] pkt, int offset) {
        return (pkt[offset] & 0xFF) | ((pkt[offset + 1] & 0xFF) << 8);
    }

    private static void putShort(byte[] pkt, int offset, int value) {
        pkt[offset] = (byte) (value & 0xFF);
        pkt[offset + 1] = (byte) ((value >> 8) & 0xFF);
    }

    /**
     * Returns 0 when the packet is too short to hold the magic.
     */
    public static int getMagic(byte[] pkt) {
        if (pkt.length < 2) {
            return 0;
        }
        return getShort(pkt, 0);
    }

    public static boolean getAck(byte[] pkt) {
        return pkt[2] != 0;
    }

    public static int getLen(byte[] pkt) {
        return getShort(pkt, 4);
    }

    private static int getSeqCount(byte[] pkt) {
        return getShort(pkt, 6);
    }

    /**
     * Sid from the header's sequence count and the payload's module id and key. A packet (or
     * first segment) holding only the header gives the sequence count alone.
     */
    public static int getSidByPktInfo(byte[] pkt) {
        if (pkt.length < HEARD_TOTAL_LEN + KEY_LEN) {
            return getSeqCount(pkt);
        }
        return makeSid(pkt[8], pkt[9], getSeqCount(pkt));
    }

    private static byte[] createPacket(boolean ack, int sid, byte[] value) {
        int valueLen = (value == null) ? 0 : value.length;
        byte[] pkt = new byte[HEARD_TOTAL_LEN + KEY_LEN + valueLen];
        putShort(pkt, 0, MAGIC);
        pkt[2] = (byte) (ack ? 1 : 0);
        pkt[3] = 0;
        putShort(pkt, 4, pkt.length);
        putShort(pkt, 6, getSeqCountBySid(sid));
        pkt[8] = (byte) ((sid >> 24) & 0xFF);
        pkt[9] = (byte) ((sid >> 16) & 0xFF);
        if (valueLen > 0) {
            System.arraycopy(value, 0, pkt, HEARD_TOTAL_LEN + KEY_LEN, valueLen);
        }
        return pkt;
    }

    /**
     * Command packet for key at the current sequence count, so getNewSid must be called first.
     * A null value sends an empty value.
     */
    public static byte[] createCommondPacket(CommandKeyEnum key, byte[] value) {
        return createPacket(false, getCurrentSid(key.mModuleId, key.mKey), value);
    }

    /**
     * Ack for the command with this sid: its module id, key and sequence count, no value.
     */
    public static byte[] createAckPacket(int sid) {
        return createPacket(true, sid, null);
    }

    /**
     * [uidLen][uid][nameLen][name], UTF-8; null is sent as empty.
     */
    private static byte[] makeUserValue(String uid, String name) {
        byte[] uidBytes = (uid == null ? "" : uid).getBytes(CHARSET);
        byte[] nameBytes = (name == null ? "" : name).getBytes(CHARSET);
        byte[] value = new byte[1 + uidBytes.length + 1 + nameBytes.length];
        value[0] = (byte) uidBytes.length;
        System.arraycopy(uidBytes, 0, value, 1, uidBytes.length);
        value[1 + uidBytes.length] = (byte) nameBytes.length;
        System.arraycopy(nameBytes, 0, value, 2 + uidBytes.length, nameBytes.length);
        return value;
    }

    /**
     * Whole LOGIN packet at the current sequence count (getNewSid(LOGIN) first).
     */
    public static byte[] makeLoginCommand(String uid, String deviceName) {
        return createPacket(false, getCurrentSid(JRDCommand.CMDEnum.LOGIN.mModuleId, JRDCommand.CMDEnum.LOGIN.mKey),
                makeUserValue(uid, deviceName));
    }

    /**
     * Value of the BIND command.
     */
    public static byte[] makeBindCommandValue(String uid, String name) {
        return makeUserValue(uid, name);
    }

    /**
     * Value of the UNBIND command.
     */
    public static byte[] makeUnBindCommandBytes(String uid, String name) {
        return makeUserValue(uid, name);
    }

    /**
     * Handles one complete command packet from the band: acks it through onCommonAckCallback, then
     * passes the value to the registered CommandKeyEnum with the same module id and key. A pair
     * with no registered command gets onCommonCmdCallback with 0.
     */
    public static void dispatchBleCommandCallback(BleCommandCallback cb, long execTime, byte[] pkt) {
        int moduleId = pkt[8] & 0xFF;
        int key = pkt[9] & 0xFF;
        byte[] value = new byte[pkt.length - HEARD_TOTAL_LEN - KEY_LEN];
        System.arraycopy(pkt, HEARD_TOTAL_LEN + KEY_LEN, value, 0, value.length);
        LogUtil.d(TAG, String.format("dispatch moduleId = %d key = %d len = %d", moduleId, key, value.length));

        cb.onCommonAckCallback(execTime, moduleId, key, value);

        CommandKeyEnum keyEnum = null;
        List<CommandKeyEnum> list = CommandKeyEnum.values();
        if (list != null) {
            synchronized (CommandKeyEnum.class) {
                for (CommandKeyEnum e : list) {
                    if (e.mModuleId == moduleId && e.mKey == key) {
                        keyEnum = e;
                        break;
                    }
                }
            }
        }
        if (keyEnum != null) {
            keyEnum.callback(cb, execTime, value);
        } else {
            cb.onCommonCmdCallback(execTime, 0);
        }
    }

    public static void dumpPacket(byte[] pkt) {
        LogUtil.v(TAG, String.format("magic = 0x%x ack = %b len = %d sid = 0x%x", getMagic(pkt), getAck(pkt),
                getLen(pkt), getSidByPktInfo(pkt)));
        LogUtil.dumpHex(TAG, pkt);
    }

    public static String getTimeString() {
        return getTimeString(System.currentTimeMillis());
    }

    /**
     * Seconds and milliseconds: 1234567 ms gives "[ 1234 ,  567 ]".
     */
    public static String getTimeString(long time) {
        return String.format(Locale.getDefault(), "[ %d , %3d ]", time / 1000, time % 1000);
    }
}
