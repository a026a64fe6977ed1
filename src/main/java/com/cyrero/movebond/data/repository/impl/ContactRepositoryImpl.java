/*
 * Contact repository that only uses the generic operations inherited from DataRepositoryImpl.
 */
package com.cyrero.movebond.data.repository.impl;

import android.content.Context;

import com.cyrero.movebond.data.entity.ContactEntity;
import com.cyrero.movebond.data.repository.IContactRepository;

public class ContactRepositoryImpl extends DataRepositoryImpl<ContactEntity> implements IContactRepository {
    public ContactRepositoryImpl(Context appContext) {
        super(appContext);
    }
}
