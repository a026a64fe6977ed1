/*
 * Exposes the seven entity tables through an Android content provider built on an OrmLite
 * content-provider base class. getHelperClass supplies DataBaseHelper so the base can open the
 * database. onCreate installs a MatcherController that maps each entity to a collection route and
 * a single-row route, each tagged with a route code from DBEntityContract. The base class resolves
 * incoming requests against those routes.
 */
package com.cyrero.movebond.data.dataBase.provider;

import com.cyrero.movebond.data.dataBase.model.AchievementDBEntity;
import com.cyrero.movebond.data.dataBase.model.OriginalDataDBEntity;
import com.cyrero.movebond.data.dataBase.model.SleepDetailDBEntity;
import com.cyrero.movebond.data.dataBase.model.SleepSummaryDBEntity;
import com.cyrero.movebond.data.dataBase.model.SportsDetailDBEntity;
import com.cyrero.movebond.data.dataBase.model.SportsSummaryDBEntity;
import com.cyrero.movebond.data.dataBase.model.UserEntity;
import com.tojc.ormlite.android.OrmLiteSimpleContentProvider;
import com.tojc.ormlite.android.framework.MatcherController;
import com.tojc.ormlite.android.framework.MimeTypeVnd;

public class WearableContentProvider extends OrmLiteSimpleContentProvider<DataBaseHelper> {

    /**
     * The generic base uses this class to create the DataBaseHelper through which requests reach
     * SQLite.
     */
    @Override
    protected Class<DataBaseHelper> getHelperClass() {
        return DataBaseHelper.class;
    }

    /**
     * ContentProvider URI定义
     */
    @Override
    public boolean onCreate() {
        // Each entity gets two entries: an empty pattern with the DIRECTORY subtype for its
        // collection URI, and "#" with the ITEM subtype for a URI ending in a numeric row id. The
        // last argument is the route code, so, for example, a sports-detail URI with an id
        // resolves to code 4.
        setMatcherController(
                new MatcherController()
                        .add(UserEntity.class,
                                MimeTypeVnd.SubType.DIRECTORY, "", DBEntityContract.CONTENT_URI_PATTERN_MANY_USER)
                        .add(UserEntity.class,
                                MimeTypeVnd.SubType.ITEM, "#", DBEntityContract.CONTENT_URI_PATTERN_ONE_USER)
                        .add(SportsDetailDBEntity.class,
                                MimeTypeVnd.SubType.DIRECTORY, "", DBEntityContract.CONTENT_URI_PATTERN_MANY_SPORTS_DETAIL)
                        .add(SportsDetailDBEntity.class,
                                MimeTypeVnd.SubType.ITEM, "#", DBEntityContract.CONTENT_URI_PATTERN_ONE_SPORTS_DETAIL)
                        .add(SportsSummaryDBEntity.class,
                                MimeTypeVnd.SubType.DIRECTORY, "", DBEntityContract.CONTENT_URI_PATTERN_MANY_SPORTS_SUMMARY)
                        .add(SportsSummaryDBEntity.class,
                                MimeTypeVnd.SubType.ITEM, "#", DBEntityContract.CONTENT_URI_PATTERN_ONE_SPORTS_SUMMARY)
                        .add(SleepDetailDBEntity.class,
                                MimeTypeVnd.SubType.DIRECTORY, "", DBEntityContract.CONTENT_URI_PATTERN_MANY_SLEEP_DETAIL)
                        .add(SleepDetailDBEntity.class,
                                MimeTypeVnd.SubType.ITEM, "#", DBEntityContract.CONTENT_URI_PATTERN_ONE_SLEEP_DETAIL)
                        .add(SleepSummaryDBEntity.class,
                                MimeTypeVnd.SubType.DIRECTORY, "", DBEntityContract.CONTENT_URI_PATTERN_MANY_SLEEP_SUMMARY)
                        .add(SleepSummaryDBEntity.class,
                                MimeTypeVnd.SubType.ITEM, "#", DBEntityContract.CONTENT_URI_PATTERN_ONE_SLEEP_SUMMARY)
                        .add(AchievementDBEntity.class,
                                MimeTypeVnd.SubType.DIRECTORY, "", DBEntityContract.CONTENT_URI_PATTERN_MANY_ACHIEVEMENT)
                        .add(AchievementDBEntity.class,
                                MimeTypeVnd.SubType.ITEM, "#", DBEntityContract.CONTENT_URI_PATTERN_ONE_ACHIEVEMENT)
                        .add(OriginalDataDBEntity.class,
                                MimeTypeVnd.SubType.DIRECTORY, "", DBEntityContract.CONTENT_URI_PATTERN_MANY_ORIGINAL_DATA)
                        .add(OriginalDataDBEntity.class,
                                MimeTypeVnd.SubType.ITEM, "#", DBEntityContract.CONTENT_URI_PATTERN_ONE_ORIGINAL_DATA)
        );

        // Returning true tells Android the provider loaded; Android calls onCreate before it hands
        // the provider any request, so the matcher is already in place.
        return true;
    }
}
