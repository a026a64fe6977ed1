/*
 * Retrieves raw device data for a time range as a paginated HTTP request and exposes it as an
 * RxJava Observable. getOriginalSportData checks connectivity, builds the URL through
 * getOriginalDataApi, performs a blocking GET and maps the JSON body straight into an
 * OriginalDataInfo. Each subscription emits one result followed by completion, or one error.
 */
package com.cyrero.movebond.data.net.impl;

import android.content.Context;

import com.cyrero.movebond.data.entity.OriginalDataInfoEntity;
import com.cyrero.movebond.data.entity.mapper.EntityJsonMapper;
import com.cyrero.movebond.data.exception.InternalException;
import com.cyrero.movebond.data.exception.NetworkConnectionException;
import com.cyrero.movebond.data.exception.NotFoundTException;
import com.cyrero.movebond.data.net.ApiConnection;
import com.cyrero.movebond.data.net.IOriginalDataInfoApi;
import com.cyrero.movebond.data.net.NetUtil;
import com.cyrero.movebond.data.uiEntity.OriginalDataInfo;
import com.cyrero.movebond.util.TextUtil;

import java.net.MalformedURLException;

import rx.Observable;
import rx.Subscriber;

public class OriginalDataInfoApiImpl extends RestApiImpl<OriginalDataInfoEntity> implements
        IOriginalDataInfoApi {

    public OriginalDataInfoApiImpl(Context context, EntityJsonMapper<OriginalDataInfoEntity> entityJsonMapper) {
        super(context, entityJsonMapper);
    }

    @Override
    public Observable<OriginalDataInfo> getOriginalSportData(final OriginalDataInfoEntity actInfoEntity) {
        // The request runs only on subscription; a blank body yields NotFoundTException, any
        // exception from URL building, the call or mapping becomes InternalException, and no
        // connectivity yields NetworkConnectionException.
        return Observable.create(new Observable.OnSubscribe<OriginalDataInfo>() {
            @Override
            public void call(Subscriber<? super OriginalDataInfo> subscriber) {
                if (isThereInternetConnection()) {
                    try {
                        String responseUserEntity = getOriginalDataApi(actInfoEntity);
                        if (!TextUtil.isBlank(responseUserEntity)) {
                            // Unlike the location API, the body is mapped directly to the UI type
                            // without a separate entity-to-UI property copy.
                            OriginalDataInfo ret = entityJsonMapper.transformEntity(responseUserEntity, OriginalDataInfo.class);
                            subscriber.onNext(ret);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new NotFoundTException("getDashboardData: Response is empty!"));
                        }

                    } catch (Exception e) {
                        subscriber.onError(new InternalException(e));
                    }
                } else {
                    subscriber.onError(new NetworkConnectionException());
                }

            }
        });
    }


    private String getOriginalDataApi(OriginalDataInfoEntity dataInfoEntity) throws MalformedURLException {

        String url = "http://www.move-service.example:80/v1.0/devicedata/{$1}";
        // The device id fills the path placeholder first, so the query appended next can number
        // its own placeholders from {$1} again without clashing.
        url = NetUtil.insertParamsIntoURL(url, dataInfoEntity.getDevice_id());

        url += "?start_time={$1}&end_time={$2}&page_size={$3}&page_token={$4}";
        // Start time, end time, page size and page token fill the four query placeholders in that
        // order.
        url = NetUtil.insertParamsIntoURL(url,
                dataInfoEntity.getStart_time() + "",
                dataInfoEntity.getEnd_time() + "",
                dataInfoEntity.getPage_size() + "",
                dataInfoEntity.getPage_token() + "");
        return ApiConnection.create(url)
                .requestSyncGetCall();

    }
}
