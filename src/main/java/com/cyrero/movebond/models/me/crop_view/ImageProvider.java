package com.cyrero.movebond.models.me.crop_view;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Reads the image albums from MediaStore. Runs a query, so callers use it off the main thread.
 */
public class ImageProvider implements AbstructProvider {

    private Context mContext;

    public ImageProvider(Context context) {
        mContext = context;
    }

    @Override
    public List<?> getList() {
        return getAlbumList();
    }

    /**
     * One ImageAlbum per bucket of external images. Rows come newest first, so albums are ordered
     * by their newest image and each album's cover is that image. Empty when the query fails.
     */
    public List<ImageAlbum> getAlbumList() {
        String[] columns = {MediaStore.Images.ImageColumns._ID,
                MediaStore.Images.ImageColumns.BUCKET_ID,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME};
        // Keyed by bucket id, in first-seen order.
        LinkedHashMap<String, Bucket> buckets = new LinkedHashMap<String, Bucket>();
        Cursor cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                columns, null, null, MediaStore.Images.Media.DATE_TAKEN + " desc");
        if (cursor != null) {
            try {
                int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID);
                int bucketIdColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_ID);
                int bucketNameColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
                while (cursor.moveToNext()) {
                    String bucketId = cursor.getString(bucketIdColumn);
                    Bucket bucket = buckets.get(bucketId);
                    if (bucket == null) {
                        bucket = new Bucket();
                        bucket.name = cursor.getString(bucketNameColumn);
                        bucket.coverId = cursor.getInt(idColumn);
                        buckets.put(bucketId, bucket);
                    }
                    bucket.count++;
                }
            } finally {
                cursor.close();
            }
        }

        List<ImageAlbum> albums = new ArrayList<ImageAlbum>();
        for (String bucketId : buckets.keySet()) {
            Bucket bucket = buckets.get(bucketId);
            albums.add(new ImageAlbum(bucketId, bucket.name, String.valueOf(bucket.count), bucket.coverId));
        }
        return albums;
    }

    private static class Bucket {
        String name;
        int count;
        int coverId;
    }
}
