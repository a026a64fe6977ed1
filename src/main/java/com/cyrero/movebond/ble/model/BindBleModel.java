/*
 * Handles binding with the band: logging in, writing a token and reading it back. Each outbound
 * method builds its payload, sends it with the entity through JRDCommandManager, and reports the
 * send result to next on the main thread. Device frames come back through dispatchCommand, which
 * parses kid 1 as a login reply and kid 8 as a token read. Each is posted on RxBus under LOGIN or
 * READTOKEN. initModel has to run before getInstance.
 */
package com.cyrero.movebond.ble.model;

import android.content.Context;
import android.util.Log;

import com.cyrero.movebond.ble.JRDCommand;
import com.cyrero.movebond.ble.JRDCommandManager;
import com.cyrero.movebond.ble.bleEntity.BaseBleEntity;
import com.cyrero.movebond.ble.bleEntity.BindBleEntity;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.RxBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BindBleModel extends BaseBleModel {

    private static BindBleModel dataModel;
    private static final String TAG = "BindBleModel";

    public static BindBleModel getInstance() {
        if (dataModel == null)
            throw new UnsupportedOperationException("Didn't finish the BindBleModel initialization");
        return dataModel;
    }

    public static void initModel(Context context) {
        if (dataModel == null)
            dataModel = new BindBleModel(context);
    }

    private BindBleModel(Context context) {
        super(context);
    }

    @Override
    public void dispatchCommand(int kid, long dlen, byte[] data) {
        // Unknown kids fall through with nothing posted, so a listener waiting on LOGIN or
        // READTOKEN gets no event for them.
        switch (kid) {
            case 1:
                broadcastLoginResponse(data);
                break;
            case 8:
                broadcastReadTokenResponse(data);
                break;
        }
    }

    /**
     * Parses the kid 8 frame into a new BindBleEntity and posts it under READTOKEN, so subscribers
     * to that tag receive the token values the device returned.
     */
    private void broadcastReadTokenResponse(byte[] data) {
        BindBleEntity bindEntity = new BindBleEntity();
        bindEntity.parseReadTokenByte(data);
        LogUtil.i(TAG,"bindEntity="+bindEntity);
        RxBus.get().post(JRDCommand.CMDEnum.READTOKEN.name(), bindEntity);
    }

    public void bleLogin(BindBleEntity bindEntity,final BleDefaultSubscriber<BaseBleEntity>next){

        Log.d(TAG, "bleLogin BindBleEntity :"+bindEntity);

        byte[] sendData = bindEntity.makeLoginCommand();
        // Login bytes come from the entity's own makeLoginCommand. The device's answer is posted
        // under LOGIN from kid 1, apart from next, which only learns whether the send went out.
        JRDCommandManager.getInstance().sendCommandToBle(JRDCommand.CMDEnum.LOGIN,sendData, bindEntity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(next);

    }

    public void writeToken(BindBleEntity bindEntity,final BleDefaultSubscriber<BaseBleEntity>next) {
        Log.d(TAG, "readToken:write Token To device");
        // Sends the token bytes built by the entity. The answer to a later read is posted under
        // READTOKEN from kid 8, not delivered through next.
        byte[] sendData = bindEntity.makeTokenCommand();
        JRDCommandManager.getInstance().sendCommandToBle(JRDCommand.CMDEnum.WRITETOKEN, sendData, bindEntity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(next);
    }

    public void readToken(BindBleEntity bindEntity,final BleDefaultSubscriber<BaseBleEntity>next) {
        Log.d(TAG, "bleLogin BindBleEntity :" + bindEntity);
        // The read request carries no data from the entity: the payload is a new one-byte array,
        // and the entity is only handed to the command manager alongside the command.
        byte[] sendData = new byte[1];
        JRDCommandManager.getInstance().sendCommandToBle(JRDCommand.CMDEnum.READTOKEN, sendData, bindEntity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(next);
    }

    private void broadcastLoginResponse(byte[] data) {
        BindBleEntity bindBleEntity = new BindBleEntity();
        bindBleEntity.parseLoginByte(data);
        RxBus.get().post(JRDCommand.CMDEnum.LOGIN.name(), bindBleEntity);
    }

}
