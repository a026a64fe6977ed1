/*
 * Deletes, uploads and downloads files by passing a FileEntity to the file API, and returns the
 * API's FileM Observable for each call. No result is cached and no request is altered, so any
 * retry or error handling rests with the API or the subscriber.
 */
package com.cyrero.movebond.data.datasource.impl.cloud;

import com.cyrero.movebond.data.cache.IEntityCache;
import com.cyrero.movebond.data.datasource.IFileDataSource;
import com.cyrero.movebond.data.datasource.impl.CloudEntityDataSource;
import com.cyrero.movebond.data.entity.FileEntity;
import com.cyrero.movebond.data.net.IFileApi;
import com.cyrero.movebond.data.uiEntity.FileM;

import rx.Observable;

public class CloudFileDataSource extends CloudEntityDataSource<FileEntity> implements IFileDataSource {

    /**
     * This is the same object given to super, stored as IFileApi for the three file calls. It is
     * not final, but it is assigned only in the constructor.
     */
    private IFileApi iFileApi;

    public CloudFileDataSource(IFileApi api, IEntityCache<FileEntity> tCache) {
        super(api, tCache);
        iFileApi = api;
    }

    @Override
    public Observable<FileM> deleteFile(FileEntity fileEntity) {
        return iFileApi.deleteFile(fileEntity);
    }

    @Override
    public Observable<FileM> uploadFile(FileEntity fileEntity) {
        return iFileApi.uploadFile(fileEntity);
    }

    @Override
    public Observable<FileM> downloadFile(FileEntity fileEntity) {
        return iFileApi.downloadFile(fileEntity);
    }
}
