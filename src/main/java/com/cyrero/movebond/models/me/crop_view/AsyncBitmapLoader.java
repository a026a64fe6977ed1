/*
 * Loads thumbnails into ImageViews off the main thread, keyed by content Uri, with a
 * per-media-type placeholder shown meanwhile. loadBitmap first checks a soft-reference cache; on a
 * miss, it cancels any other pending task for the view, wraps the placeholder in an AsyncDrawable
 * that points back to a new BitmapWorkerTask, and runs the task on a shared pool. The worker reads
 * album art for music, or MediaStore thumbnails for images and video, then caches the result. It
 * sets the bitmap only if the view's drawable still points to that same task, so a reused view
 * never shows a stale image. onDestory empties both caches.
 */
package com.cyrero.movebond.models.me.crop_view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.cyrero.movebond.R;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;


public class AsyncBitmapLoader {
    public static final String TAG = "AsyncBitmapLoader";
    /**
     * One load for one ImageView and Uri; the view is held weakly so a pending task does not keep
     * it alive.
     */
    class BitmapWorkerTask extends AsyncTask<Uri, Integer, Bitmap> {

        /**
         * -1 means the MediaStore row id is not yet known and must be looked up from the Uri in
         * doInBackground.
         */
        private int id = -1;
        private Uri uri;
        private int mediaType;
        private final WeakReference<ImageView> imageViewReference;

        public BitmapWorkerTask(ImageView imageView, Uri uri, int id, int mediaType) {
            // 使用WeakReference来确保ImageView可以被垃圾回收
            this.imageViewReference = new WeakReference<ImageView>(imageView);
            this.uri = uri;
            this.mediaType = mediaType;
            this.id = id;
        }

        // 后台加载图片
        @Override
        protected Bitmap doInBackground(Uri... params) {
            Bitmap bitmap = null;
            // Music items read the "/albumart" sub-path of the track Uri and shrink it with
            // scaleBitmap. If there is no art, the exception leaves bitmap null, nothing is cached
            // and the placeholder stays.
            if (mediaType == FragmentCommon.MUSIC_PAGE_INDEX) {
                if (uri != null) {
                    try {
                        Uri _uri = Uri.parse(uri + "/albumart");
                        ParcelFileDescriptor pfd = mContext.getContentResolver().openFileDescriptor(_uri, "r");
                        if (pfd != null) {
                            java.io.FileDescriptor fd = pfd.getFileDescriptor();
                            try {
                                bitmap = scaleBitmap(fd);
                            } finally {
                                pfd.close();
                            }
                        }
                    } catch (IllegalStateException | IOException e) {
                        // no album art for this track
                    }
                    if (bitmap != null) {
                        synchronized (photoCache) {
                            // Keyed by params[0], which loadBitmap passes as the same uri, so
                            // loadBitmap's cache lookup finds this entry. Writes are synchronized
                            // because several pool threads can finish at once.
                            photoCache.put(params[0], new SoftReference<Bitmap>(bitmap));
                        }
                    }
                }
            } else {
                if (id == -1) {
                    // Only the _id column is read, and only from the first row; an empty or null
                    // cursor leaves id at -1, and no thumbnail is fetched.
                    Cursor cursor = mContext.getContentResolver().query(params[0], new String[]{"_id"}, null, null, null);

                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            id = cursor.getInt((cursor.getColumnIndexOrThrow((MediaStore.Images.Media._ID))));
                        }
                        cursor.close();
                    }
                }
                if (id != -1) {
                    try {
                        // Photo and video map to MICRO_KIND, and picture maps to the larger
                        // MINI_KIND. Any other mediaType leaves bitmap null.
                        if (mediaType == FragmentCommon.PHOTO_PAGE_INDEX) {
                            bitmap = MediaStore.Images.Thumbnails.getThumbnail(mContext.getContentResolver(), id, MediaStore.Images.Thumbnails.MICRO_KIND, options);
                        } else if (mediaType == FragmentCommon.PICTURE_PAGE_INDEX) {
                            bitmap = MediaStore.Images.Thumbnails.getThumbnail(mContext.getContentResolver(), id, MediaStore.Images.Thumbnails.MINI_KIND, options);
                        } else if (mediaType == FragmentCommon.VIDEO_PAGE_INDEX) {
                            bitmap = MediaStore.Video.Thumbnails.getThumbnail(mContext.getContentResolver(), id, MediaStore.Video.Thumbnails.MICRO_KIND, options);
                        }
                    } catch (Exception e) {
                    }
                    if (bitmap != null) {
                        synchronized (photoCache) {
                            photoCache.put(params[0], new SoftReference<Bitmap>(bitmap));
                        }
                    }
                }
            }
            return bitmap;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A cancelled task can still reach this point, so its bitmap is dropped here.
            if (isCancelled()) {
                bitmap = null;
            }

