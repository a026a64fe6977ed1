/*
 * Sends, pages through and deletes a user's messages and notifications via the CMS repository,
 * held as a singleton made by initModel. Each call runs its request on the io scheduler and calls
 * back on the Android main thread. Paging uses one cursor string, which goes into either the next
 * or the prev field depending on the direction flag. Deletes tag the entity with cmsType 1 for
 * messages and 2 for notifications.
 */
package com.cyrero.movebond.data.model;

import android.content.Context;

import com.cyrero.movebond.data.entity.CmsEntity;
import com.cyrero.movebond.data.entity.tmp.CmsListEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.interactor.DefaultSubscriber;
import com.cyrero.movebond.data.net.NetUtil;
import com.cyrero.movebond.data.repository.ICmsRepository;
import com.cyrero.movebond.data.repository.impl.CmsRepositoryImpl;
import com.cyrero.movebond.data.uiEntity.Cms;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CmsModel extends BaseModel {

    ICmsRepository repository;

    private CmsModel(Context context) {
        repository = new CmsRepositoryImpl(context);
    }

    private static CmsModel dataModel;

    /**
     * Throws until initModel has run, and the first initModel call fixes the Context.
     */
    public static CmsModel getInstance() {
        if (dataModel != null) {
            return dataModel;
        } else {
            throw new UnsupportedOperationException("Didn't finish the VcsModel initialization");
        }
    }

    public static void initModel(Context context) {
        if (dataModel == null) {
            dataModel = new CmsModel(context);
        }
    }

    public void sendCms(Cms cms, DefaultSubscriber<Cms> subscriber){
        // A null cms skips the request, and the subscriber is never called.
        if (cms != null) {
            CmsEntity cmsEntity = new CmsEntity();
            NetUtil.copyPriperties(cms, cmsEntity);
            repository.sendCms(cmsEntity).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
        }
    }

    public void getMessageList(String user_id, boolean toNext, String next_prev, int count, DefaultSubscriber<List<Cms>> subscriber){
        // All four checks must pass, or nothing is sent and the subscriber hears nothing. count
        // only has to be non-zero, so a negative count gets through.
        if (user_id != null && !"".equals(user_id) && count != 0 && next_prev != null) {
            CmsListEntity entity = new CmsListEntity();
            entity.setUid(user_id);
            entity.setCount(count);
            entity.setToNext(toNext);
            // Only one cursor field is filled: toNext true with next_prev "abc" sets next to "abc"
            // and leaves prev unset.
            if(toNext){
                entity.setNext(next_prev);
            } else {
                entity.setPrev(next_prev);
            }
            repository.getCmsListMessage(entity).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
        }
    }

    public void getNotificationList(String user_id, boolean toNext, String next_prev, int count, DefaultSubscriber<List<Cms>> subscriber){
        // next_prev is not checked here, unlike in getMessageList, so a null cursor goes into next
        // or prev.
        if (user_id != null && !"".equals(user_id) && count != 0) {
            CmsListEntity entity = new CmsListEntity();
            entity.setUid(user_id);
            entity.setCount(count);

            entity.setToNext(toNext);

            if(toNext){
                entity.setNext(next_prev);
            } else {
                entity.setPrev(next_prev);
            }


            repository.getCmsListNotification(entity).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
        }
    }

    public void deleteMessage(Cms cms, String user_id, DefaultSubscriber<NetStatus> subscriber) {
        CmsEntity cmsEntity = new CmsEntity();
        // Type 1 marks a message. It is set before the copy, and deleteT gets the message id read
        // from the copied entity.
        cmsEntity.setCmsType(1);
        NetUtil.copyPriperties(cms, cmsEntity);
        repository.deleteT(cmsEntity, user_id, cmsEntity.getMsg_id()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    public void deleteAllMessage(String user_id, DefaultSubscriber<NetStatus> subscriber) {
        CmsEntity cmsEntity = new CmsEntity();
        cmsEntity.setCmsType(1);
        // No cms is copied in here, so the entity carries only cmsType 1, and user_id goes to
        // deleteTList.
        repository.deleteTList(cmsEntity, user_id, cmsEntity.getMsg_id()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    public void deleteNotification(Cms cms, String user_id, DefaultSubscriber<NetStatus> subscriber) {
        CmsEntity cmsEntity = new CmsEntity();
        // Type 2 marks a notification; otherwise this works the same way as deleteMessage.
        cmsEntity.setCmsType(2);
        NetUtil.copyPriperties(cms, cmsEntity);
        repository.deleteT(cmsEntity, user_id, cmsEntity.getMsg_id()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

}
