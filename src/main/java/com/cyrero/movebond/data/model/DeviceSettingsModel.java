/*
 * Keeps one process-wide DeviceSettingsModel that loads and saves device settings through
 * DeviceSettingsRepositoryImpl on the RxJava io scheduler and hands results to the caller's
 * subscriber on the Android main thread. initModel must run once before getInstance. Settings
 * fetched from the server, and updates the server accepts, are also written onto every matching
 * Device in DeviceModel.getAllDeviceList(). Because that write happens in doOnNext before
 * observeOn, the subscriber runs only after the devices already hold the new settings.
 */
package com.cyrero.movebond.data.model;

import android.content.Context;

import com.cyrero.movebond.data.entity.DeviceSettingsEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.interactor.DefaultSubscriber;
import com.cyrero.movebond.data.net.NetUtil;
import com.cyrero.movebond.data.repository.IDeviceSettingsRepository;
import com.cyrero.movebond.data.repository.impl.DeviceSettingsRepositoryImpl;
import com.cyrero.movebond.data.uiEntity.Device;
import com.cyrero.movebond.data.uiEntity.DeviceSettings;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class DeviceSettingsModel extends BaseModel {
    /**
     * The single instance; it stays null until initModel runs, and getInstance depends on that.
     */
    private static DeviceSettingsModel dataModel;
    IDeviceSettingsRepository deviceSettingsRepository;

    /**
     * Throws UnsupportedOperationException instead of returning null, so any call made before
     * initModel fails at once.
     */
    public static DeviceSettingsModel getInstance() {
        if (dataModel == null)
            throw new UnsupportedOperationException("Didn't finish the DeviceSettingsModel initialization");
        return dataModel;
    }

    /**
     * A second call keeps the first instance and ignores the new context.
     */
    public static void initModel(Context context) {
        if (dataModel == null)
            dataModel = new DeviceSettingsModel(context);
    }

    private DeviceSettingsModel(Context context) {
        deviceSettingsRepository = new DeviceSettingsRepositoryImpl(context);
    }

    /**
     * Reads the settings held in memory on the current account's selected device. It makes no
     * repository call.
     */
    public DeviceSettings getCurrentDeviceSettings() {
        return AccountModel.getInstance().getCurrentAccount().getSelectDevice().getDeviceSettings();
    }

    /**
     * A null device_id does nothing, and the subscriber is never called. Otherwise a settings
     * entity holding only the device id is sent as the request, and the same id is passed as the
     * key.
     */
    public void getDeviceSettings(String device_id, final DefaultSubscriber<DeviceSettings> subscriber) {
        if (device_id != null) {
            DeviceSettingsEntity deviceSettingsEntity = new DeviceSettingsEntity();
            deviceSettingsEntity.setDevice_id(device_id);
            deviceSettingsRepository.getT(deviceSettingsEntity, DeviceSettingsEntity.class, DeviceSettings.class,
                    deviceSettingsEntity.getDevice_id())
                    .subscribeOn(Schedulers.io())
                    .doOnNext(saveDeviceSettings)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriber);
        }
    }

    /**
     * Unlike getDeviceSettings, this has no null check and does not touch the devices' in-memory
     * settings.
     */
    public void getLocalDeviceSettings(String device_id, final DefaultSubscriber<DeviceSettings> subscriber) {
            deviceSettingsRepository.getLocalDeviceSettingsById( device_id)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriber);

    }


    /**
     * A null argument does nothing. The UI object is copied into a new entity via
     * NetUtil.copyPriperties, and its own device id is used as the key.
     */
    public void updateDeviceSettings(DeviceSettings deviceSettingsUI, final DefaultSubscriber<NetStatus> subscriber) {
        if (deviceSettingsUI != null) {
            DeviceSettingsEntity deviceSettingsEntity = new DeviceSettingsEntity();
            NetUtil.copyPriperties(deviceSettingsUI, deviceSettingsEntity);
            deviceSettingsRepository.updateT(deviceSettingsEntity, DeviceSettingsEntity.class, deviceSettingsUI.getDevice_id())
                    .subscribeOn(Schedulers.io())
                    .doOnNext(netStatus -> {
                        // An error_id of 0 is taken as success. Any other value leaves the
                        // in-memory devices unchanged, but the status still reaches the
                        // subscriber.
                        if (netStatus.getError_id() == 0) {
                            for (Device device : DeviceModel.getInstance().getAllDeviceList()) {
                                // The comparison ignores case, so "AB1" matches "ab1". Every
                                // matching device receives the caller's own deviceSettingsUI
                                // object. The id must be non-null because it is the receiver of
                                // equalsIgnoreCase.
                                if (deviceSettingsUI.getDevice_id().equalsIgnoreCase(device.getDevice_id()))
                                    device.setDeviceSettings(deviceSettingsUI);
                            }
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriber);
        }
    }

    /**
     * Shared cache step for getDeviceSettings. It skips null results and results whose error_id is
     * not 0, and runs on the io thread before the subscriber sees the value.
     */
    Action1<DeviceSettings> saveDeviceSettings = new Action1<DeviceSettings>() {
        @Override
        public void call(DeviceSettings deviceSettingsUI) {
            if (deviceSettingsUI != null && deviceSettingsUI.getError_id() == 0) {
                for (Device device : DeviceModel.getInstance().getAllDeviceList()) {
                    if (deviceSettingsUI.getDevice_id().equalsIgnoreCase(device.getDevice_id()))
                        device.setDeviceSettings(deviceSettingsUI);
                }
            }
        }
    };
}
