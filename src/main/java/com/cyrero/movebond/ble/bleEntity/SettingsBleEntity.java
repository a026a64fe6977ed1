/*
 * Builds outgoing device commands from its fields and parses device replies back into fields and
 * inner entity objects. Callers set profileEntity, target, rename or syncTimeStamp before calling
 * the matching make method, which reads that state and returns the bytes to send. The parse
 * methods take reply bytes and store the results in versionEntity, batteryEntity or the debug
 * fields, which the getters then expose. The inner entity classes are non-static, so each needs an
 * outer instance, and VersionEntity reads the outer fallback serial string.
 */
package com.cyrero.movebond.ble.bleEntity;

import android.util.Log;

import com.cyrero.movebond.preference.ProfilePreference;
import com.cyrero.movebond.preference.ProfileVisitorPreference;
import com.cyrero.movebond.util.ByteUtil;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.TimeUtil;
import com.cyrero.movebond.viewEntity.Gender;
import com.cyrero.movebond.viewEntity.Unit;

import java.io.UnsupportedEncodingException;

public class SettingsBleEntity extends BaseBleEntity {

    // device type
    public static final byte ANDROID_DEVICE = 0x01;

    // default serial version
    private String defautSerialVersion = "000000000000000";

    /**
     * battery Entity
     */
    private BatteryEntity batteryEntity;

    /*
     * profile entity
     */
    private ProfileEntity profileEntity;

    /*
     * target value
     */
    public int target;

    /*
     * sync time stamp
     */
    private long syncTimeStamp = -1;

    /**
     * version Entity
     */
    private VersionEntity versionEntity;

    /**
     * new device name
     */
    private String rename;


    /**
     * Raw bytes of the last debug reply; parseSetDebugCommand sets this to an empty array instead
     * of null.
     */
    private byte[] debugContentBytes;
    private String debugContent;

    public SettingsBleEntity() {
    }

    public BatteryEntity getBatteryEntity() {
        return batteryEntity;
    }

    public void setBatteryEntity(BatteryEntity batteryEntity) {
        this.batteryEntity = batteryEntity;
    }

    public ProfileEntity getProfileEntity() {
        return profileEntity;
    }

    public void setProfileEntity(ProfileEntity profileEntity) {
        this.profileEntity = profileEntity;
    }

    public VersionEntity getVersionEntity() {
        return versionEntity;
    }

    public void setVersionEntity(VersionEntity versionEntity) {
        this.versionEntity = versionEntity;
    }

    public String getDebugContent() {
        return debugContent;
    }

    public void setDebugContent(String debugContent) {
        this.debugContent = debugContent;
    }

    public byte[] getDebugContentBytes() {
        return debugContentBytes;
    }

    public void setDebugContentBytes(byte[] debugContentBytes) {
        this.debugContentBytes = debugContentBytes;
    }

    public int getTarget() {
        return target;
    }

    public void setTarget(int target) {
        this.target = target;
    }

    public long getSyncTimeStamp() {
        return syncTimeStamp;
    }

    public void setSyncTimeStamp(long syncTimeStamp) {
        this.syncTimeStamp = syncTimeStamp;
    }

    public String getRename() {
        return rename;
    }

    public void setRename(String rename) {
        this.rename = rename;
    }

    /**
     * set time command for the ble device
     *
     * @return byte[]
     */
    public byte[] makeSetTimeCommand() {
        // Both branches call TimeUtil.getClock with syncTimeStamp, which stays -1 unless
        // setSyncTimeStamp was called.
        byte[] bytes = syncTimeStamp==-1 ? TimeUtil.getClock(syncTimeStamp):TimeUtil.getClock(syncTimeStamp)  ;
        return bytes;
    }

    /**
     * Accepts the set-time reply but stores nothing from it.
     */
    public void parseSetTimeByte(byte[] bytes) {

    }

    /**
     * device info: cu version @ main code version @ serial number
     *
     * @param bytes
     */
    public void parseSetMainCodeVersionByte(byte[] bytes) {
        String device_info = null;
        // A null reply becomes "", so VersionEntity always receives a non-null string. trim
        // removes surrounding spaces and NUL padding, since String.trim drops characters up to
        // U+0020.
        if (bytes != null) {
            device_info = new String(bytes).trim();
        } else {
            device_info = "";
        }

        VersionEntity versionEntity = new VersionEntity(device_info);
        setVersionEntity(versionEntity);
    }


