/*
 * Verification codes are sent, checked and deleted through one shared instance wrapping a code
 * repository, created by initModel and returned by getInstance. Each method passes the caller's
 * Vcs and a new VcsEntity to NetUtil.copyPriperties. It then subscribes the subscriber with
 * repository work on the Rx IO scheduler and results on the Android main thread. Checking and
 * deleting both key on the entity's sid.
 */
package com.cyrero.movebond.data.model;

import android.content.Context;

import com.cyrero.movebond.data.entity.VcsEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.interactor.DefaultSubscriber;
import com.cyrero.movebond.data.net.NetUtil;
import com.cyrero.movebond.data.repository.IVcsRepository;
import com.cyrero.movebond.data.repository.impl.VcsRepositoryImpl;
import com.cyrero.movebond.data.uiEntity.Vcs;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class VcsModel extends BaseModel {
    private static VcsModel dataModel;
    IVcsRepository vcsRepository;
    public Vcs currVcs;

    /**
     * Throws UnsupportedOperationException until initModel has run.
     */
    public static VcsModel getInstance() {
        if(dataModel == null) {
            throw new UnsupportedOperationException("Didn't finish the VcsModel initialization");
        }
        return dataModel;
    }

    public static void initModel(Context context) {
        if(dataModel == null) {
            dataModel = new VcsModel(context);
        }
    }

    private VcsModel(Context context) {
        vcsRepository = new VcsRepositoryImpl(context);
    }

    //send vcode
    public void sendVcode(Vcs vcs,final DefaultSubscriber<Vcs> subscriber){
        // Runs for whatever vcs is, unlike checkVcode and deleteVcode, which return early on null.
        // Here the subscriber receives a Vcs rather than a NetStatus.
        VcsEntity vcsEntity = new VcsEntity();
        NetUtil.copyPriperties(vcs, vcsEntity);

        vcsRepository.sendVcode(vcsEntity, VcsEntity.class).subscribeOn(Schedulers.io())
                       .observeOn(AndroidSchedulers.mainThread())
                       .subscribe(subscriber);
    }

    //check vcode
    public void checkVcode(Vcs vcs,final DefaultSubscriber<NetStatus> subscriber){
        if(vcs != null) {
            VcsEntity vcsEntity = new VcsEntity();
            NetUtil.copyPriperties(vcs, vcsEntity);
            // The sid carried over from vcs is the addT key, so a check depends on the caller
            // having set sid.
            vcsRepository.addT(vcsEntity, VcsEntity.class, vcsEntity.getSid()).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriber);
        }
    }

    //delete vcode
    public void deleteVcode(Vcs vcs,final DefaultSubscriber<NetStatus> subscriber){
        if(vcs != null) {
            VcsEntity vcsEntity = new VcsEntity();
            NetUtil.copyPriperties(vcs, vcsEntity);
            // Deletes by the same sid key that checkVcode uses.
            vcsRepository.deleteT(vcsEntity, vcsEntity.getSid()).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriber);
        }
    }

}
