/*
 * Maps an account row with a generated int key and a name to the ORMLite table t_UserEntity,
 * published under the content URI path accounts; both values can only be read once the object is
 * built.
 */
package com.cyrero.movebond.data.dataBase.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.tojc.ormlite.android.annotation.AdditionalAnnotation;

/**
 * 账号
 *
 */
@DatabaseTable(tableName = "t_UserEntity")
@AdditionalAnnotation.DefaultContentMimeTypeVnd(
        name = "com.cyrero.movebond.data.dataBase.Wearable.provider",
        type = "accounts"
)
@AdditionalAnnotation.DefaultContentUri(
        authority = "com.cyrero.movebond.data.dataBase.Wearable",
        path = "accounts"
)
public class UserEntity {
    @DatabaseField(columnName = "_id", generatedId = true)
    @AdditionalAnnotation.DefaultSortOrder
    private int id;

    @DatabaseField
    private String name;

    /**
     * No-argument constructor that ORMLite needs in order to create instances when it reads rows.
     */
    public UserEntity() {
    }

    /**
     * Sets id to 0, the unset value for a generated id, so the database assigns the key when the
     * row is created.
     */
    public UserEntity(String name) {
        this.id = 0;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
