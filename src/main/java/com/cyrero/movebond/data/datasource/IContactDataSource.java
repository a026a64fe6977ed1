/*
 * Binds the generic entity data-source contract to ContactEntity without adding operations.
 */
package com.cyrero.movebond.data.datasource;

import com.cyrero.movebond.data.entity.ContactEntity;

public interface IContactDataSource extends IEntityDataSource<ContactEntity> {


}
