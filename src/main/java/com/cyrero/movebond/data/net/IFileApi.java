/*
 * Adds file calls to the generic REST calls over FileEntity. Download, upload and delete take a
 * FileEntity, and the key lookup takes a bare String; all four emit a FileM.
 */
package com.cyrero.movebond.data.net;

import com.cyrero.movebond.data.entity.FileEntity;
import com.cyrero.movebond.data.uiEntity.FileM;

import rx.Observable;

public interface IFileApi extends IRestApi<FileEntity> {
    //文件下载
    Observable<FileM> downloadFile(FileEntity fileEntity);

    //上传文件
    Observable<FileM> uploadFile(FileEntity fileEntity);

    //删除文件
    Observable<FileM> deleteFile(FileEntity fileEntity);

    //根据key值获取文件
    Observable<FileM> getFileById(String key);
}
