package com.cyrero.movebond.ble;

import static org.junit.Assert.assertEquals;

import com.cyrero.standin.HostApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

/** The rule the screens read the band's state by: the BLE service's raw states mapped to the few they show. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class BluetoothStateTest {

    @Test
    public void theServicesStatesMapToTheStatesTheScreensShow() throws Exception {
        BluetoothState state = new BluetoothState();
        Field callback = BluetoothState.class.getDeclaredField("mCmdCallback");
        callback.setAccessible(true);
        Field shown = BluetoothState.class.getDeclaredField("mBleCurrentState");
        shown.setAccessible(true);
        // raw state as BleCmdService reports it (BleCmdServiceManager.stateToString) → state shown
        int[][] cases = {
                {-1, BluetoothState.CONNECT_STATE_BLE_NOT_SUPPORT},
                {1, BluetoothState.CONNECT_STATE_DISCONNECTED},         // STATE_IDLE
                {10, BluetoothState.CONNECT_STATE_DISCONNECTED},        // STATE_LOGIN_IDLE
                {0, BluetoothState.CONNECT_STATE_DISCONNECTED},         // STATE_INVALID
                {65536, BluetoothState.CONNECT_STATE_SCANNING},         // STATE_DISCOVERY
                {196608, BluetoothState.CONNECT_STATE_CONNECTING},      // STATE_CONNECTING
                {720896, BluetoothState.CONNECT_STATE_SCANNING},        // binding: still on the way
                {983040, BluetoothState.CONNECT_STATE_CONNECTED},       // STATE_LOGIN_SETUP
                {1048576, BluetoothState.CONNECT_STATE_CONNECTED},      // STATE_LOGIN
        };
        for (int[] c : cases) {
            ((BleCmdServiceManager.IBleCmdCallback) callback.get(state)).onCurrentState(c[0]);
            assertEquals("raw " + c[0], c[1], shown.getInt(state));
        }
    }
}