    public void parseSetBatteryByte(byte[] bytes) {
        BatteryEntity entity = null;
        // A null or empty reply leaves batteryEntity null. A reply of any length other than 1, 3
        // or 6 yields an entity with zero or false fields.
        if (bytes != null && bytes.length >= 1) {
            entity = new BatteryEntity();
            Log.i("SettingsBleEntity", "buf.length = " + bytes.length);
            LogUtil.dumpHex("SettingsBleEntity", bytes);
            // Byte values are signed, so a raw level of 0xC8 reads as -56. For example, {80, 1, 5}
            // gives level 80, charging true and dateNum 5.
            if (1 == bytes.length) {
                entity.level = bytes[0];
            } else if (3 == bytes.length) {
                entity.level = bytes[0];
                entity.isCharging = (bytes[1] == 1);
                entity.dateNum = bytes[2];
            } else if (6 == bytes.length) {
                entity.level = bytes[0];
                entity.isCharging = (bytes[1] == 1);
                // In the six-byte form, byte 2 decides whether byte 3 holds dateNum; bytes 4 and 5
                // are not read.
                entity.flag = bytes[2];

                if (entity.flag == 1) {
                    entity.dateNum = bytes[3];
                }
            }
        }

        LogUtil.i("SettingsBleEntity", "batteryEntity=" + entity);
        setBatteryEntity(entity);
    }

    /**
     * battery state
     */
    public class BatteryEntity {
        public int level;
        public boolean isCharging;
        public int dateNum;
        /**
         * Set only by a six-byte reply; when it is 1, dateNum was filled from that reply.
         */
        public int flag;


        @Override
        public String toString() {
            return "BatteryEntity{" +
                    "level=" + level +
                    ", isCharging=" + isCharging +
                    ", dateNum=" + dateNum +
                    ", flag=" + flag +
                    '}';
        }
    }

    /**
     * set target data to ble device
     *
     * @return byte[]
     */
    public byte[] makeSetTargetCommand() {
        // Byte order and length come from ByteUtil.getBytesByInt.
        byte[] bytes = ByteUtil.getBytesByInt(target);
        return bytes;
    }

    public void parseSetTargetCommand(byte[] bytes) {
    }

    /**
     * set profile data to ble device
     *
     * @return byte[]
     */
    public byte[] makeSetProfileCommand() {
        // profileEntity must be set before this call. The 16-byte layout is a fixed header 01 02
        // 03 04, height and weight as little-endian ints, then gender, age, a zero byte and the
        // unit flag.
        LogUtil.d("makeSetProfileCommand", "profileEntity=" + profileEntity);
        byte[] bytes = new byte[16];
        bytes[0] = 0x01;
        bytes[1] = 0x02;
        bytes[2] = 0x03;
        bytes[3] = 0x04;
        // A missing height is replaced in profileEntity itself, so the default persists after the
        // call. A null gender counts as not male and gets 160.
        if (profileEntity.height <= 0) {
            if (profileEntity.gender == Gender.male) {
                profileEntity.height = 170;
            }else{
                profileEntity.height = 160;
            }
        }
        // Little-endian split: a height of 175 (0xAF) gives bytes 4 to 7 as AF 00 00 00.
        bytes[4] = (byte) profileEntity.height;
        bytes[5] = (byte) (profileEntity.height >> 8);
        bytes[6] = (byte) (profileEntity.height >> 16);
        bytes[7] = (byte) (profileEntity.height >> 24);
        if (profileEntity.weight <= 0) {
            if (profileEntity.gender == Gender.male) {
                profileEntity.weight = 70;
            } else {
                profileEntity.weight = 50;
            }
        }
        bytes[8] = (byte) (profileEntity.weight);
        bytes[9] = (byte) (profileEntity.weight >> 8);
        bytes[10] = (byte) (profileEntity.weight >> 16);
        bytes[11] = (byte) (profileEntity.weight >> 24);
        bytes[12] = (byte) (profileEntity.gender == Gender.male ? 1 : 0);
        // Only the low 8 bits of age are sent.
        bytes[13] = (byte) (profileEntity.age);
        bytes[14] = (byte) (0x00 );
        // Byte 15 is 1 only when unit equals Unit.british's value; every other unit value sends 0.
        bytes[15] = (byte) (profileEntity.unit == Unit.british.getValue() ? 1 : 0);

        LogUtil.i("makeSetProfileCommand", "send dana : "+bytes.toString());
        return bytes;
    }

