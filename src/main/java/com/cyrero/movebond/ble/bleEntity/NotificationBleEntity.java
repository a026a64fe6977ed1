/*
 * Carries one phone notification and builds two command payloads from it. makeSendPostNotifCommand
 * packs the posted time and type, and makeSendStatusNotifCommand packs a per-app status list
 * parsed from checkAppListValue. Fields come from setters or from a Bundle holding type and
 * postedTime. The class implements Parcelable so the entity can be passed between Android
 * components, and the Parcel constructor and writeToParcel must keep the same field order.
 */
package com.cyrero.movebond.ble.bleEntity;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class NotificationBleEntity extends BaseBleEntity implements Parcelable {
    /**
     * Defaults to -1 and is sent as its low byte, so an unset type goes out as 0xFF.
     */
    private int typeId = -1;
    private int infoId;
    private long timeStemp;
    private int osType;
    private byte[] localInfoBytes;
    private String checkAppListValue;

    public NotificationBleEntity() {

    }

    /**
     * Reads the Bundle keys type (default -1) and postedTime (default 0, used as epoch
     * milliseconds by Date). A null Bundle leaves the defaults.
     */
    public NotificationBleEntity(Bundle notificatonBundle) {
        if (notificatonBundle != null) {
            typeId = notificatonBundle.getInt("type", -1);
            timeStemp = notificatonBundle.getLong("postedTime");
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one order without the
     * other mixes up fields.
     */
    protected NotificationBleEntity(Parcel in) {
        osType = in.readInt();
        typeId = in.readInt();
        infoId = in.readInt();
        timeStemp = in.readLong();
        checkAppListValue = in.readString();
        localInfoBytes = in.createByteArray();
    }

    public static final Creator<NotificationBleEntity> CREATOR = new Creator<NotificationBleEntity>() {
        @Override
        public NotificationBleEntity createFromParcel(Parcel in) {
            return new NotificationBleEntity(in);
        }

        @Override
        public NotificationBleEntity[] newArray(int size) {
            return new NotificationBleEntity[size];
        }
    };

    public String getCheckAppListValue() {
        return checkAppListValue;

    }

    public void setCheckAppListValue(String checkAppListValue) {
        this.checkAppListValue = checkAppListValue;
    }

    public int getOsType() {
        return osType;
    }

    public void setOsType(int osType) {
        this.osType = osType;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public int getInfoId() {
        return infoId;
    }

    public void setInfoId(int infoId) {
        this.infoId = infoId;
    }

    public long getTimeStemp() {
        return timeStemp;
    }

    public void setTimeStemp(long timeStemp) {
        this.timeStemp = timeStemp;
    }

    public void setLocalInfoBytes(byte[] bytes) {
        this.localInfoBytes = bytes;
    }

    public byte[] getLocalInfoBytes() {
        return this.localInfoBytes;
    }


    /**
     * Produces 14 bytes when the time parses: six time bytes, the platformByte, the low byte of
     * typeId, then six zero bytes left by the buffer being sized 8 bytes beyond the time bytes.
     */
    public byte[] makeSendPostNotifCommand() {
        byte platformByte = 1;
        byte[] infoIDBytes = new byte[2];

        byte[] postedTimeByte = null;
        Date date = new Date(timeStemp);
        // The format-then-parse round trip in the default time zone truncates timeStemp to whole
        // seconds before the calendar fields are read.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String data1 = formatter.format(date);
        Date datesend = null;
        try {
            datesend = formatter.parse(data1);
        } catch (Exception e) {
            Log.w("makeSendStatusNotif", "parse date error!");
        }

        if (datesend != null) {
            postedTimeByte = new byte[6];
        }

        if (datesend != null) {
            Calendar c = Calendar.getInstance();
            c.setTime(datesend);
            // Year is stored as an offset from 2000, so a year Y of 2000 or later becomes Y minus
            // 2000 and any earlier year becomes 0. Month is shifted from Calendar's 0-based value
            // to 1 to 12.
            postedTimeByte[0] = (byte) ((c.get(Calendar.YEAR) >= 2000) ? (c.get(Calendar.YEAR) - 2000) : 0);
            postedTimeByte[1] = (byte) (c.get(Calendar.MONTH) + 1);
            postedTimeByte[2] = (byte) (c.get(Calendar.DAY_OF_MONTH));
            postedTimeByte[3] = (byte) (c.get(Calendar.HOUR_OF_DAY));
            postedTimeByte[4] = (byte) (c.get(Calendar.MINUTE));
            postedTimeByte[5] = (byte) (c.get(Calendar.SECOND));
        }

        int postedTimeByLen = (postedTimeByte != null) ? postedTimeByte.length : 0;
        byte typeByte = (byte) typeId;
        ByteBuffer bf = ByteBuffer.allocate(postedTimeByLen + 8);

        bf.put(postedTimeByte);
        bf.put(platformByte);
        bf.put(typeByte);

        return bf.array();
    }

    public void parseSendPostNotifByte(byte[] readBytes) {

    }

    public byte[] makeSendStatusNotifCommand() {
        Log.i("NotificationBleEntity", "makeSendStatusNotifCommand: " + checkAppListValue);
        // Scratch space for up to 85 type/status pairs, matching 0x55 = 85 written as the first
        // header byte. An 86th valid entry would index past the array and throw
        // ArrayIndexOutOfBoundsException.
        byte[] appStatusBytes = new byte[170];
        byte supportAppCount = 0x55;
        int appCount = 0;

        if (checkAppListValue != null && !checkAppListValue.isEmpty()) {
            String[] appStatus = checkAppListValue.split(";");
            for (String stApp : appStatus) {
                if (stApp != null) {
                    String[] stApplings = stApp.split(":");
                    // Entries are separated by ; and each must be type:status with both parts
                    // non-empty, or it is skipped. So "5:" (split drops the trailing empty part)
                    // and ":5" are both ignored.
                    if (stApplings.length == 2 && !stApplings[0].equals("") && !stApplings[1].equals("")) {
                        // Integer.valueOf throws NumberFormatException on non-numeric parts, and
                        // nothing here catches it; both values then keep only their low 8 bits.
                        int appdType = java.lang.Integer.valueOf(stApplings[0]);
                        int status = java.lang.Integer.valueOf(stApplings[1]);
                        appStatusBytes[2 * appCount] = (byte) appdType;
                        appStatusBytes[2 * appCount + 1] = (byte) status;
                        appCount++;
                    }
                }
            }
        }

        // Output is 0x55, the pair count twice, then the pairs. So "3:1;7:0" gives 55 02 02 03 01
        // 07 00 (3 + 2 * 2 = 7 bytes), and an empty or null list gives 55 00 00.
        ByteBuffer bf = ByteBuffer.allocate(3 + 2 * appCount);
        bf.put(supportAppCount);
        bf.put((byte) appCount);
        bf.put((byte) appCount);

        for (int i = 0; i < 2 * appCount; i++) {
            bf.put(appStatusBytes[i]);
        }

        return bf.array();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(osType);
        dest.writeInt(typeId);
        dest.writeInt(infoId);
        dest.writeLong(timeStemp);
        dest.writeString(checkAppListValue);
        dest.writeByteArray(localInfoBytes);
    }
}
