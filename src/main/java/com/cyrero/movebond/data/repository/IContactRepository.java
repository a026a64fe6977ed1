/*
 * Binds the generic IDataRepository contract to ContactEntity and adds no operations of its own.
 */
package com.cyrero.movebond.data.repository;

import com.cyrero.movebond.data.entity.ContactEntity;

public interface IContactRepository extends IDataRepository<ContactEntity> {

}
