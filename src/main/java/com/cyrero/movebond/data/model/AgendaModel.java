/*
 * Wraps the agenda repository in a process-wide singleton that initModel must create before
 * getInstance is used. Each public method builds an AgendaEntity request, subscribes on the io
 * scheduler and delivers the result to the given subscriber on the Android main thread. Reading a
 * list also writes it into DeviceModel's devices through saveAgendaList, before the subscriber
 * sees it. Add and update stamp the device id on the entity, and methods given a null agenda do
 * nothing.
 */
package com.cyrero.movebond.data.model;

import android.content.Context;

import com.cyrero.movebond.data.entity.AgendaEntity;
import com.cyrero.movebond.data.entity.ContactEntity;
import com.cyrero.movebond.data.entity.tmp.AgendaListEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.interactor.DefaultSubscriber;
import com.cyrero.movebond.data.net.NetUtil;
import com.cyrero.movebond.data.repository.IAgendaRepository;
import com.cyrero.movebond.data.repository.impl.AgendaRepositoryImpl;
import com.cyrero.movebond.data.uiEntity.Agenda;
import com.cyrero.movebond.data.uiEntity.Device;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class AgendaModel extends BaseModel{

    /**
     * Private, so the only instance is the one initModel builds.
     */
    private AgendaModel(Context context) {
        repository = new AgendaRepositoryImpl(context);
    }

    private static AgendaModel dataModel;

    IAgendaRepository repository;

    /**
     * Throws until initModel has run once, because there is no lazy creation here and a Context is
     * needed to build the repository.
     */
    public static AgendaModel getInstance() {
        if (dataModel != null) {
            return dataModel;
        } else {
            throw new UnsupportedOperationException("Didn't finish the AgendaModel initialization");
        }
    }

    /**
     * Only the first call creates the instance, so later calls are ignored whatever Context they
     * pass.
     */
    public static void initModel(Context context) {
        if (dataModel == null) {
            dataModel = new AgendaModel(context);
        }
    }

    /**
     * Runs on the io thread before results reach the main thread, so items and devices are updated
     * before the subscriber sees them. Each item gets deviceId, the id of the request it answers.
     * The list is then attached to every device whose id matches, ignoring case. A null list
     * changes nothing.
     */
    Action1<List<Agenda>> saveAgendaList(final String deviceId) {
        return new Action1<List<Agenda>>() {
            @Override
            public void call(List<Agenda> list) {
                if (list != null) {
                    for (Agenda agenda : list) {
                        agenda.setDevice_id(deviceId);
                    }

                    // Reaches DeviceModel from the io thread, and the same list object is set on
                    // each matching device.
                    final List<Device> allDeviceList = DeviceModel.getInstance().getAllDeviceList();
                    for (Device device : allDeviceList) {
                        if (deviceId.equalsIgnoreCase(device.getDevice_id())) {
                            device.setAgendaList(list);
                        }
                    }
                }
            }
        };
    }
    public void getAgendaList(final String deviceId, DefaultSubscriber<List<Agenda>> subscriber){
        // The request entity is left empty, and deviceId goes to the repository as a separate
        // argument. Because doOnNext comes before observeOn, the cache writes happen on the io
        // thread and finish before the subscriber's onNext runs on the main thread.
        repository.getWrapListT(new AgendaEntity(), AgendaListEntity.class, Agenda.class, deviceId)
                .subscribeOn(Schedulers.io())
                .doOnNext(saveAgendaList(deviceId))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public void addAgenda(Agenda agenda, String deviceId, DefaultSubscriber<NetStatus> subscriber){
        // A null agenda returns without subscribing, so the subscriber gets no callback at all.
        if (agenda != null) {
            AgendaEntity agendaEntity = new AgendaEntity();
            NetUtil.copyPriperties(agenda, agendaEntity);
            // This is set after the copy, so deviceId replaces any device id carried over from the
            // agenda.
            agendaEntity.setDevice_id(deviceId);
            repository.addT(agendaEntity, AgendaEntity.class, deviceId).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriber);
        }
    }

    public void updateAgenda(Agenda agenda, String deviceId, DefaultSubscriber<NetStatus> subscriber){
        if (agenda != null) {
            AgendaEntity agendaEntity = new AgendaEntity();
            NetUtil.copyPriperties(agenda, agendaEntity);
            agendaEntity.setDevice_id(deviceId);
            repository.updateT(agendaEntity, AgendaEntity.class, deviceId).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriber);
        }
    }

    public void deleteAgenda(Agenda agenda, String deviceId, DefaultSubscriber<NetStatus> subscriber) {
        if (agenda != null) {
            AgendaEntity agendaEntity = new AgendaEntity();
            NetUtil.copyPriperties(agenda, agendaEntity);
            // No device id is set on this entity, so the third argument is whatever the copy took
            // from the agenda, while deviceId goes as the second.
            repository.deleteT(agendaEntity, deviceId, agendaEntity.getDevice_id()).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
        }
    }
}
