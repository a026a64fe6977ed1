/*
 * Stores one serialized object per entity as a JSON file in the app's internal files directory and
 * reports whether that cache has outlived its expiry window. get reads and parses lazily, when its
 * Observable is subscribed. put serializes on the caller's thread, hands the disk write to the
 * ThreadExecutor, then stamps the update time in shared preferences. isExpired compares that stamp
 * with the clock and, once expired, queues a job that clears the files directory. The
 * JsonSerializer, FileManager and ThreadExecutor are shared by all these paths and can be replaced
 * through the setters.
 */
package com.cyrero.movebond.data.cache.impl;

import android.content.Context;

import com.cyrero.movebond.data.cache.FileManager;
import com.cyrero.movebond.data.cache.IEntityCache;
import com.cyrero.movebond.data.cache.serializer.JsonSerializer;
import com.cyrero.movebond.data.entity.BaseEntity;
import com.cyrero.movebond.data.exception.NotFoundTException;
import com.cyrero.movebond.data.executor.JobExecutor;
import com.cyrero.movebond.data.executor.ThreadExecutor;
import com.cyrero.movebond.data.uiEntity.CurrentUid;

import java.io.File;

import rx.Observable;
import rx.Subscriber;

/**
 * {@link IEntityCache} for retrieving and save data .
 */
public class EntityCacheImpl<T extends BaseEntity> implements IEntityCache<T> {
    /**
     * Preferences file and key under which put records the time of the last write; isExpired reads
     * the same pair, so renaming either leaves the previously stored stamp unreachable.
     */
    private static final String SETTINGS_FILE_NAME = "com.cyrero.movebond";
    private static final String SETTINGS_KEY_LAST_CACHE_UPDATE = "last_cache_update";

    /**
     * Expiry window in milliseconds, compared against the difference of two
     * System.currentTimeMillis values; 2592000000 ms is 30 days.
     */
    private static final long EXPIRATION_TIME = 2592000000L;

    private final Context context;
    private final File cacheDir;

    private JsonSerializer serializer;
    private FileManager fileManager;
    private ThreadExecutor threadExecutor;

    /**
     * Constructor of the class {@link EntityCacheImpl}.
     *
     * @param context The {@link Context} to interact and retrieve data .
     */
    public EntityCacheImpl(final Context context) {
        // Convenience path that builds default collaborators, giving each cache instance its own
        // JobExecutor.
        this(context, new JsonSerializer(), new FileManager(), new JobExecutor());
    }

    /**
     * Constructor of the class {@link EntityCacheImpl}.
     *
     * @param context               The {@link Context} whose application context is used.
     * @param accountCacheSerializer {@link JsonSerializer} for object serialization.  json序列化工具类
     * @param fileManager           {@link FileManager} for saving serialized objects to the file system.  文件管理工具类
     * @param executor              实现了ThreadExecutor线程池接口的实例
     */
    public EntityCacheImpl(Context context, JsonSerializer accountCacheSerializer,
                           FileManager fileManager, ThreadExecutor executor) {
        // All four collaborators are required up front; the setters below do not repeat this
        // check.
        if (context == null || accountCacheSerializer == null || fileManager == null
                || executor == null) {
            throw new IllegalArgumentException("Invalid null parameter");
        }
        // Keeping the application context rather than the caller's means a cache that lives longer
        // than an Activity does not keep that Activity reachable.
        this.context = context.getApplicationContext();
        // Entity files are built directly in this directory, and eviction is pointed at this same
        // directory rather than at a subfolder of it.
        this.cacheDir = this.context.getFilesDir();// 手机内部的存储地址，卸载后这个地址的数据就会被清除

        this.serializer = accountCacheSerializer;
        this.fileManager = fileManager;
        this.threadExecutor = executor;
    }

    /**
     * Takes effect on the next call, including Observables created earlier but subscribed
     * afterwards, because get reads this field at subscription time.
     */
    public void setSerializer(JsonSerializer serializer) {
        this.serializer = serializer;
    }

    /**
     * Used by every later read, write, existence check and eviction, including jobs created after
     * the change.
     */
    public void setFileManager(FileManager fileManager) {
        this.fileManager = fileManager;
    }

    /**
     * Only work queued after the change goes to the new executor; jobs already handed to the old
     * one run there.
     */
    public void setThreadExecutor(ThreadExecutor threadExecutor) {
        this.threadExecutor = threadExecutor;
    }

