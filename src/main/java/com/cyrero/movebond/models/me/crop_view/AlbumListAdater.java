/*
 * Feeds a list view of photo albums, where position 0 is a fixed take-photo row and every later
 * position shows an album's name, item count and thumbnail. Thumbnails come from an in-memory
 * LruCache keyed by image id. On a cache miss, getView shows a placeholder and starts a
 * LoadImageTask, which fetches the MediaStore mini thumbnail off the main thread, caches it and
 * puts it on the row's ImageView. Each ImageView is tagged with the album it currently shows, so a
 * load that finishes after its row was reused is cached but not displayed.
 */
package com.cyrero.movebond.models.me.crop_view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrero.movebond.R;

import java.lang.ref.WeakReference;
import java.util.List;

public class AlbumListAdater extends BaseAdapter {

    private List<ImageAlbum> mlist;
    private Context mContext;
    /**
     * Bitmap cache keyed by image id, sized in bytes by initMemory and shared by getView and every
     * LoadImageTask.
     */
    private LruCache<Integer, Bitmap> mLruCache;

    public AlbumListAdater(Context context, List<ImageAlbum> list) {
        mContext = context;
        mlist = list;
        initMemory();
    }

    @Override
    public int getCount() {
        // Counts the whole list, including index 0, whose element getView never reads because that
        // row is the take-photo entry.
        return mlist.size();
    }

    @Override
    public Object getItem(int position) {
        return mlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageAlbumHolder holder;
        // Row views are reused: a new one is inflated only when none is given, and its holder is
        // stored in the tag so later binds skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.album_list_item, null);
            holder = new ImageAlbumHolder();
            holder.thumbNail = (ImageView) convertView.findViewById(R.id.album_dir_thumb);
            holder.dirname = (TextView) convertView.findViewById(R.id.album_dir_name);
            holder.album_dir_item_num = (TextView) convertView.findViewById(R.id.album_dir_item_num);
            convertView.setTag(holder);
        } else {
            holder = (ImageAlbumHolder) convertView.getTag();
        }

        // The first row is the "take photo" entry
        if(position == 0) {
            Drawable caameradrawable =   mContext.getResources().getDrawable(R.drawable.default_camera);
            holder.thumbNail.setBackgroundColor(mContext.getResources().getColor(R.color.take_photo_background));
            holder.thumbNail.setImageDrawable(caameradrawable);
            holder.dirname.setText(mContext.getResources().getString(R.string.smartband_setting_wallpaper_take_photo));
            holder.album_dir_item_num.setVisibility(View.GONE);
            // Clearing the tag makes any pending load for an album that used this reused view fail
            // the tag check, so the camera icon is not replaced.
            holder.thumbNail.setTag(null);
            holder.thumbNail.setScaleType(ImageView.ScaleType.CENTER);
        } else {
            ImageAlbum album = mlist.get(position);
            // The tag records which album this view now shows; LoadImageTask compares it by
            // identity before setting its result.
            holder.thumbNail.setTag(album);
            holder.thumbNail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Bitmap tempbmp = getBitmapFromLruCache(album.getImageid());
            if(tempbmp != null) {
                holder.thumbNail.setImageBitmap(tempbmp);
            } else {
                Drawable defaultdrawable = mContext.getResources().getDrawable(R.drawable.empty_photo);
                holder.thumbNail.setImageDrawable(defaultdrawable);
                // A task is started on each bind that misses the cache, so fast scrolling can
                // start several loads for the same image; addBitmapToLruCache keeps only the first
                // result.
                new AlbumListAdater.LoadImageTask(mContext, album, holder.thumbNail).execute();
            }
            holder.dirname.setText(album.getAblumName());
            holder.album_dir_item_num.setVisibility(View.VISIBLE);
            holder.album_dir_item_num.setText(album.getCount());
        }
        return convertView;
    }
    private class ImageAlbumHolder {
        ImageView thumbNail;
        TextView dirname;
        TextView album_dir_item_num;
    }

    private class LoadImageTask extends AsyncTask<Object, Object, Bitmap> {

        private Context mContext;
        private ImageAlbum mimage;
        /**
         * Holds the view weakly so a pending task does not keep a discarded row view in memory.
         */
        private WeakReference<ImageView> mimageViewReference;

        public LoadImageTask(Context context, ImageAlbum image, ImageView imageview) {
            mContext = context;
            mimage = image;
            mimageViewReference = new WeakReference<ImageView>(imageview);
        }


        @Override
        protected Bitmap doInBackground(Object... params) {
            Bitmap thumbNail = null;
            try{
                thumbNail = MediaStore.Images.Thumbnails.getThumbnail(mContext.getContentResolver(),
                        mimage.getImageid(), MediaStore.Images.Thumbnails.MINI_KIND, null);
            } catch (Exception e) {

            }
            return thumbNail;
        }

        @Override
        protected void onPostExecute(Bitmap result) {

            if(result != null) {
                // Caches the bitmap even when the view has been reused or collected, so the next
                // bind of that album hits the cache.
                addBitmapToLruCache(mimage.getImageid(), result);
                if(mimageViewReference != null) {
                    ImageView imageview = mimageViewReference.get();
                    // Identity check against the tag set in getView; a mismatch means the view now
                    // shows another album or the camera row.
                    if(imageview != null && imageview.getTag() == mimage) {
                        imageview.setImageBitmap(result);
                    }
                }
            }
        }
    }

    private void initMemory() {
        long memorySize = Runtime.getRuntime().maxMemory();
        // The cast applies before the division, so the budget is an eighth of maxMemory in bytes:
        // 268435456 bytes gives 33554432.
        int cacheSize = (int) memorySize / 8;

        mLruCache = new LruCache<Integer, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(Integer key, Bitmap bitmap) {
                // Measures entries in bytes, so the cache limit above is a byte count; a bitmap
                // with 2048 bytes per row and 384 rows counts as 786432.
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
    }

    /**
     * Stores only when the key is absent, so the first bitmap cached for an image id is kept and
     * later ones are dropped.
     */
    public void addBitmapToLruCache(Integer key, Bitmap bitmap) {
        if(getBitmapFromLruCache(key) == null) {
            mLruCache.put(key, bitmap);
        }
    }

    /**
     * Returns null on a miss; a hit also marks the entry as most recently used, so it is evicted
     * last.
     */
    public Bitmap getBitmapFromLruCache(Integer key) {
        return mLruCache.get(key);
    }
}