            if (imageViewReference != null && bitmap != null) {
                final ImageView imageView = imageViewReference.get();
                // When the view has since been bound to a newer load, its AsyncDrawable points to
                // a different task, and this result is discarded.
                final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
                // 如果这个位图的BitmapWorkerTask与ImageView相关联
                if (this == bitmapWorkerTask && imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Placeholder drawable that also records which task is filling the view; the ImageView's
     * current drawable is how a view's pending task is found.
     */
    static class AsyncDrawable extends BitmapDrawable {
        /**
         * Weak, so a finished or cancelled task can be collected while the placeholder is still
         * displayed.
         */
        private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

        public AsyncDrawable(Resources res, Bitmap bitmap,
                             BitmapWorkerTask bitmapWorkerTask) {
            super(res, bitmap);
            bitmapWorkerTaskReference =
                    new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
        }

        public BitmapWorkerTask getBitmapWorkerTask() {
            return bitmapWorkerTaskReference.get() != null ? bitmapWorkerTaskReference.get() : null;
        }
    }

    /**
     * Media type codes; they choose both the thumbnail source in doInBackground and the
     * placeholder image in loadBitmap.
     */
    public class FragmentCommon {
        public static final int PHOTO_PAGE_INDEX = 0x1;
        public static final int PICTURE_PAGE_INDEX = 0x2;
        public static final int VIDEO_PAGE_INDEX = 0x3;
        public static final int MUSIC_PAGE_INDEX = 0x4;
        public static final int HISTORY_PAGE_INDEX = 0x5;
    }

    /**
     * Values are soft references, so the runtime can reclaim cached bitmaps under memory pressure;
     * a cleared entry counts as a miss in loadBitmap.
     */
    private HashMap<Uri, SoftReference<Bitmap>> photoCache = new HashMap<Uri, SoftReference<Bitmap>>();
    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, Bitmap> defaultPhotoCache = new HashMap<Integer, Bitmap>();
    private Context mContext;
    /**
     * Used both to decode the placeholders and for the MediaStore thumbnail calls, at the screen's
     * density in ARGB_8888.
     */
    private BitmapFactory.Options options;

    private static final int CORE_POOL_SIZE = 5;
    private static final int MAXIMUM_POOL_SIZE = 128;
    private static final int KEEP_ALIVE = 1;

    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            return new Thread(r, "AsyncTask #" + mCount.getAndIncrement());
        }
    };

    private static final BlockingQueue<Runnable> sPoolWorkQueue =
            new LinkedBlockingQueue<Runnable>();

