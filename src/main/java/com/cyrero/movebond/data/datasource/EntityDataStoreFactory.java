/*
 * Chooses and builds the data source object for an entity by comparing the entity's runtime simple
 * class name against the names listed in EntityClazz. create() is the general entry point. It
 * sends the current-uid entity to a disk source and every other type it lists through
 * createCloudDataStore(). That method pairs a fresh EntityJsonMapper with a type-specific API
 * implementation and cloud data source. createLocalDataStore() builds the disk-backed account and
 * device-settings sources. Every source built receives the factory's entity cache, and the cloud
 * ones also receive its application context; names not listed raise IllegalArgumentException.
 */
package com.cyrero.movebond.data.datasource;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Log;

import com.cyrero.movebond.data.cache.IEntityCache;
import com.cyrero.movebond.data.cache.impl.EntityCacheImpl;
import com.cyrero.movebond.data.datasource.impl.CloudEntityDataSource;
import com.cyrero.movebond.data.datasource.impl.cloud.CloudAccountEntityDataSource;
import com.cyrero.movebond.data.datasource.impl.cloud.CloudActInfoDataSource;
import com.cyrero.movebond.data.datasource.impl.cloud.CloudAgendaDataSource;
import com.cyrero.movebond.data.datasource.impl.cloud.CloudBadgeEntityDataSource;
import com.cyrero.movebond.data.datasource.impl.cloud.CloudCmsDataSource;
import com.cyrero.movebond.data.datasource.impl.cloud.CloudContactEntityDataSource;
import com.cyrero.movebond.data.datasource.impl.cloud.CloudDailyGoalEntityDataSource;
import com.cyrero.movebond.data.datasource.impl.cloud.CloudDeviceEntityDataSource;
import com.cyrero.movebond.data.datasource.impl.cloud.CloudDeviceSettingsEntityDataSource;
import com.cyrero.movebond.data.datasource.impl.cloud.CloudFenceEntityDataSource;
import com.cyrero.movebond.data.datasource.impl.cloud.CloudFileDataSource;
import com.cyrero.movebond.data.datasource.impl.cloud.CloudHealthInfoEntityDataSource;
import com.cyrero.movebond.data.datasource.impl.cloud.CloudHealthSammaryInfoEntityDataSource;
import com.cyrero.movebond.data.datasource.impl.cloud.CloudLbsDataSource;
import com.cyrero.movebond.data.datasource.impl.cloud.CloudOriginalDataInfoDataSource;
import com.cyrero.movebond.data.datasource.impl.cloud.CloudSleepInfoDataSource;
import com.cyrero.movebond.data.datasource.impl.cloud.CloudSportDataTimeStampEnityDataSource;
import com.cyrero.movebond.data.datasource.impl.cloud.CloudTimeLineDataSource;
import com.cyrero.movebond.data.datasource.impl.cloud.CloudVcsDataSource;
import com.cyrero.movebond.data.datasource.impl.cloud.CloudWorkoutInfoDataSource;
import com.cyrero.movebond.data.datasource.impl.disk.DiskAccountDataSource;
import com.cyrero.movebond.data.datasource.impl.disk.DiskCurrentUidDataSource;
import com.cyrero.movebond.data.datasource.impl.disk.DiskDeviceSettingsDataSource;
import com.cyrero.movebond.data.entity.AccountEntity;
import com.cyrero.movebond.data.entity.ActInfoEntity;
import com.cyrero.movebond.data.entity.AgendaEntity;
import com.cyrero.movebond.data.entity.BaseEntity;
import com.cyrero.movebond.data.entity.BadgeEntity;
import com.cyrero.movebond.data.entity.CmsEntity;
import com.cyrero.movebond.data.entity.ContactEntity;
import com.cyrero.movebond.data.entity.DailyGoalInfoEntity;
import com.cyrero.movebond.data.entity.DeviceEntity;
import com.cyrero.movebond.data.entity.DeviceSettingsEntity;
import com.cyrero.movebond.data.entity.FenceEntity;
import com.cyrero.movebond.data.entity.FileEntity;
import com.cyrero.movebond.data.entity.HealthInfoEntity;
import com.cyrero.movebond.data.entity.HealthSummaryInfoEntity;
import com.cyrero.movebond.data.entity.LbsEntity;
import com.cyrero.movebond.data.entity.OriginalDataInfoEntity;
import com.cyrero.movebond.data.entity.SleepInfoEntity;
import com.cyrero.movebond.data.entity.SportDataTimeStampEntity;
import com.cyrero.movebond.data.entity.TimeLineEntity;
import com.cyrero.movebond.data.entity.VcsEntity;
import com.cyrero.movebond.data.entity.WorkoutEntity;
import com.cyrero.movebond.data.entity.mapper.EntityJsonMapper;
import com.cyrero.movebond.data.entity.tmp.EntityClazz;
import com.cyrero.movebond.data.net.IAccountApi;
import com.cyrero.movebond.data.net.IActInfoApi;
import com.cyrero.movebond.data.net.IAgendaApi;
import com.cyrero.movebond.data.net.IBadgeApi;
import com.cyrero.movebond.data.net.ICmsApi;
import com.cyrero.movebond.data.net.IContactApi;
import com.cyrero.movebond.data.net.IDailyGoalApi;
import com.cyrero.movebond.data.net.IDeviceApi;
import com.cyrero.movebond.data.net.IDeviceSettingsApi;
import com.cyrero.movebond.data.net.IFenceApi;
import com.cyrero.movebond.data.net.IFileApi;
import com.cyrero.movebond.data.net.IHealthApi;
import com.cyrero.movebond.data.net.IHealthSummaryApi;
import com.cyrero.movebond.data.net.ILbsApi;
import com.cyrero.movebond.data.net.IOriginalDataInfoApi;
import com.cyrero.movebond.data.net.IRestApi;
import com.cyrero.movebond.data.net.ISleepInfoApi;
import com.cyrero.movebond.data.net.ISportDataTimeStampApi;
import com.cyrero.movebond.data.net.ITimeLineApi;
import com.cyrero.movebond.data.net.IVcsApi;
import com.cyrero.movebond.data.net.IWorkoutInfoApi;
import com.cyrero.movebond.data.net.impl.AccountApiImpl;
import com.cyrero.movebond.data.net.impl.ActInfoApiImpl;
import com.cyrero.movebond.data.net.impl.AgendaApiImpl;
import com.cyrero.movebond.data.net.impl.BadgeApiImpl;
import com.cyrero.movebond.data.net.impl.CmsApiImpl;
import com.cyrero.movebond.data.net.impl.ContactApiImpl;
import com.cyrero.movebond.data.net.impl.DailyGoalApiImpl;
import com.cyrero.movebond.data.net.impl.DeviceApiImpl;
import com.cyrero.movebond.data.net.impl.DeviceSettingsApiImpl;
import com.cyrero.movebond.data.net.impl.FenceApiImpl;
import com.cyrero.movebond.data.net.impl.FileApiImpl;
import com.cyrero.movebond.data.net.impl.HealthInfoApiImpl;
import com.cyrero.movebond.data.net.impl.HealthSummaryInfoApiImpl;
import com.cyrero.movebond.data.net.impl.LbsApiImpl;
import com.cyrero.movebond.data.net.impl.OriginalDataInfoApiImpl;
import com.cyrero.movebond.data.net.impl.RestApiImpl;
import com.cyrero.movebond.data.net.impl.SleepInfoApiImpl;
import com.cyrero.movebond.data.net.impl.SportDataTimeStampApiImpl;
import com.cyrero.movebond.data.net.impl.TimeLineApiImpl;
import com.cyrero.movebond.data.net.impl.VcsApiImpl;
import com.cyrero.movebond.data.net.impl.WorkoutApiImpl;

