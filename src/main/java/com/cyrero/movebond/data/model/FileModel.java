/*
 * Keeps one FileModel that sends delete, upload and download requests through FileRepository. Each
 * request starts on the io scheduler and reports a FileM to the caller's subscriber on the main
 * thread. initModel must run before getInstance. None of the three methods keeps any state.
 */
package com.cyrero.movebond.data.model;

import android.content.Context;

import com.cyrero.movebond.data.entity.FileEntity;
import com.cyrero.movebond.data.interactor.DefaultSubscriber;
import com.cyrero.movebond.data.net.NetUtil;
import com.cyrero.movebond.data.repository.IFileRepository;
import com.cyrero.movebond.data.repository.impl.FileRepository;
import com.cyrero.movebond.data.uiEntity.FileM;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FileModel extends BaseModel {
    /**
     * Stays null until initModel runs.
     */
    private static FileModel dataModel;
    IFileRepository iFileRepository;

    /**
     * Throws UnsupportedOperationException when called before initModel.
     */
    public static FileModel getInstance() {
        if (dataModel == null)
            throw new UnsupportedOperationException("Didn't finish the AccountModel initialization");
        return dataModel;
    }

    private FileModel(Context context) {
        iFileRepository = new FileRepository(context);
    }

    /**
     * A repeat call keeps the instance built by the first call.
     */
    public static void initModel(Context context) {
        if (dataModel == null)
            dataModel = new FileModel(context);
    }

    /**
     * A null fileM does nothing, and the subscriber is never called. Otherwise the fields are
     * copied into a new FileEntity via NetUtil.copyPriperties.
     */
    public void deleteFile(FileM fileM, DefaultSubscriber<FileM> subscriver){
        if (fileM != null) {
            FileEntity fileEntity = new FileEntity();
            NetUtil.copyPriperties(fileM,fileEntity);

            iFileRepository.deleteFile(fileEntity)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriver);
        }
    }
    /**
     * Same guard and copy as deleteFile. The subscriber receives FileM results from uploadFile.
     */
    public void uploadFile(FileM fileM, DefaultSubscriber<FileM> subscriver){
        if (fileM != null) {
            FileEntity fileEntity = new FileEntity();
            NetUtil.copyPriperties(fileM,fileEntity);

            iFileRepository.uploadFile(fileEntity)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriver);
        }
    }
    /**
     * Same guard and copy again. The subscriber receives FileM results from downloadFile.
     */
    public void downloadFile(FileM fileM, DefaultSubscriber<FileM> subscriver){
        if (fileM != null) {
            FileEntity fileEntity = new FileEntity();
            NetUtil.copyPriperties(fileM,fileEntity);

            iFileRepository.downloadFile(fileEntity)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriver);
        }
    }
}
