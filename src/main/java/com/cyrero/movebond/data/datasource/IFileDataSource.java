/*
 * Extends the generic data-source contract for FileEntity with download, upload and delete calls,
 * each emitting a UI-layer FileM.
 */
package com.cyrero.movebond.data.datasource;

import com.cyrero.movebond.data.entity.FileEntity;
import com.cyrero.movebond.data.uiEntity.FileM;

import rx.Observable;

public interface IFileDataSource extends IEntityDataSource<FileEntity> {

    Observable<FileM> downloadFile(FileEntity FileEntity);
    Observable<FileM> uploadFile(FileEntity FileEntity);
    Observable<FileM> deleteFile(FileEntity fileEntity);
}