/**
 * T bounds the entity type the factory works on. The cache is typed on T, but each branch below
 * casts it to a raw IEntityCache so it can be handed to sources written for one specific entity
 * class.
 */
public class EntityDataStoreFactory<T extends BaseEntity> {

    /**
     * Log tag used by create() when it reports which class name it is dispatching on.
     */
    private final String TAG = "EntityDataStoreFactory";


    /**
     * Set once in the constructor to the application context and passed to every API
     * implementation built in createCloudDataStore().
     */
    private final Context context;
    /**
     * Handed to every data source this factory builds. It is not final because setEntityCache()
     * can replace it.
     */
    private IEntityCache<T> entityCache;


    /**
     * Rejects a null context or cache up front, so sources built through this constructor's
     * factory start with a non-null cache. The raw IEntityCache parameter is assigned to the
     * T-typed field without any check of its entity type.
     */
    public EntityDataStoreFactory(Context context, IEntityCache cache) {
        if ((context == null) || (cache == null)) {
            throw new IllegalArgumentException("Constructor parameters cannot be null!!!");
        }
        // Keeps the application context rather than the one passed in, so an Activity or other
        // short-lived context given here is not retained by the factory or by the sources it
        // creates.
        this.context = context.getApplicationContext();
        this.entityCache = cache;
    }

