/*
 * Serves as the single access point for device data: each public operation copies a UI Device into
 * a DeviceEntity, runs the device repository call on the io scheduler and hands the result to the
 * caller's subscriber on the Android main thread. The device list and the selected device are not
 * held here but in AccountModel's current account, so fetching, adding and replacing devices all
 * write into that shared state. After a device is fetched or selected, getDeviceEager chooses a
 * loading chain by the account's current device type and saves settings, and for kid and connect
 * watches also contacts, agenda, fences and location, into their own models. initModel must run
 * once before getInstance is called.
 */
package com.cyrero.movebond.data.model;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Log;

import com.cyrero.movebond.data.entity.AgendaEntity;
import com.cyrero.movebond.data.entity.ContactEntity;
import com.cyrero.movebond.data.entity.DeviceEntity;
import com.cyrero.movebond.data.entity.DeviceSettingsEntity;
import com.cyrero.movebond.data.entity.FenceEntity;
import com.cyrero.movebond.data.entity.LbsEntity;
import com.cyrero.movebond.data.entity.tmp.AgendaListEntity;
import com.cyrero.movebond.data.entity.tmp.ContactListEntity;
import com.cyrero.movebond.data.entity.tmp.DeviceListEntity;
import com.cyrero.movebond.data.entity.tmp.DeviceType;
import com.cyrero.movebond.data.entity.tmp.FenceListEntity;
import com.cyrero.movebond.data.entity.tmp.HaveRegisterEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.interactor.DataCallback;
import com.cyrero.movebond.data.interactor.DefaultSubscriber;
import com.cyrero.movebond.data.mapper.DeviceDataMapper;
import com.cyrero.movebond.data.net.NetUtil;
import com.cyrero.movebond.data.repository.IDeviceRepository;
import com.cyrero.movebond.data.repository.impl.DeviceRepositoryImpl;
import com.cyrero.movebond.data.uiEntity.Agenda;
import com.cyrero.movebond.data.uiEntity.Contact;
import com.cyrero.movebond.data.uiEntity.Device;
import com.cyrero.movebond.data.uiEntity.DeviceSettings;
import com.cyrero.movebond.data.uiEntity.Fence;
import com.cyrero.movebond.data.uiEntity.Lbs;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class DeviceModel extends BaseModel {
    private static final String TAG = "DeviceModel";

    /**
     * Created once in the constructor from the init context; saveCurrentDeviceIdToCache casts it
     * back to DeviceRepositoryImpl to reach its cache action.
     */
    IDeviceRepository deviceRepository;


    /**
     * Set only by initModel; the first context passed wins and later calls to initModel leave the
     * existing instance unchanged.
     */
    private static DeviceModel dataModel;
    private Device newDevice;

    private DeviceModel(Context context) {
        deviceRepository = new DeviceRepositoryImpl(context);
    }

    /**
     * Throws instead of creating the model lazily, because the repository needs a Context that
     * only initModel receives.
     */
    public static DeviceModel getInstance() {
        if (dataModel == null)
            throw new UnsupportedOperationException("Didn't finish the DeviceModel " + "initialization");
        return dataModel;
    }

    public static void initModel(Context context) {
        if (dataModel == null)
            dataModel = new DeviceModel(context);
    }


    // Caches the fetched device, adds it to the list if unknown, then loads its details
    Action1<Device> saveDevice = new Action1<Device>() {

        // Runs inside getDevice's doOnNext, so it executes on the io thread before the result is
        // delivered to the subscriber on the main thread.
        @Override
        public void call(Device device) {
            // The cache write is skipped unless the fetched device matches the selected device;
            // see saveCurrentDeviceIdToCache.
            saveCurrentDeviceIdToCache(device);
            // Ids are matched case-insensitively; on a match the existing list entry is loaded,
            // not the freshly fetched object, which is then discarded by this action.
            for (Device dv : getAllDeviceList()) {
                if (device.getDevice_id().equalsIgnoreCase(dv.getDevice_id())) {
                    getDeviceEager(dv);
                    return;
                }
            }
            // getAllDeviceList returns the account's live list, so this add changes the account's
            // stored devices directly.
            getAllDeviceList().add(device);
            getDeviceEager(device);
        }
    };

    /**
     * A null device does nothing and the subscriber is never called, a rule shared by the other
     * methods here that take a device or contact.
     */
    public void getDevice(Device device, DefaultSubscriber<Device> subscriber) {
        if (device != null) {
            DeviceEntity deviceEntity = new DeviceEntity();
            NetUtil.copyPriperties(device, deviceEntity);
            deviceRepository.getT(deviceEntity, DeviceEntity.class, Device.class, deviceEntity.getDevice_id())
                    .subscribeOn(Schedulers.io())
                    .doOnNext(saveDevice)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriber);
        }
    }

    /**
     * The optional callback is passed to every per-device load, so with three devices it is
     * notified up to three times, each time with the selected device.
     */
    public void getDeviceListEager(DefaultSubscriber<List<Device>> subscriber, @Nullable final DataCallback<Device>... callback) {
        deviceRepository.getWrapListT(new DeviceEntity(), DeviceListEntity.class, Device.class)
                .doOnNext(new Action1<List<Device>>() {
                    @Override
                    public void call(List<Device> tList) {
                        // An empty response leaves the cached list untouched rather than clearing
                        // it.
                        if (!tList.isEmpty()) {
                            // A copy is stored, so later changes to the list held by the stream do
                            // not reach the account.
                            setAllDeviceList(new ArrayList<>(tList));
                            for (Device device : getAllDeviceList()) {
                                getDeviceEager(device, callback);
                            }
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Unlike getDeviceListEager, this only refreshes the list and does not load per-device
     * details.
     */
    public void getDeviceList(DefaultSubscriber<List<Device>> subscriber) {
        deviceRepository.getWrapListT(new DeviceEntity(), DeviceListEntity.class, Device.class)
                .subscribeOn(Schedulers.io())
                .doOnNext(new Action1<List<Device>>() {
                    @Override
                    public void call(List<Device> tList) {
                        if (!tList.isEmpty()) {
                            // Equal size is the only test for keeping references: with 3 cached
                            // and 3 fetched devices the lazy merge runs even if the ids differ,
                            // while with 3 cached and 4 fetched the list is replaced outright.
                            if (tList.size() == getAllDeviceList().size()) {
                                setAllDeviceByLazy(tList);
                            } else {
                                // The fetched list itself is stored here, not a copy, and nothing
                                // is carried over from the previous entries.
                                setAllDeviceList(tList);
                            }
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public void addDevice(Device device, DefaultSubscriber<NetStatus> subscriber) {
        if (device != null) {
            DeviceEntity deviceEntity = new DeviceEntity();
            // The default is set before the copy, so it remains only when copyPriperties leaves
            // device_model untouched.
            deviceEntity.setDevice_model(DeviceType.MOVEBOND2.name());// default MOVEBOND2
            NetUtil.copyPriperties(device, deviceEntity);
            deviceRepository.addT(deviceEntity, DeviceEntity.class, deviceEntity.getDevice_id())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriber);
        }
    }

    /**
     * Only the device id is sent; the response tells whether that id is already registered.
     */
    public void checkDeviceIsExist(String mInfo, DefaultSubscriber<HaveRegisterEntity> subscriber) {
        DeviceEntity deviceEntity = new DeviceEntity();
        deviceEntity.setDevice_id(mInfo);
        deviceRepository.checkDeviceIsExist(deviceEntity, mInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public void bindDevice(Contact contact, String imei, DefaultSubscriber<NetStatus> subscriber) {
        if (contact != null) {
            // This changes the caller's Contact object as well as the entity built from it.
            contact.setDevice_id(imei);
            ContactEntity contactEntity = new ContactEntity();
            NetUtil.copyPriperties(contact, contactEntity);
            deviceRepository.bindDevice(contactEntity, imei)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriber);
        }
    }

    public void updateDevice(Device device, DefaultSubscriber<NetStatus> subscriber) {
        if (device != null) {
            DeviceEntity deviceEntity = new DeviceEntity();
            NetUtil.copyPriperties(device, deviceEntity);
            deviceRepository.updateT(deviceEntity, DeviceEntity.class, deviceEntity.getDevice_id())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriber);
        }
    }


    public void deleteDevice(Device device, DefaultSubscriber<NetStatus> subscriber) {
        if (device != null) {
            DeviceEntity deviceEntity = new DeviceEntity();
            NetUtil.copyPriperties(device, deviceEntity);
            Log.d(TAG, "api deleteDevice deviceEntity=" + deviceEntity);

            // Set after the copy so it replaces any last_uid copied from the device; this requires
            // AccountModel to have a current account.
            deviceEntity.setLast_uid(AccountModel.getInstance().getCurrentAccount().getUid());

            deviceRepository.deleteT(deviceEntity, deviceEntity.getDevice_id())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriber);
        }
    }

    public void deleteDeviceByToken(Device device, String token, DefaultSubscriber<NetStatus> subscriber) {
        if (device != null) {
            DeviceEntity deviceEntity = new DeviceEntity();
            NetUtil.copyPriperties(device, deviceEntity);

            // Same delete call as deleteDevice, but the last_uid field carries the given token
            // instead of the current account's uid.
            deviceEntity.setLast_uid(token);

            deviceRepository.deleteT(deviceEntity, deviceEntity.getDevice_id())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriber);
        }
    }


    public void deleteDeviceBinded(Device device, DefaultSubscriber<NetStatus> subscriber) {
        if (device != null) {
            DeviceEntity deviceEntity = new DeviceEntity();
            NetUtil.copyPriperties(device, deviceEntity);

            deviceRepository.deleteDeviceBinded(deviceEntity, deviceEntity.getDevice_id())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriber);
        }
    }

    public void transferDeviceAdmin(Device device, DefaultSubscriber<NetStatus> subscriber) {
        if (device != null) {
            DeviceEntity deviceEntity = new DeviceEntity();
            NetUtil.copyPriperties(device, deviceEntity);
            deviceRepository.transferDeviceAdmin(deviceEntity, deviceEntity.getDevice_id())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriber);
        }
    }


    /**
     * Both list accessors go through AccountModel's current account, so they require a logged-in
     * account to exist.
     */
    public List<Device> getAllDeviceList() {
        return AccountModel.getInstance().getCurrentAccount().getAllDeviceList();
    }

    private void setAllDeviceList(List<Device> allDeviceList) {
        AccountModel.getInstance().getCurrentAccount().setAllDeviceList(allDeviceList);
    }

    // Replaces the device list and carries over the references held by the previous entries
    private void setAllDeviceByLazy(List<Device> allDeviceList) {
        // The snapshot is taken before the replacement, because afterwards the account returns
        // only the new list. Example: old [A, B] and new [a, b] with ids differing only in case; A
        // is paired with a and B with b, and each pair is passed to transformDeviceOnlyRef. A new
        // entry with no old match is left unchanged.
        List<Device> devicesTmp = new ArrayList<>(AccountModel.getInstance().getCurrentAccount().getAllDeviceList());
        AccountModel.getInstance().getCurrentAccount().setAllDeviceList(allDeviceList);
        for (Device dv : allDeviceList) {
            for (Device device : devicesTmp) {
                if (dv.getDevice_id().equalsIgnoreCase(device.getDevice_id())) {
                    DeviceDataMapper.transformDeviceOnlyRef(device, dv);
                    break;
                }
            }
        }

    }

    /**
     * Assumes a device has been selected on the current account.
     */
    public String getCurrentDeviceId() {
        return AccountModel.getInstance().getCurrentAccount().getSelectDevice().getDevice_id();
    }

    public Device getCurrDevice() {
        return AccountModel.getInstance().getCurrentAccount().getSelectDevice();
    }

    public void setCurrDevice(Device device, @Nullable final DataCallback<Device>... callback) {
        Log.d(TAG, "setCurrDevice device description :" + device);
        // The selection is stored before the cache step, whose write happens only when the device
        // matches the selected device.
        AccountModel.getInstance().getCurrentAccount().setSelectDevice(device);
        saveCurrentDeviceIdToCache(device);
        // The callback, if given, is notified when the type-specific load finishes or fails.
        getDeviceEager(device, callback);
    }

    /**
     * The ids are compared case-insensitively, and the repository must be the concrete
     * DeviceRepositoryImpl for its cache action to be reached.
     */
    private void saveCurrentDeviceIdToCache(Device device) {
        if (deviceRepository != null && deviceRepository instanceof DeviceRepositoryImpl
                && (device.getDevice_id()).equalsIgnoreCase(AccountModel.getInstance().getSelectDevice().getDevice_id())) {
            ((DeviceRepositoryImpl) deviceRepository).saveUidToCacheAction.call(device);
        }

    }

    public void getDeviceEager(Device device, @Nullable final DataCallback<Device>... callback) {

        // The chain is chosen by the account's current device type, not by the passed device's own
        // model; KID_WATCH and CONNECT_WATCH share the same full chain.
        if (AccountModel.getInstance().getCurrentDeviceType() == DeviceType.KID_WATCH) {
            getDeviceKidWatchEager(device, callback);
        } else if (AccountModel.getInstance().getCurrentDeviceType() == DeviceType.CONNECT_WATCH){
            getDeviceKidWatchEager(device, callback);
        } else if (AccountModel.getInstance().getCurrentDeviceType() == DeviceType.WIFI_WATCH) {
            getDeviceWifiWatchEager(device, callback);
        } else if (AccountModel.getInstance().getCurrentDeviceType() == DeviceType.MOVEBOND2) {
        }

    }

    /**
     * Loads only the device settings, then updates the matching list entry from the passed device
     * and reports through the optional callback.
     */
    public void getDeviceWifiWatchEager(Device device, @Nullable final DataCallback<Device>... callback) {
        Log.d(TAG, "deviceSettingsRepository.getT deviceId" + device.getDevice_id());
        Observable.just(device)
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<Device, Observable<DeviceSettings>>() {
                    @Override
                    public Observable<DeviceSettings> call(Device item) {
                        DeviceSettingsEntity deviceSettingsEntity = new DeviceSettingsEntity();
                        // Uses the captured method parameter rather than the stream item; both are
                        // the same object because the stream starts from just(device).
                        deviceSettingsEntity.setDevice_id(device.getDevice_id());
                        return DeviceSettingsModel.getInstance().deviceSettingsRepository.getT(deviceSettingsEntity, DeviceSettingsEntity.class, DeviceSettings.class, deviceSettingsEntity.getDevice_id())
                                .doOnNext(DeviceSettingsModel.getInstance().saveDeviceSettings);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultSubscriber<DeviceSettings>() {
                    @Override
                    public void onNext(DeviceSettings deviceSettings) {
                        // The settings are already stored by saveDeviceSettings in the inner
                        // doOnNext, on the io thread, before this runs on the main thread.
                        super.onNext(deviceSettings);
                        // Only the first entry whose id matches case-insensitively is updated, and
                        // transformDeviceWithoutRef receives the list entry first and the passed
                        // device second.
                        for (Device dv : getAllDeviceList()) {
                            if (device.getDevice_id().equalsIgnoreCase(dv.getDevice_id())) {
                                DeviceDataMapper.transformDeviceWithoutRef(dv, device);
                                break;
                            }
                        }
                        // Success and failure both report the account's selected device, which can
                        // differ from the device that was loaded.
                        if(callback != null && callback.length > 0) {
                            callback[0].success(AccountModel.getInstance().getCurrentAccount().getSelectDevice());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error from the settings request ends the stream, so the list entry is
                        // not updated.
                        super.onError(e);

                        if(callback != null && callback.length > 0) {
                            callback[0].failed(AccountModel.getInstance().getCurrentAccount().getSelectDevice());
                        }
                    }
                });
    }

    // Loads contacts, settings, agenda, fences and latest location of the device in sequence
    public void getDeviceKidWatchEager(Device device, @Nullable final DataCallback<Device>... callback) {
        Log.d(TAG, "getDeviceKidWatchEager deviceId" + device.getDevice_id());

        // Each flatMap waits for the previous request and ignores its value apart from starting
        // the next one; every stage's doOnNext stores its result before the next request is sent.
        Observable.just(device)
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<Device, Observable<List<Contact>>>() {
                    @Override
                    public Observable<List<Contact>> call(Device device) {

                        // Contacts are saved under this device id by the function ContactModel
                        // returns for it.
                        return ContactModel.getInstance().contactRepository.getWrapListT(new ContactEntity(), ContactListEntity.class, Contact.class, device.getDevice_id())
                                .doOnNext(ContactModel.getInstance().saveContacts(device.getDevice_id()));
                    }
                })
                .flatMap(new Func1<List<Contact>, Observable<DeviceSettings>>() {
                    @Override
                    public Observable<DeviceSettings> call(List<Contact> contacts) {
                        // Settings are requested with an entity that carries only the device id.
                        DeviceSettingsEntity deviceSettingsEntity = new DeviceSettingsEntity();
                        deviceSettingsEntity.setDevice_id(device.getDevice_id());
                        Log.d(TAG, "deviceSettingsRepository.getT deviceId" + device.getDevice_id());
                        return DeviceSettingsModel.getInstance().deviceSettingsRepository.getT(deviceSettingsEntity, DeviceSettingsEntity.class, DeviceSettings.class, deviceSettingsEntity.getDevice_id())
                                .doOnNext(DeviceSettingsModel.getInstance().saveDeviceSettings);
                    }
                })
                .flatMap(new Func1<DeviceSettings, Observable<List<Agenda>>>() {
                    @Override
                    public Observable<List<Agenda>> call(DeviceSettings deviceSettings) {
                        // The agenda list is saved under this device id before fences are
                        // requested.
                        return AgendaModel.getInstance().repository.getWrapListT(new AgendaEntity(), AgendaListEntity.class, Agenda.class, device.getDevice_id())
                                .doOnNext(AgendaModel.getInstance().saveAgendaList(device.getDevice_id()));
                    }
                })
                .flatMap(new Func1<List<Agenda>, Observable<List<Fence>>>() {
                    @Override
                    public Observable<List<Fence>> call(List<Agenda> agendas) {
                        // The fence list is saved under this device id before the location request
                        // starts.
                        return FencesModel.getInstance().fenceRepository.getWrapListT(new FenceEntity(), FenceListEntity.class, Fence.class, device.getDevice_id())
                                .doOnNext(FencesModel.getInstance().saveFenceList(device.getDevice_id()));
                    }
                })
                .flatMap(new Func1<List<Fence>, Observable<Lbs>>() {
                    @Override
                    public Observable<Lbs> call(List<Fence> fences) {
                        // The last stage; its Lbs value is the only item the subscriber below
                        // receives.
                        LbsEntity lbsEntity = new LbsEntity();
                        lbsEntity.setDevice_id(device.getDevice_id());
                        return LbsModel.getInstance().lbsRepository.getT(lbsEntity, LbsEntity.class, Lbs.class, lbsEntity.getDevice_id())
                                .doOnNext(LbsModel.getInstance().saveRecentlyLocation);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultSubscriber<Lbs>() {
                    @Override
                    public void onNext(Lbs lbs) {
                        super.onNext(lbs);
                        // Unlike the wifi path, every entry whose id matches case-insensitively is
                        // updated, not only the first.
                        for (Device dv : getAllDeviceList()) {
                            if (device.getDevice_id().equalsIgnoreCase(dv.getDevice_id())) {
                                // The reference check skips copying a device onto itself, which
                                // happens when the caller passed the list entry itself, as
                                // saveDevice does.
                                if (device != dv) {
                                    NetUtil.copyPriperties(device, dv);
                                }
                            }
                        }
                        // The callback is notified at most once, after all five requests have
                        // finished.
                        if(callback != null && callback.length > 0) {
                            callback[0].success(AccountModel.getInstance().getCurrentAccount().getSelectDevice());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure at any stage stops the whole chain, so later stages never run
                        // and the list entries are not updated.
                        super.onError(e);

                        if(callback != null && callback.length > 0) {
                            callback[0].failed(AccountModel.getInstance().getCurrentAccount().getSelectDevice());
                        }
                    }
                });
    }

    public void deleteDeviceDatas(Device device, DefaultSubscriber<NetStatus> subscriber) {
        if (device != null) {
            DeviceEntity deviceEntity = new DeviceEntity();
            NetUtil.copyPriperties(device, deviceEntity);
            deviceRepository.transferDeviceAdmin(deviceEntity, deviceEntity.getDevice_id())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriber);
        }
    }
}