    public void parseSetDebugCommand(byte[] bytes) {

        // Null input becomes an empty array and an empty string, so both debug getters return
        // non-null after a parse.
        if (bytes != null) {
            debugContentBytes = bytes;
        } else {
            debugContentBytes = new byte[0];
        }
        if (bytes != null) {
            debugContent = new String(bytes).trim();
        } else {
            debugContent = "";
        }
    }


    /**
     * rename must be set first. The first byte is the UTF-8 byte count, not the character count:
     * "Band" gives {4, 'B', 'a', 'n', 'd'}, and "é" gives a prefix of 2. A count above 127 wraps
     * when cast to byte.
     */
    public byte[] makeSetRenameCommand() {
        byte[] bytes = new byte[0];
        try {
            bytes = new byte[rename.getBytes("UTF-8").length + 1];
            bytes[0] = (byte) rename.getBytes("UTF-8").length;
            System.arraycopy(rename.getBytes("UTF-8"), 0, bytes, 1, bytes.length - 1);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return bytes;

    }

    /**
     * device info
     */
    public class VersionEntity {


        public String cuVersion;
        public String mainCodeVersion;
        public String serialVersion;

        /**
         * split drops trailing empty parts, so "A@B@" yields two parts and falls back to the
         * default serial. Part counts other than two or three leave all three fields null.
         */
        public VersionEntity(String device_info) {
            LogUtil.d("VersionEntity", "device_info=" + device_info);
            String[] mVer = device_info.split("@");
            if (mVer != null && mVer.length == 3) {
                cuVersion = mVer[0];
                mainCodeVersion = mVer[1];
                serialVersion = mVer[2];
            }
            if (mVer != null && mVer.length == 2) {
                cuVersion = mVer[0];
                mainCodeVersion = mVer[1];
                serialVersion = defautSerialVersion;
            }
        }


        @Override
        public String toString() {
            return "VersionEntity{" +
                    "cuVersion='" + cuVersion + '\'' +
                    ", mainCodeVersion='" + mainCodeVersion + '\'' +
                    ", serialVersion='" + serialVersion + '\'' +
                    '}';
        }
    }

    /**
     * ProfileEntity
     */
    public class ProfileEntity {
        public Gender gender;
        public int unit;
        public int height;
        public int weight;
        public int age;

        /**
         * Age comes from the preference's getAge, called with the year stored in that same
         * preference.
         */
        public ProfileEntity(ProfilePreference profilePreference) {
            this.gender = profilePreference.getGender();
            this.unit = profilePreference.getUnitValue();
            this.height = profilePreference.getHeight();
            this.weight = profilePreference.getWeight();
            int currentYear = profilePreference.getYear();
            this.age = profilePreference.getAge(currentYear);
        }

        public ProfileEntity(ProfileVisitorPreference profilePreference) {
            this.gender = profilePreference.getGender();
            this.unit = profilePreference.getUnitValue();
            this.height = profilePreference.getHeight();
            this.weight = profilePreference.getWeight();
            int currentYear = profilePreference.getYear();
            this.age = profilePreference.getAge(currentYear);
        }

        /**
         * Leaves gender null and the numbers at 0. makeSetProfileCommand then treats the profile
         * as not male and fills in a height of 160 and a weight of 50.
         */
        public ProfileEntity() {
        }

        @Override
        public String toString() {
            return "ProfileEntity{" +
                    "gender=" + gender +
                    ", unit=" + unit +
                    ", height=" + height +
                    ", weight=" + weight +
                    ", age=" + age +
                    '}';
        }
    }
}