    public EntityDataStoreFactory(Context context) {
        // Builds a default EntityCacheImpl from the given context and then goes through the
        // checking constructor above.
        this(context,new EntityCacheImpl(context));
    }

    /**
     * Affects only data sources created after this call, because sources returned earlier were
     * constructed with the previous cache object. Unlike the constructor, this method does not
     * check for null.
     */
    public void setEntityCache(IEntityCache<T> entityCache) {
        this.entityCache = entityCache;
    }

    /**
     * Dispatches on t's simple class name. t must be non-null, since t.getClass() is called on the
     * first line. Its simple name must exactly equal an EntityClazz value, so a subclass with a
     * different simple name falls through to the exception. The sleep-info and original-data-info
     * names accepted by createCloudDataStore() have no branch here, so those entities throw from
     * this method.
     */
    public IEntityDataSource create(T t) {
        Log.d(TAG,"t class name:"+t.getClass().getSimpleName());
        IEntityDataSource mModel;
        // Each cloud branch narrows the result to the interface expected for its entity, so an
        // account entity must yield an IAccountDataSource. The value is still returned as the
        // general IEntityDataSource.
        if(t.getClass().getSimpleName().equals(EntityClazz.ACCOUNT_ENTITY.getValue())){
            mModel=(IAccountDataSource)createCloudDataStore(t);
        }else if(t.getClass().getSimpleName().equals(EntityClazz.CURRENT_UID_ENTITY.getValue())){
            // The current-uid entity is the one type served from disk by this method. It must not
            // be routed through createCloudDataStore(), which returns null for it.
            mModel = new DiskCurrentUidDataSource((IEntityCache) entityCache);
        }else if(t.getClass().getSimpleName().equals(EntityClazz.FILE_ENTITY.getValue())){
            mModel = (IFileDataSource)createCloudDataStore(t);
        }else if (t.getClass().getSimpleName().equals(EntityClazz.LBS_ENTITY.getValue())) {
            mModel =(ILbsDataSource) createCloudDataStore(t);
        } else if (t.getClass().getSimpleName().equals(EntityClazz.ACT_INFO_ENTITY.getValue())) {
            mModel = (IActDataSource) createCloudDataStore(t);
        } else if (t.getClass().getSimpleName().equals(EntityClazz.VCS_ENTITY.getValue())) {
            mModel = (IVcsDataSource) createCloudDataStore(t);
        } else if (t.getClass().getSimpleName().equals(EntityClazz.CMS_ENTITY.getValue())) {
            mModel = (ICmsDataSource) createCloudDataStore(t);
        } else if (t.getClass().getSimpleName().equals(EntityClazz.CONTACT_ENTITY.getValue())) {
            mModel = (IContactDataSource) createCloudDataStore(t);
        } else if (t.getClass().getSimpleName().equals(EntityClazz.DEVICE_ENTITY.getValue())) {
            mModel = (IDeviceDataSource) createCloudDataStore(t);
        } else if (t.getClass().getSimpleName().equals(EntityClazz.DEVICE_SETTINGS_ENTITY.getValue())) {
            mModel = (IDeviceSettingsDataSource) createCloudDataStore(t);
        } else if (t.getClass().getSimpleName().equals(EntityClazz.FENCE_ENTITY.getValue())) {
            mModel = (IFenceDataSource) createCloudDataStore(t);
        } else if (t.getClass().getSimpleName().equals(EntityClazz.AGENDA_ENTITY.getValue())) {
            mModel = (IAgendaDataSource) createCloudDataStore(t);
        } else if (t.getClass().getSimpleName().equals(EntityClazz.BADGE_ENTITY.getValue())) {
            mModel = (IBadgeDataSource) createCloudDataStore(t);
        } else if (t.getClass().getSimpleName().equals(EntityClazz.HEART_INFO_ENTITY.getValue())) {
            mModel = (IHealthDataSource) createCloudDataStore(t);
        } else if (t.getClass().getSimpleName().equals(EntityClazz.TIMELINE_ENTITY.getValue())) {
            mModel = (ITimeLineDataSource) createCloudDataStore(t);
        } else if (t.getClass().getSimpleName().equals(EntityClazz.HEALTH_SUMMARY_INFO_ENTITY.getValue())) {
            mModel = (IHealthSummaryDataSource) createCloudDataStore(t);
        } else if (t.getClass().getSimpleName().equals(EntityClazz.SPORT_DATA_TIME_STAMP.getValue())) {
            mModel = (ISportDataTimeStampDataSource) createCloudDataStore(t);
        } else if (t.getClass().getSimpleName().equals(EntityClazz.WORKOUT_ENITITY.getValue())) {
            mModel = (IWorkoutDataSource) createCloudDataStore(t);
        } else if (t.getClass().getSimpleName().equals(EntityClazz.DAILYGOAL_ENITITY.getValue())) {
            mModel = (IDailyGoalDataSource) createCloudDataStore(t);
        }else {
            throw new IllegalArgumentException("Class Name is Wrong!");
        }
        return mModel;
    }


