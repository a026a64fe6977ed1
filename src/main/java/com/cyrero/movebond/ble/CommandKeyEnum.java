/*
 * Describes one BLE command as a name, module id and key plus login, high-speed and priority
 * flags, and routes the device's replies for it. valueOf builds an instance by copying these
 * fields from the JRDCommand.CMDEnum constant with the same name, and callback looks that constant
 * up again by name. A few session-level commands go straight to BleCommandCallback methods, and
 * every other command is handed to the singleton BLE model registered for its module id. Instances
 * can also be kept in a static list guarded by the class lock through addList, remove and
 * removeAll.
 */
package com.cyrero.movebond.ble;

import com.cyrero.movebond.ble.model.AchievementBleModel;
import com.cyrero.movebond.ble.model.AlarmBleModel;
import com.cyrero.movebond.ble.model.BindBleModel;
import com.cyrero.movebond.ble.model.CallBleModel;
import com.cyrero.movebond.ble.model.CameraBleModel;
import com.cyrero.movebond.ble.model.FactoryTestBleModel;
import com.cyrero.movebond.ble.model.FindMeBleModel;
import com.cyrero.movebond.ble.model.MusicBleModel;
import com.cyrero.movebond.ble.model.NotificationBleModel;
import com.cyrero.movebond.ble.model.OtaBleModel;
import com.cyrero.movebond.ble.model.SettingsBleModel;
import com.cyrero.movebond.ble.model.SportBleModel;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.MathUtil;

import java.util.ArrayList;
import java.util.List;

public class CommandKeyEnum {
    private String mName;
    public final int mModuleId;
    public final int mKey;
    /**
     * Both flags have defaults, but the only constructor overwrites them.
     */
    private boolean mNeedLogin = true;
    private boolean mSpeed = false;
    private final int mPriority;
    public static final int VERSION = 0;

    public CommandKeyEnum(String name, int cmd1, int key, boolean needLogin, boolean speed, int priority) {
        mModuleId = cmd1;
        this.mKey = key;
        this.mNeedLogin = needLogin;
        this.mName = name;
        this.mSpeed = speed;
        this.mPriority = priority;
    }

    public String name() {
        return mName;
    }

    public boolean isNeedLogin() {
        return mNeedLogin;
    }

    public int getPriority() {
        return mPriority;
    }

    /**
     * Creates the shared list lazily on the first add; duplicates are kept because ArrayList.add
     * does not check for them.
     */
    public static synchronized void addList(CommandKeyEnum keyEnum) {
        if (commandKeyEnumList == null) {
            commandKeyEnumList = new ArrayList<>();
        }
        commandKeyEnumList.add(keyEnum);
    }

    /**
     * Returns null until the first addList call, and after that the live list itself, so callers
     * see later additions and removals.
     */
    public synchronized static List<CommandKeyEnum> values() {
        return commandKeyEnumList;
    }

    /**
     * Removes only the first element equal to keyEnum, and does nothing while the list is still
     * null.
     */
    public static synchronized void remove(CommandKeyEnum keyEnum) {
        if (commandKeyEnumList != null) {
            commandKeyEnumList.remove(keyEnum);
        }
    }

    public static synchronized void removeAll() {
        if (commandKeyEnumList != null) {
            commandKeyEnumList.clear();
        }
    }