    @Override
    public < M > Observable< M > get(final T t, final Class< M > mClass) {
        // Observable.create defers all work: nothing is read until subscription, the file read and
        // parse run on whichever thread subscribes, and each subscription reads the file again.
        return Observable.create(new Observable.OnSubscribe< M >() {
            @Override
            public void call(Subscriber< ? super M > subscriber) {

                // A null entity or class is reported through onError with NotFoundTException
                // rather than thrown.
                if (t != null && mClass != null) {
                    // The file is chosen by the entity alone; mClass only steers deserialization,
                    // so two types stored for the same entity share one file.
                    final File accountEntityFile = EntityCacheImpl.this.buildFile(t);
                    final String fileContent =
                            EntityCacheImpl.this.fileManager.readFileContent(accountEntityFile);
                    M m = EntityCacheImpl.this.serializer.deserialize(fileContent, mClass);
                    // When nothing could be parsed and the requested class has the same simple
                    // name as CurrentUid, a fresh instance from its no-arg constructor is returned
                    // instead, so subscribers get an empty object rather than an error; the match
                    // is by simple name only.
                    if (m == null && mClass.getSimpleName().equals(CurrentUid.class.getSimpleName())) {
                        try {
                            // Reflection failures are only printed; m then stays null and the
                            // subscriber receives the not-found error below.
                            m = (M) Class.forName(mClass.getName()).newInstance();
                        } catch (InstantiationException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                    }

                    // Exactly one terminal event goes out per subscription: onNext followed by
                    // onCompleted, or onError alone.
                    if (m != null) {
                        subscriber.onNext(m);
                        subscriber.onCompleted();
                    } else {
                        subscriber.onError(new NotFoundTException(
                                EntityCacheImpl.class.getSimpleName() + "not found :" + mClass.getSimpleName()));
                    }
                } else {
                    subscriber.onError(new NotFoundTException(
                            EntityCacheImpl.class.getSimpleName() + "not found : t == null"));
                }
            }
        });
    }

    @Override
    public <M> void put(T t, M m, Class<M> mClass) {
        // A null entity is ignored silently: nothing is written and the update stamp is left as it
        // was.
        if (t != null) {
            final File entitiyFile = this.buildFile(t);
            // Serialization runs on the calling thread, so only the disk write is moved off it.
            final String jsonString = this.serializer.serialize(m);

            this.executeAsynchronously(
                    new CacheWriter(this.fileManager, entitiyFile, jsonString));
            // The stamp is written as soon as the write is queued, not when it finishes, so for a
            // short time the stamp can be newer than the file on disk.
            setLastCacheUpdateTimeMillis();
        }
    }

    @Override
    public boolean isCached(T t) {
        // Only checks that the file exists; it says nothing about whether its content parses or
        // whether the cache has expired.
        final File entitiyFile = this.buildFile(t);
        boolean isCache = this.fileManager.exists(entitiyFile);
        return isCache;
    }

    @Override
    public boolean isExpired() {
        long currentTime = System.currentTimeMillis();
        long lastUpdateTime = getLastCacheUpdateTimeMillis();

        // Example: a stamp 31 days old gives a difference of 2678400000 ms, above the window, so
        // the cache counts as expired; exactly 30 days does not, because the test is strictly
        // greater.
        boolean expired = ((currentTime - lastUpdateTime) > EXPIRATION_TIME);

        // Expiry check has a side effect: an expired cache queues its own eviction, and since the
        // stamp is not reset, each later call keeps returning true and queues another eviction
        // until put writes a new stamp.
        if (expired) {
            this.evictAll();
        }
        return expired;
    }

    @Override
    public synchronized void evictAll() {
        this.executeAsynchronously(new CacheEvictor(this.fileManager, this.cacheDir));
    }

    /**
     * Build a file, used to be inserted in the disk cache.
     *
     * @param accountEntity The Entity to insert in the cache.
     * @return A valid file.
     */
    private File buildFile(T accountEntity) {
        StringBuilder fileNameBuilder = new StringBuilder();
        fileNameBuilder.append(this.cacheDir.getPath());
        fileNameBuilder.append(File.separator);
        // Example: an entity whose default file name is user and whose id is 42 maps to the file
        // user_42 in the files directory; entities that share both values share one file.
        fileNameBuilder.append(accountEntity.getEntityDefaultFileName()).append("_");
        fileNameBuilder.append(accountEntity.getEntityId());
        return new File(fileNameBuilder.toString());
    }

    /**
     * Stored as wall-clock milliseconds, so a change of the device clock shifts the computed age
     * in isExpired.
     */
    private void setLastCacheUpdateTimeMillis() {
        long currentMillis = System.currentTimeMillis();
        this.fileManager.writeToPreferences(this.context, SETTINGS_FILE_NAME,
                SETTINGS_KEY_LAST_CACHE_UPDATE, currentMillis);
    }

    private long getLastCacheUpdateTimeMillis() {
        return this.fileManager.getFromPreferences(this.context, SETTINGS_FILE_NAME,
                SETTINGS_KEY_LAST_CACHE_UPDATE);
    }

    /**
     * Every disk write and every eviction goes through this single executor, so their relative
     * order depends on how that executor schedules work.
     */
    private void executeAsynchronously(Runnable runnable) {
        this.threadExecutor.execute(runnable);
    }

    /**
     * {@link Runnable} class for writing to disk.
     */
    private static class CacheWriter implements Runnable {
        /**
         * Holds the target file and the already serialized text; as a static class it keeps no
         * reference to the cache instance.
         */
        private final FileManager fileManager;
        private final File fileToWrite;
        private final String fileContent;

        CacheWriter(FileManager fileManager, File fileToWrite, String fileContent) {
            this.fileManager = fileManager;
            this.fileToWrite = fileToWrite;
            this.fileContent = fileContent;
        }

        @Override
        public void run() {
            // The write happens only here, on the executor thread; the cache learns nothing about
            // its success.
            this.fileManager.writeToFile(fileToWrite, fileContent);
        }
    }

    /**
     * {@link Runnable} class for evicting all the cached files
     */
    private static class CacheEvictor implements Runnable {
        private final FileManager fileManager;
        private final File cacheDir;

        /**
         * Captures the directory at construction, so a job already queued keeps its target.
         */
        CacheEvictor(FileManager fileManager, File cacheDir) {
            this.fileManager = fileManager;
            this.cacheDir = cacheDir;
        }

        @Override
        public void run() {
            // Hands the whole directory to FileManager.clearDirectory; which files are removed is
            // decided there.
            this.fileManager.clearDirectory(this.cacheDir);
        }
    }
}