    /**
     * Each branch creates a new EntityJsonMapper typed to the entity and wraps it, together with
     * this factory's context, in the matching API implementation. It then passes that API plus the
     * shared cache to the data source. No object is reused between calls, so every call returns a
     * newly built source.
     */
    public IEntityDataSource createCloudDataStore(@Nullable T t) {
        IEntityDataSource loc;
        // A null entity selects the generic path, which uses a RestApiImpl and
        // CloudEntityDataSource typed on T instead of a per-entity API.
        if(t==null){
            EntityJsonMapper mapper =new EntityJsonMapper<T>();
            IRestApi restApi =new RestApiImpl<T>(this.context,mapper);
            loc = new CloudEntityDataSource<T>(restApi,entityCache);
        }else if(t.getClass().getSimpleName().equals(EntityClazz.ACCOUNT_ENTITY.getValue())){
            EntityJsonMapper mapper =new EntityJsonMapper<AccountEntity>();
            IAccountApi restApi =new AccountApiImpl(this.context,mapper);
            // The raw IEntityCache cast lets the T-typed cache reach a source for a fixed entity
            // class. The same cast recurs in every branch below, and nothing checks that T
            // matches.
            loc = new CloudAccountEntityDataSource(restApi,(IEntityCache) entityCache);
        }else if(t.getClass().getSimpleName().equals(EntityClazz.CURRENT_UID_ENTITY.getValue())){
            // The current-uid entity has no cloud source, so this branch returns null instead of
            // throwing. Callers of this method must handle a null result for that type.
            loc = null;
        }else if(t.getClass().getSimpleName().equals(EntityClazz.FILE_ENTITY.getValue())){
            EntityJsonMapper mapper =new EntityJsonMapper<FileEntity>();
            IFileApi restApi =new FileApiImpl(this.context,mapper);
            loc = new CloudFileDataSource(restApi,(IEntityCache) entityCache);
        }else if(t.getClass().getSimpleName().equals(EntityClazz.LBS_ENTITY.getValue())){
            EntityJsonMapper mapper =new EntityJsonMapper<LbsEntity>();
            ILbsApi restApi =new LbsApiImpl(this.context,mapper);
            loc = new CloudLbsDataSource(restApi,(IEntityCache) entityCache);
        }else if(t.getClass().getSimpleName().equals(EntityClazz.ACT_INFO_ENTITY.getValue())){
            EntityJsonMapper mapper =new EntityJsonMapper<ActInfoEntity>();
            IActInfoApi restApi =new ActInfoApiImpl(this.context,mapper);
            loc = new CloudActInfoDataSource(restApi,(IEntityCache) entityCache);
        }else if(t.getClass().getSimpleName().equals(EntityClazz.SLEEP_INFO_ENTITY.getValue())){
            EntityJsonMapper mapper =new EntityJsonMapper<SleepInfoEntity>();
            ISleepInfoApi restApi =new SleepInfoApiImpl(this.context,mapper);
            loc = new CloudSleepInfoDataSource(restApi,(IEntityCache) entityCache);
        }else if(t.getClass().getSimpleName().equals(EntityClazz.VCS_ENTITY.getValue())){
            EntityJsonMapper mapper =new EntityJsonMapper<VcsEntity>();
            IVcsApi restApi =new VcsApiImpl(this.context,mapper);
            loc = new CloudVcsDataSource(restApi,(IEntityCache) entityCache);
        }else if(t.getClass().getSimpleName().equals(EntityClazz.CMS_ENTITY.getValue())){
            EntityJsonMapper mapper =new EntityJsonMapper<CmsEntity>();
            ICmsApi restApi =new CmsApiImpl(this.context,mapper);
            loc = new CloudCmsDataSource(restApi,(IEntityCache) entityCache);
        }else if(t.getClass().getSimpleName().equals(EntityClazz.CONTACT_ENTITY.getValue())){
            EntityJsonMapper mapper =new EntityJsonMapper<ContactEntity>();
            IContactApi restApi =new ContactApiImpl(this.context,mapper);
            loc = new CloudContactEntityDataSource(restApi,(IEntityCache) entityCache);
        }else if(t.getClass().getSimpleName().equals(EntityClazz.DEVICE_ENTITY.getValue())){
            EntityJsonMapper mapper =new EntityJsonMapper<DeviceEntity>();
            IDeviceApi restApi =new DeviceApiImpl(this.context,mapper);
            loc = new CloudDeviceEntityDataSource(restApi,(IEntityCache) entityCache);
        }else if(t.getClass().getSimpleName().equals(EntityClazz.DEVICE_SETTINGS_ENTITY.getValue())){
            EntityJsonMapper mapper =new EntityJsonMapper<DeviceSettingsEntity>();
            IDeviceSettingsApi restApi =new DeviceSettingsApiImpl(this.context,mapper);
            loc = new CloudDeviceSettingsEntityDataSource(restApi,(IEntityCache) entityCache);
        }else if(t.getClass().getSimpleName().equals(EntityClazz.FENCE_ENTITY.getValue())){
            EntityJsonMapper mapper =new EntityJsonMapper<FenceEntity>();
            IFenceApi restApi =new FenceApiImpl(this.context,mapper);
            loc = new CloudFenceEntityDataSource(restApi,(IEntityCache) entityCache);
        }else if(t.getClass().getSimpleName().equals(EntityClazz.AGENDA_ENTITY.getValue())){
            EntityJsonMapper mapper =new EntityJsonMapper<AgendaEntity>();
            IAgendaApi restApi =new AgendaApiImpl(this.context,mapper);
            loc = new CloudAgendaDataSource(restApi,(IEntityCache) entityCache);
        }else if(t.getClass().getSimpleName().equals(EntityClazz.BADGE_ENTITY.getValue())){
            EntityJsonMapper mapper =new EntityJsonMapper<BadgeEntity>();
            IBadgeApi restApi =new BadgeApiImpl(this.context,mapper);
            loc = new CloudBadgeEntityDataSource(restApi,(IEntityCache) entityCache);
        }else if(t.getClass().getSimpleName().equals(EntityClazz.HEART_INFO_ENTITY.getValue())){
            EntityJsonMapper mapper =new EntityJsonMapper<HealthInfoEntity>();
            IHealthApi restApi =new HealthInfoApiImpl(this.context,mapper);
            loc = new CloudHealthInfoEntityDataSource(restApi,(IEntityCache) entityCache);
        }else if(t.getClass().getSimpleName().equals(EntityClazz.SPORT_DATA_TIME_STAMP.getValue())){
            EntityJsonMapper mapper =new EntityJsonMapper<SportDataTimeStampEntity>();
            ISportDataTimeStampApi restApi =new SportDataTimeStampApiImpl(this.context,mapper);
            loc = new CloudSportDataTimeStampEnityDataSource(restApi,(IEntityCache) entityCache);
        }else if(t.getClass().getSimpleName().equals(EntityClazz.TIMELINE_ENTITY.getValue())){
            EntityJsonMapper mapper =new EntityJsonMapper<TimeLineEntity>();
            ITimeLineApi restApi =new TimeLineApiImpl(this.context,mapper);
            loc = new CloudTimeLineDataSource(restApi,(IEntityCache) entityCache);
        }else if(t.getClass().getSimpleName().equals(EntityClazz.HEALTH_SUMMARY_INFO_ENTITY.getValue())){
            EntityJsonMapper mapper =new EntityJsonMapper<HealthSummaryInfoEntity>();
            IHealthSummaryApi restApi =new HealthSummaryInfoApiImpl(this.context,mapper);
            loc = new CloudHealthSammaryInfoEntityDataSource(restApi,(IEntityCache) entityCache);
        }else if(t.getClass().getSimpleName().equals(EntityClazz.WORKOUT_ENITITY.getValue())){
            EntityJsonMapper mapper =new EntityJsonMapper<WorkoutEntity>();
            IWorkoutInfoApi restApi =new WorkoutApiImpl(this.context,mapper);
            loc = new CloudWorkoutInfoDataSource(restApi,(IEntityCache) entityCache);
        }else if(t.getClass().getSimpleName().equals(EntityClazz.DAILYGOAL_ENITITY.getValue())){
            EntityJsonMapper mapper =new EntityJsonMapper<DailyGoalInfoEntity>();
            IDailyGoalApi restApi =new DailyGoalApiImpl(this.context,mapper);
            loc = new CloudDailyGoalEntityDataSource(restApi,(IEntityCache) entityCache);
        }else if(t.getClass().getSimpleName().equals(EntityClazz.ORIGINAL_DATA_INFO_ENTITY.getValue())){
            EntityJsonMapper mapper =new EntityJsonMapper<OriginalDataInfoEntity>();
            IOriginalDataInfoApi restApi =new OriginalDataInfoApiImpl(this.context,mapper);
            loc = new CloudOriginalDataInfoDataSource(restApi,(IEntityCache) entityCache);
        }else {
            throw new IllegalArgumentException("DataStore factory create datastore failed!Class Name is Wrong!");
        }
        return loc;
    }

    /**
     * Builds disk-backed sources that take only the shared cache, with no context or API object.
     * create() never calls this method, so an account entity passed to create() gets the cloud
     * source instead. A null entity throws here, unlike in createCloudDataStore(), which accepts
     * null.
     */
    public IEntityDataSource createLocalDataStore(@Nullable T t) {
        IEntityDataSource loc;
        if(t==null){
            throw new IllegalArgumentException("DataStore factory create datastore failed!Class Name is Wrong!");
        }else if(t.getClass().getSimpleName().equals(EntityClazz.ACCOUNT_ENTITY.getValue())){
            // Account and device settings are the only two names supported; any other name reaches
            // the exception below.
            loc = new DiskAccountDataSource((IEntityCache) entityCache);
        }else if(t.getClass().getSimpleName().equals(EntityClazz.DEVICE_SETTINGS_ENTITY.getValue())){
            loc = new DiskDeviceSettingsDataSource((IEntityCache) entityCache);
        }else {
            throw new IllegalArgumentException("DataStore factory create datastore failed!Class Name is Wrong!");
        }
        return loc;
    }
}