    /**
     * Re-resolves the command from its name on every call, then either calls a specific
     * BleCommandCallback method or falls through to dispatchToModels; buf may be null and each
     * case checks its length itself.
     */
    public void callback(BleCommand.BleCommandCallback cb, long execTime, byte[] buf) {
        JRDCommand.CMDEnum cmdEnum = JRDCommand.CMDEnum.valueOf(name());
        if (cmdEnum != null) {
            byte code;
            LogUtil.i("ble", "-------------------------------->>>>>callback cmdEnum=" + cmdEnum + " name()=" + name());
            switch (cmdEnum) {
                case BIND:
                    // Success needs at least one byte with the first one 0; extra bytes are
                    // ignored, so {0, 5} counts as bound.
                    cb.onBindBindCallback(execTime, buf != null && buf.length >= 1 && buf[0] == 0);
                    break;
                case LOGIN:
                    // -1 marks a missing or wrongly sized reply: {0} gives success with code 0,
                    // {2} failure with code 2, {0, 1} failure with code -1.
                    code = (buf != null && buf.length == 1) ? buf[0] : -1;
                    LogUtil.i("ble", "-------------------------------->>>>>Login Success code=" + code);
                    cb.onBindLoginCallback(execTime, buf != null && buf.length == 1 && buf[0] == 0, code);
                    break;
                case READTOKEN:
                    cb.onGetTokenCallback(buf);
                    break;
                case BIND_CHECK_PROTOCOL_VERSION:
                    // Stays 0 unless at least four bytes arrived; the int is read from offset 0 in
                    // whatever byte order MathUtil.getInt uses.
                    int bleProtocolVersion = 0;
                    if (buf != null && buf.length >= 4) {
                        bleProtocolVersion = MathUtil.getInt(buf, 0);
                    }
                    cb.onCheckProtocolVersionCallback(bleProtocolVersion);
                    break;
                case SPEED_CONTROL_RSP:
                    boolean success = false;
                    // Unlike BIND and LOGIN, success here is a single byte equal to 1, so {0}
                    // reports failure.
                    if (buf != null && buf.length == 1 && buf[0] == 1) {
                        success = true;
                    }
                    cb.onSetSpeedRsp(success);
                    break;
                case APK_MCU_CONNECTED:
                    cb.onConnected();
                    break;
                // Outgoing requests need no handling when their callback fires.
                case SPEED_CONTROL_REQ:
                    break;
                default:
                    // The model receives this instance's key as its event id.
                    dispatchToModels(mModuleId, mKey, execTime, buf);
                    break;
            }
        } else {
            // Commands with no matching constant only get a generic completion with state 0.
            cb.onCommonCmdCallback(execTime, 0);
        }
    }

    public boolean isNeedHighSpeed() {
        return mSpeed;
    }

    /**
     * Each call builds a new object, so two lookups of the same name give distinct instances.
     */
    public static CommandKeyEnum valueOf(String name) {
        JRDCommand.CMDEnum cmdEnum = JRDCommand.CMDEnum.valueOf(name);
        if (cmdEnum != null) {
            return new CommandKeyEnum(cmdEnum.name(), cmdEnum.mModuleId, cmdEnum.mKey, cmdEnum.isNeedLogin(),
                    cmdEnum.isNeedHighSpeed(), cmdEnum.getPriority());
        }
        return null;
    }

    public static List<CommandKeyEnum> commandKeyEnumList;

    // Routes a command to the BLE model that owns its module id
    private void dispatchToModels(int modelId, int eventId, long execTime, byte[] buf) {
        // Module ids not listed here are dropped without any callback.
        switch (modelId) {
            case 74:
                CameraBleModel.getInstance().dispatchCommand(eventId, execTime, buf);
                break;
            case 77:
                SportBleModel.getInstance().dispatchCommand(eventId, execTime, buf);
                break;
            case 82:
                FindMeBleModel.getInstance().dispatchCommand(eventId, execTime, buf);
                break;
            case 66:
                FactoryTestBleModel.getInstance().dispatchCommand(eventId, execTime, buf);
                break;
            case 75:
                MusicBleModel.getInstance().dispatchCommand(eventId, execTime, buf);
                break;
            case 103:
                AchievementBleModel.getInstance().dispatchCommand(eventId, execTime, buf);
                break;
            case 87:
                SettingsBleModel.getInstance().dispatchCommand(eventId, execTime, buf);
                break;
            case 33:
                OtaBleModel.getInstance().dispatchCommand(eventId, execTime, buf);
                break;
            case 81:
                NotificationBleModel.getInstance().dispatchCommand(eventId, execTime, buf);
                break;
            case 70:
                AlarmBleModel.getInstance().dispatchCommand(eventId, execTime, buf);
                break;
            case 80:
                CallBleModel.getInstance().dispatchCommand(eventId, execTime, buf);
                break;
            case 86:
                BindBleModel.getInstance().dispatchCommand(eventId, execTime, buf);
                break;
        }
    }
}
