/*
 * Keeps one FencesModel that lists, adds, updates and deletes a device's fences through
 * FenceRepositoryImpl on the io scheduler, with results delivered on the main thread. initModel
 * must run before getInstance. Only getFenceList writes to in-memory state. Before the subscriber
 * is called, it stamps each fetched fence with the requested device id and attaches the list to
 * the matching devices from DeviceModel.
 */
package com.cyrero.movebond.data.model;

import android.content.Context;

import com.cyrero.movebond.data.entity.ContactEntity;
import com.cyrero.movebond.data.entity.FenceEntity;
import com.cyrero.movebond.data.entity.tmp.FenceListEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.interactor.DefaultSubscriber;
import com.cyrero.movebond.data.net.NetUtil;
import com.cyrero.movebond.data.repository.IFenceRepository;
import com.cyrero.movebond.data.repository.impl.FenceRepositoryImpl;
import com.cyrero.movebond.data.uiEntity.Device;
import com.cyrero.movebond.data.uiEntity.Fence;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class FencesModel extends BaseModel {
    private static FencesModel dataModel;
    IFenceRepository fenceRepository;

    /**
     * Throws until initModel has created the instance.
     */
    public static FencesModel getInstance() {
        if (dataModel == null)
            throw new UnsupportedOperationException("Didn't finish the FencesModel initialization");
        return dataModel;
    }

    /**
     * Only the first call creates the model; later calls are ignored.
     */
    public static void initModel(Context context) {
        if (dataModel == null)
            dataModel = new FencesModel(context);
    }

    private FencesModel(Context context) {
        fenceRepository = new FenceRepositoryImpl(context);
    }

    /**
     * A blank FenceEntity and the list wrapper class are passed with the device id.
     * saveFenceList(deviceId) is built fresh on each call, so the cache step is bound to the id
     * this request asked for.
     */
    public void getFenceList(String deviceId, final DefaultSubscriber<List<Fence>> subscriber) {
        fenceRepository.getWrapListT(new FenceEntity(), FenceListEntity.class, Fence.class, deviceId)
                .subscribeOn(Schedulers.io())
                .doOnNext(saveFenceList(deviceId))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);

    }

    /**
     * A null fence does nothing. setDevice_id runs after the copy, so the deviceId argument
     * replaces whatever id the copy brought. The devices' in-memory fence lists are left as they
     * are.
     */
    public void addFence(Fence fenceUI, String deviceId, final DefaultSubscriber<NetStatus> subscriber) {
        if (fenceUI != null) {
            FenceEntity fenceEntity = new FenceEntity();
            NetUtil.copyPriperties(fenceUI, fenceEntity);
            fenceEntity.setDevice_id(deviceId);
            fenceRepository.addT(fenceEntity, FenceEntity.class, deviceId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriber);
        }
    }

    /**
     * Same steps as addFence, but through updateT. The devices' in-memory fence lists are not
     * changed here either.
     */
    public void updateFence(Fence fenceUI, String deviceId, final DefaultSubscriber<NetStatus> subscriber) {
        if (fenceUI != null) {
            FenceEntity fenceEntity = new FenceEntity();
            NetUtil.copyPriperties(fenceUI, fenceEntity);
            fenceEntity.setDevice_id(deviceId);
            fenceRepository.updateT(fenceEntity, FenceEntity.class, deviceId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriber);
        }
    }

    /**
     * The fence id is read from the copied entity. The device id is passed only as an argument and
     * is not set on the entity.
     */
    public void deleteFence(Fence fenceUI, String deviceId, final DefaultSubscriber<NetStatus> subscriber) {
        if (fenceUI != null) {
            FenceEntity fenceEntity = new FenceEntity();
            NetUtil.copyPriperties(fenceUI, fenceEntity);
            fenceRepository.deleteT(fenceEntity, deviceId, fenceEntity.getFence_id())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriber);
        }

    }


    /**
     * Returns a new action that closes over deviceId. It is used as the doOnNext step of
     * getFenceList.
     */
    Action1<List<Fence>> saveFenceList(final String deviceId) {
        return new Action1<List<Fence>>() {
            @Override
            public void call(List<Fence> fenceList) {
                if (fenceList != null) {
                    // Each fence is stamped with the id of the request it answers before the list is
                    // shared with the devices.
                    for (Fence fence : fenceList){
                        fence.setDevice_id(deviceId);
                    }
                    // Every matching device gets the same list instance, not a copy made here.
                    for (Device device : DeviceModel.getInstance().getAllDeviceList()) {
                        // deviceId is the receiver of the call, so it must be non-null. Matching
                        // ignores case.
                        if (deviceId.equalsIgnoreCase(device.getDevice_id()))
                            device.setFenceList(fenceList);
                    }
                }
            }
        };
    }
}
