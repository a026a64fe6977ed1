/*
 * Extends the generic FileEntity repository with download, upload and delete calls, each taking a
 * FileEntity and emitting a FileM.
 */
package com.cyrero.movebond.data.repository;

import com.cyrero.movebond.data.entity.FileEntity;
import com.cyrero.movebond.data.uiEntity.FileM;

import rx.Observable;

public interface IFileRepository extends IDataRepository<FileEntity> {
    Observable<FileM> downloadFile(FileEntity file);
    Observable<FileM> uploadFile(FileEntity file);
    Observable<FileM> deleteFile(FileEntity file);
}
