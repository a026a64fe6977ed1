/*
 * Keeps a device's contact list and the contact belonging to the signed-in account, and fills both
 * as a side effect of getContactList. A singleton made by initModel owns the repository and these
 * cached fields. Fetches run on the io scheduler, store their results through saveContacts on that
 * thread, and are delivered on the Android main thread. Add, update and delete stamp the device id
 * onto the caller's Contact, copy it into a ContactEntity and send that entity.
 */
package com.cyrero.movebond.data.model;

import android.content.Context;

import com.cyrero.movebond.data.entity.ContactEntity;
import com.cyrero.movebond.data.entity.tmp.ContactListEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.interactor.DefaultSubscriber;
import com.cyrero.movebond.data.net.NetUtil;
import com.cyrero.movebond.data.repository.IContactRepository;
import com.cyrero.movebond.data.repository.impl.ContactRepositoryImpl;
import com.cyrero.movebond.data.uiEntity.Contact;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ContactModel extends BaseModel{

    private ContactModel(Context context) {
        contactRepository = new ContactRepositoryImpl(context);
    }

    private static ContactModel dataModel;

    /**
     * Throws until initModel has run, and only the first initModel call builds the instance.
     */
    public static ContactModel getInstance() {
        if (dataModel != null) {
            return dataModel;
        } else {
            throw new UnsupportedOperationException("Didn't finish the ContactModel initialization");
        }
    }

    public static void initModel(Context context) {
        if (dataModel == null) {
            dataModel = new ContactModel(context);
        }
    }

    IContactRepository contactRepository;
    /**
     * Starts as an empty Contact, so callers get a placeholder before any list is loaded.
     */
    private Contact currContact = new Contact();
    /**
     * Stays null until a non-empty list arrives or getAllContacts is first called.
     */
    private List<Contact> allContacts;
    public Contact newContact;
    public Contact getCurrentContact() {
        // Recreates the placeholder if the field is ever null, so this method never returns null.
        if (currContact == null) {
            currContact = new Contact();
        }
        return currContact;
    }

    public List<Contact> getAllContacts() {
        if (allContacts == null) {
            // The empty list made here is replaced, not filled, when saveContacts later stores a
            // fetched list.
            allContacts = new ArrayList<Contact>();
        }
        return allContacts;
    }

    /**
     * Runs on the io thread before delivery. Each contact gets deviceId, the id of the request it
     * answers. A null or empty list keeps the previous allContacts and currContact. If several
     * contacts share the account uid, the last one wins. With a null account uid, currContact stays
     * as it was.
     */
    Action1<List<Contact>> saveContacts(final String deviceId) {
        return new Action1<List<Contact>>() {
            @Override
            public void call(List<Contact> contacts) {
                if (contacts != null) {
                    for (Contact contact : contacts) {
                        contact.setDevice_id(deviceId);
                    }
                }

                if(contacts != null && !contacts.isEmpty()){
                    // Stores the delivered list itself, so the subscriber and later getAllContacts
                    // callers share one list object.
                    allContacts = contacts;
                    // Reads AccountModel's current account from the io thread, and the uid is
                    // fetched again on each pass of the loop.
                    if(AccountModel.getInstance().getCurrentAccount().getUid() != null)
                    for(Contact contact : allContacts){
                        if(AccountModel.getInstance().getCurrentAccount().getUid().equals(contact.getUid())){
                            currContact = contact;
                        }
                    }
                }
            }
        };
    }

    public void getContactList(String device_id, DefaultSubscriber<List<Contact>> subscriber){
        contactRepository.getWrapListT(new ContactEntity(), ContactListEntity.class, Contact.class, device_id)
                .subscribeOn(Schedulers.io())
                .doOnNext(saveContacts(device_id))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public void addContact(Contact contact, String device_id, DefaultSubscriber<NetStatus> subscriber){
        // Changes the caller's contact before copying so that the new entity carries device_id.
        // contact must not be null.
        contact.setDevice_id(device_id);

        ContactEntity contactEntity = new ContactEntity();
        NetUtil.copyPriperties(contact, contactEntity);
        contactRepository.addT(contactEntity, ContactEntity.class, device_id).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public void updateContact(Contact contact, String device_id, DefaultSubscriber<NetStatus> subscriber){
        contact.setDevice_id(device_id);

        ContactEntity contactEntity = new ContactEntity();
        NetUtil.copyPriperties(contact, contactEntity);
        contactRepository.updateT(contactEntity, ContactEntity.class, device_id).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public void deleteContact(Contact contact, String device_id, DefaultSubscriber<NetStatus> subscriber){
        // The contact id passed to deleteT is read from the copied entity.
        contact.setDevice_id(device_id);
        ContactEntity contactEntity = new ContactEntity();
        NetUtil.copyPriperties(contact, contactEntity);

        contactRepository.deleteT(contactEntity, device_id, contactEntity.getContact_id())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }
}