    /**
     * Because the work queue is unbounded, ThreadPoolExecutor never grows past the five core
     * threads; extra tasks wait in the queue.
     */
    private static final Executor THREAD_POOL_EXECUTOR
            = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE,
            TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory);

    public AsyncBitmapLoader(Context context) {
        mContext = context;
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        options = new BitmapFactory.Options();
        options.inScreenDensity = displayMetrics.densityDpi;
        options.inDither = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
    }


    public void loadBitmap(ImageView imageView, Uri uri, int id, int mediaType) {
        synchronized (photoCache) {
            // A cache hit is applied synchronously, with no task and no placeholder.
            if (photoCache.containsKey(uri)) {
                SoftReference<Bitmap> bitmapWeakerRef = photoCache.get(uri);
                if (null != bitmapWeakerRef) {
                    Bitmap bitmap = bitmapWeakerRef.get();
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                        return;
                    }
                }
            }
        }

        // A false return means this view already has a task for this Uri, so nothing new is
        // started and the current placeholder stays.
        if (cancelPotentialWork(uri, imageView)) {
            BitmapWorkerTask task = new BitmapWorkerTask(imageView, uri, id, mediaType);
            // The placeholder is decoded once per media type and then reused; the result is stored
            // even when null, so it is not decoded again until onDestory clears the map.
            if (!defaultPhotoCache.containsKey(mediaType)) {
                InputStream is = null;
                if (mediaType == FragmentCommon.PHOTO_PAGE_INDEX) {
                    is = mContext.getResources().openRawResource(R.drawable.default_camera);
                } else if (mediaType == FragmentCommon.PICTURE_PAGE_INDEX) {
                    is = mContext.getResources().openRawResource(R.drawable.default_picture);
                } else if (mediaType == FragmentCommon.VIDEO_PAGE_INDEX) {
                    is = mContext.getResources().openRawResource(R.drawable.default_video);
                } else if (mediaType == FragmentCommon.MUSIC_PAGE_INDEX) {
                    is = mContext.getResources().openRawResource(R.drawable.default_audio);
                }
                Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                }
                defaultPhotoCache.put(mediaType, bitmap);
            }
            // The task is attached to the drawable before it starts, so onPostExecute and later
            // calls to cancelPotentialWork can recognise it.
            final AsyncDrawable asyncDrawable = new AsyncDrawable(mContext.getResources(), defaultPhotoCache.get(mediaType), task);
            imageView.setImageDrawable(asyncDrawable);
            // 使用自己的线程池并行执行任务
            task.executeOnExecutor(THREAD_POOL_EXECUTOR, uri);
        }

    }


    /**
     * 取消旧的任务，如果时新的的uri时
     *
     * @param uri
     * @param imageView
     * @return
     */
    public static boolean cancelPotentialWork(Uri uri, ImageView imageView) {
        // Returns true when the caller should start a new load: either no task is attached, or the
        // attached one is for another Uri. That other task is cancelled, and cancel(true) also
        // interrupts its thread.
        boolean isCancel = true;

        final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
        if (bitmapWorkerTask != null) {
            Uri thumnailUri = bitmapWorkerTask.uri;
            if (thumnailUri != uri) {
                bitmapWorkerTask.cancel(true);
            } else {
                isCancel = false;
            }
        }
        return isCancel;
    }

    public void cancelRunningTask(boolean isCancel) {
    }

    // 该方法是获得与特定imageView相关联的任务
    private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        // Returns null for a null view, or once the drawable is a plain bitmap, as after a cache
        // hit or a finished load.
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getBitmapWorkerTask();
            }
        }
        return null;
    }

    // scale bitmap
    private Bitmap scaleBitmap(java.io.FileDescriptor fd) {
        Bitmap thumbnail = null;

        if (fd == null) {
            return null;
        } else {
            // Target box in pixels: 108 in landscape, 150 otherwise.
            float imagew;
            float imageh;

            if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                imagew = 108;
                imageh = 108;
            } else {
                imagew = 150;
                imageh = 150;
            }

            BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
            // The first pass reads only the image size, without allocating pixels.
            bitmapFactoryOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(fd, null, bitmapFactoryOptions);
            // Float division, rounded up. For a 600x400 image in portrait, xRatio is ceil(4.0)=4
            // and yRatio is ceil(2.67)=3, so inSampleSize becomes 4. An image already inside the
            // box keeps ratio 1.
            int yRatio = (int) Math.ceil(bitmapFactoryOptions.outHeight / imageh);
            int xRatio = (int) Math.ceil(bitmapFactoryOptions.outWidth / imagew);

            int ratio = 1;
            if (yRatio > 1 || xRatio > 1) {
                if (yRatio > xRatio) {
                    ratio = yRatio;
                } else {
                    ratio = xRatio;
                }
            }

            bitmapFactoryOptions.inSampleSize = ratio;
            bitmapFactoryOptions.inJustDecodeBounds = false;
            Bitmap tempBitmap = BitmapFactory.decodeFileDescriptor(fd, null, bitmapFactoryOptions);

            // Centre-crops the sampled image to a fixed 96x96, whatever the orientation box was.
            thumbnail = ThumbnailUtils.extractThumbnail(tempBitmap, 96, 96);
            // The intermediate bitmap is freed only when extractThumbnail returned a different
            // object, so the returned thumbnail is never recycled.
            if (tempBitmap != null && tempBitmap != thumbnail && !tempBitmap.isRecycled()) {
                tempBitmap.recycle();
                System.gc();
            }
            return thumbnail;
        }
    }

    public void onDestory() {
        // After clearing, later loadBitmap calls miss the cache and decode the placeholders again.
        synchronized (photoCache) {
            photoCache.clear();
        }
        Set<Integer> keys = defaultPhotoCache.keySet();
        for (Integer key : keys) {
            Bitmap bmp = defaultPhotoCache.get(key);
            // Placeholders are recycled explicitly, because they are held strongly and are not
            // soft-referenced like photoCache.
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
            }
        }
        defaultPhotoCache.clear();
        System.gc();
    }
}
