/*
 * Gson target for a device's contacts reply; BaseListEntity code reads the list through getListT.
 */
package com.cyrero.movebond.data.entity.tmp;

import com.cyrero.movebond.data.entity.BaseListEntity;
import com.cyrero.movebond.data.entity.ContactEntity;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of device/{device_id}/contacts: the contacts under the key "contacts".
 */
public class ContactListEntity implements BaseListEntity<ContactEntity> {
    @SerializedName("contacts")
    private List<ContactEntity> contacts;

    public List<ContactEntity> getContacts() {
        return contacts;
    }

    public void setContacts(List<ContactEntity> contacts) {
        this.contacts = contacts;
    }

    @Override
    public List<ContactEntity> getListT() {
        // Hands out the field itself, not a copy; null if the reply lacks "contacts", as Gson then
        // leaves it unset.
        return contacts;
    }
}
