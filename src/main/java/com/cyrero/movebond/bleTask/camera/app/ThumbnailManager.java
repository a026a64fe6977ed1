package com.cyrero.movebond.bleTask.camera.app;

import android.content.ContentUris;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.cyrero.movebond.R;

/**
 * The on-screen thumbnail of the last picture taken. It stays hidden until the first picture of
 * the session is saved.
 */
public class ThumbnailManager extends ViewManager {

    private RotateImageView mThumbnailView;
    private Bitmap mThumbnail;

    public ThumbnailManager(RemoteCamera context) {
        super(context);
        show();
    }

    @Override
    protected View getView() {
        View root = inflate(R.layout.onscreen_thumbnail);
        mThumbnailView = (RotateImageView) root.findViewById(R.id.onscreen_thumbnail);
        return root;
    }

    /**
     * Shows the picture stored at uri (a media store image). Called on the thread that saves the
     * picture: the thumbnail is made there and handed to the main thread. A null uri (the picture
     * did not reach the media store) leaves the thumbnail as it is.
     */
    public void UpdateThumbnail(Uri uri) {
        if (uri == null) {
            return;
        }
        final Bitmap thumbnail = MediaStore.Images.Thumbnails.getThumbnail(getContext().getContentResolver(),
                ContentUris.parseId(uri), MediaStore.Images.Thumbnails.MINI_KIND, null);
        getContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mThumbnail = thumbnail;
                refresh();
            }
        });
    }

    @Override
    public void onRefresh() {
        if (mThumbnailView != null) {
            mThumbnailView.setImageBitmap(mThumbnail);
            mThumbnailView.setVisibility(mThumbnail != null ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
