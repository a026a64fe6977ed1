/*
 * Converts device records from the data layer into UI-layer Device objects, and merges one Device
 * into another. transformDevice fills a new Device by property copying, and transformDevices maps
 * a collection through it into a list. Merging is split in two. transformDeviceWithoutRef copies
 * identity, profile and hardware fields, and transformDeviceOnlyRef copies location, contacts,
 * settings, agenda, fence and activity data, so callers can refresh one group while keeping the
 * other.
 */
package com.cyrero.movebond.data.mapper;

import com.cyrero.movebond.data.entity.DeviceEntity;
import com.cyrero.movebond.data.net.NetUtil;
import com.cyrero.movebond.data.uiEntity.Device;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class DeviceDataMapper {

    /**
     * Unlike the account mapper, the Device starts empty, and every property, including device_id,
     * comes from NetUtil.copyPriperties. Null input throws IllegalArgumentException.
     */
    public static Device transformDevice(DeviceEntity deviceEntity) {
        if(deviceEntity == null)
            throw new IllegalArgumentException("Cannot transform a null value");
        Device device = new Device();
        NetUtil.copyPriperties(deviceEntity,device);
        return device;
    }

    /**
     * The ArrayList created up front is replaced by Collections.emptyList() when the input is null
     * or empty, so callers must not add to the result in that case. A null element makes
     * transformDevice throw.
     */
    public static List<Device> transformDevices(Collection<DeviceEntity> deviceECollection) {
        List<Device> accountModelsCollection = new ArrayList();
        if (deviceECollection != null && !deviceECollection.isEmpty()) {

            for (DeviceEntity deviceEntity : deviceECollection) {
                accountModelsCollection.add(transformDevice(deviceEntity));
            }
        } else {
            accountModelsCollection = Collections.emptyList();
        }
        return accountModelsCollection;
    }

    /**
     * Skipped entirely when the source has a null or empty device_id. The activity, contact and
     * setting fields in the target keep their values.
     */
    public static void transformDeviceWithoutRef(
            Device from,Device to
    ){
        if (from == null ||
                from.getDevice_id() == null ||
                "".equalsIgnoreCase(from.getDevice_id())) {
            return;
        }

        if(to == null) {to = new Device();}

        to.setDevice_id(from.getDevice_id());

        to.setPhone(from.getPhone());

        to.setNumber(from.getNumber());

        to.setName(from.getName());

        to.setProfile(from.getProfile());

        to.setGender(from.getGender());

        to.setHeight(from.getHeight());

        to.setWeight(from.getWeight());

        to.setBirthday(from.getBirthday());

        to.setActive(from.isActive());

        to.setBluetooth_address(from.getBluetooth_address());

        to.setDevice_model(from.getDevice_model());

        to.setFirmware_version(from.getFirmware_version());

        to.setIp_address(from.getIp_address());

        to.setKernel_version(from.getKernel_version());

        to.setMac_address(from.getMac_address());

        to.setPhone_number(from.getPhone_number());
    }
    
    /**
     * Uses the same device_id guard as transformDeviceWithoutRef and copies only the eight fields
     * that method skips.
     */
    public static void transformDeviceOnlyRef(
            Device from,Device to
    ){
        if (from == null ||
                from.getDevice_id() == null ||
                "".equalsIgnoreCase(from.getDevice_id())) {
            return;
        }

        if(to == null) {to = new Device();}

        to.setLbs(from.getLbs());

        to.setCurrentContact(from.getCurrentContact());

        to.setContactList(from.getContactList());

        to.setDeviceSettings(from.getDeviceSettings());

        to.setAgendaList(from.getAgendaList());

        to.setFenceList(from.getFenceList());

        to.setActInfoList(from.getActInfoList());

        to.setRecentActInfo(from.getRecentActInfo());
    }
}
