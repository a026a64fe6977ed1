/*
 * Routes file delete, upload and download calls for a FileEntity to a data source picked by the
 * inherited factory from that same entity, returning the source's Observable of FileM unchanged.
 */
package com.cyrero.movebond.data.repository.impl;

import android.content.Context;

import com.cyrero.movebond.data.datasource.IFileDataSource;
import com.cyrero.movebond.data.entity.FileEntity;
import com.cyrero.movebond.data.repository.IFileRepository;
import com.cyrero.movebond.data.uiEntity.FileM;

import rx.Observable;

public class FileRepository extends DataRepositoryImpl<FileEntity> implements IFileRepository {


    public FileRepository(Context appContext) {
        super(appContext);
    }

    @Override
    public Observable<FileM> deleteFile(FileEntity file) {
        // The factory result is cast to IFileDataSource; a store lacking that interface fails here
        // with ClassCastException. No scheduler is set, so threading is left to the data source or
        // subscriber.
        IFileDataSource dataStore = (IFileDataSource) this.dataStoreFactory.create(file);
        return dataStore.deleteFile(file);
    }

    @Override
    public Observable<FileM> uploadFile(FileEntity file) {
        IFileDataSource dataStore = (IFileDataSource) this.dataStoreFactory.create(file);
        return dataStore.uploadFile(file);
    }

    @Override
    public Observable<FileM> downloadFile(FileEntity file) {
        IFileDataSource dataStore = (IFileDataSource) this.dataStoreFactory.create(file);
        return dataStore.downloadFile(file);
    }
}
