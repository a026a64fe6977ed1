/*
 * Shows the images of one media-store bucket in a grid and sends the tapped image to a crop
 * screen, then passes the crop result back to whoever started this screen. onCreate reads the
 * bucket id, bucket name and parent tag from the launching intent and builds the grid. onResume
 * starts a LoadPictureThread unless one is already running. That thread queries the media store
 * ordered by DATE_TAKEN descending, fills mTempPictureListInfo while locking the activity, and
 * posts UPDATE_PIC_INFO to mLoadPictureHandler. On the main thread, the handler copies that list
 * into the static mPictureListInfo and refreshes the adapter.
 */
package com.cyrero.movebond.models.me.crop_view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrero.movebond.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class PhotoPickActivity extends Activity {

	public static final String TAG = "PhotoPickActivity";
	private static final int UPDATE_PIC_INFO = 1;
	/**
	 * Resolves to 2, so the handler can tell it apart from UPDATE_PIC_INFO (1).
	 */
	private static final int UPDATE_NO_PIC = UPDATE_PIC_INFO+1;
	public static final String SHOW_BACK_KEY = "show_back_key" ;
	/**
	 * onActivityResult dispatches on these request codes: crop is 1 and camera is 2.
	 */
	private static final int RESULT_CODE_CROP = 1;
	private static final int RESULT_CODE_CMERA=2;
	/**
	 * Hidden file in the external storage root. When a result arrives with the camera request
	 * code, this file's URI is what gets cropped.
	 */
	private static final String TEMP_ICON_FILE_NAME = ".temp.jpg";
	private PictureAdapter mAdapter;
	private ImageButton mBackButton;
	private TextView mHeaderPhotoPick;
	private String mAlbumBuketID;
	private String mAlbumBuketName;
	private AsyncBitmapLoader mAsyncBitmapLoader;
	private GridView mPictureView;
	private Context mContext;
	private String mParentTag;
	private Uri mTempImageUri;
	/**
	 * Consecutive page indices starting at 1: photo 1, picture 2, video 3, music 4, history 5.
	 */
	public class FragmentCommon {
	    public   static final  int PHOTO_PAGE_INDEX = 0x0001;
	    public   static final  int PICTURE_PAGE_INDEX = PHOTO_PAGE_INDEX + 1;
	    public   static final  int VIDEO_PAGE_INDEX = PICTURE_PAGE_INDEX + 1;
	    public   static final  int MUSIC_PAGE_INDEX = VIDEO_PAGE_INDEX+ 1;
	    public   static final  int HISTORY_PAGE_INDEX = MUSIC_PAGE_INDEX + 1;
	}
	
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
        
	        // The adapter and the bitmap loader both get the application context rather than the
	        // activity.
	        mContext = PhotoPickActivity.this.getApplicationContext(); 
	        Intent intent = getIntent();
	        mParentTag = intent.getStringExtra("parent_tag");
	        mAlbumBuketID = intent.getStringExtra("extra.wearable.smartband2.click.albumbuketiD");
	        mAlbumBuketName = intent.getStringExtra("extra.wearable.smartband2.click.albumname");
	        // finish() only schedules closing, so the rest of onCreate still runs. A later load
	        // with a null bucket posts UPDATE_NO_PIC without querying.
	        if(mAlbumBuketID==null){
	        	finish();
	        }
	        setContentView(R.layout.activity_photo_pick_layout);
	        mBackButton = (ImageButton)findViewById(R.id.back_button);
			mBackButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					finish();
				}
			});
			
			mHeaderPhotoPick = (TextView)findViewById(R.id.header_photo_pick);
			if(mAlbumBuketName!=null){
				mHeaderPhotoPick.setText(mAlbumBuketName);
			}
			// The back button shows when the extra is absent. INVISIBLE keeps its layout space.
			if(intent.getBooleanExtra(SHOW_BACK_KEY, true)){
				mBackButton.setVisibility(View.VISIBLE);
			}else{
				mBackButton.setVisibility(View.INVISIBLE);
			}
			
	        mAsyncBitmapLoader = new AsyncBitmapLoader(mContext);
	        mPictureView = (GridView)findViewById(R.id.pictureView);
	        mPictureView.setOnItemClickListener(new OnItemClickListenerImpl());
	        mAdapter = new PictureAdapter(mContext);
	        mPictureView.setAdapter(mAdapter);
	        
	        File tempAvatorFile = new File(Environment.getExternalStorageDirectory().getPath(), TEMP_ICON_FILE_NAME);
		    mTempImageUri = Uri.fromFile(tempAvatorFile);
            Log.d(TAG, "onCreate tempAvatorFile = " + mTempImageUri);

    }

	@Override
	public void onStart() {
		
		 super.onStart();

	}

	@Override
	public void onResume() {
		
		// The LoadPictureThread constructor sets mIsRunnable on the main thread before start(), so
		// a second resume during a load starts no new thread. The flag goes back to false in the
		// thread's finally block.
		if(mIsRunnable == false)
        {
           if(mPictureListInfo != null)
           {
	           mPictureListInfo.clear();
           }
           mLoadPictureThread = new Thread(new LoadPictureThread(true,mAlbumBuketID));
           mLoadPictureThread.start();
        }
	    super.onResume();

	}
	
	
	@Override
	 protected void onPause() {
			super.onPause();
      }
	

	@Override
    public void onStop() {
       super.onStop();

    }
	
	@Override
	 public void onDestroy() {
			super.onDestroy();
			if(mAsyncBitmapLoader !=null ){
				mAsyncBitmapLoader.onDestory();
			}
	}

	private class OnItemClickListenerImpl implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// getItem returns the picture's content Uri, or null when the position is out of
			// range.
			Uri pictureInfo = (Uri)parent.getItemAtPosition(position);
			// An avatar-change caller gets a square crop written to a file. Every other caller
			// gets the crop returned in the result intent.
			if(mParentTag != null && mParentTag.equals("PersonalAvatarChange")){
				startCallSystemCropAvatar(pictureInfo);
			}else{
				
			startCallSystemCrop(pictureInfo);
			}
		}
		
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		 // The temp file is cropped whatever resultCode the camera returned.
		 if (RESULT_CODE_CMERA == requestCode) {
			 if(mParentTag != null && mParentTag.equals("PersonalAvatarChange")){
                 startCallSystemCropAvatar(mTempImageUri);
             }else{
            	 
            	 startCallSystemCrop(mTempImageUri);
            }
			
			 
		 }else if (RESULT_CODE_CROP == requestCode) {
			 // The crop screen's resultCode and data go to this activity's caller unchanged, then
			 // this screen closes.
			 setResult(resultCode, data);
			 finish();
		
		 }
	}

	/**
	 * Requests a 1:1, 456x456 crop written to the file from PersonalAvatarChangeActivity.
	 * return-data is false, so the image travels through that file, and the parent_tag marks this
	 * activity as the caller. A null Uri does nothing here, whereas startCallSystemCrop finishes
	 * on null.
	 */
	private void startCallSystemCropAvatar(Uri data) {
        if (data != null)
        {
            File cropFile = PersonalAvatarChangeActivity.getEmptyCropAvatarPicFile();
            Intent intent = new Intent(PhotoPickActivity.this,CropActivity4.class);
            intent.setDataAndType(data, "image/*");  
            intent.putExtra("crop", "true");  
            intent.putExtra("aspectX", 1);  
            intent.putExtra("aspectY", 1);  
            intent.putExtra("outputX", 456);  
            intent.putExtra("outputY", 456);  
            intent.putExtra("scale", true);  
            intent.putExtra("noFaceDetection", true);   
            intent.putExtra("return-data", false);
            intent.putExtra("output", Uri.fromFile(cropFile));
            intent.putExtra("parent_tag", "PhotoPickActivity");  
            startActivityForResult(intent, RESULT_CODE_CROP); 

        }
    }

	/**
	 * Requests a 1:1, 400x400 crop with return-data true, asking the crop screen to put the image
	 * in its result intent.
	 */
	private void startCallSystemCrop(Uri data) {
        if (data != null)
        {
            Intent intent = new Intent(PhotoPickActivity.this,CropActivity4.class);
            intent.setDataAndType(data, "image/*");  
            intent.putExtra("crop", "true");  
            intent.putExtra("aspectX", 1);  
            intent.putExtra("aspectY", 1);  
            intent.putExtra("outputX", 400);  
            intent.putExtra("outputY", 400);  
            intent.putExtra("noFaceDetection", true);   
            intent.putExtra("return-data", true);  
           startActivityForResult(intent, RESULT_CODE_CROP);  
        } else {
            finish();
        }
    }
	

	/**
	 * Writes the bitmap as quality-100 JPEG to <external root>/<bitName>.jpg. createNewFile leaves
	 * an existing file in place, and FileOutputStream then truncates it. A failure to open the
	 * stream is rethrown; flush and close failures are only logged.
	 */
	public void saveBitmapToTempImage(String bitName,Bitmap bitmap) throws IOException{

		File f = new File(Environment.getExternalStorageDirectory().getPath() + "/" + bitName + ".jpg");
		f.createNewFile();
		FileOutputStream fOut = null;
			try {
					
				fOut = new FileOutputStream(f);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				throw e;
			}

		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
		
		try {
			
			fOut.flush();
		} catch (IOException e) {
		
			e.printStackTrace();
		}
		
		try {
			
			fOut.close();
		} catch (IOException e) {
	
			e.printStackTrace();
		}

}



	/**
	 * The constructor replaces the static mPictureListInfo with a new empty list, dropping
	 * anything an earlier instance left there.
	 */
	private class  PictureAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater inflater;
		
		public PictureAdapter(Context context) {
			super();

			mContext = context;
			mPictureListInfo = new ArrayList<PictureInfo>();
			inflater = LayoutInflater.from(mContext);
			inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		}
		
		@Override
		public int getCount() {
			return (mPictureListInfo != null) ? mPictureListInfo.size() : 0;
		}

		
		@Override
		public Object getItem(int position) {
			return (position>=0 && position<getCount()) ? mPictureListInfo.get(position).url : null;
		}

		
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			
			// New cells are inflated once and keep their ImageView in a ViewHolder tag. Recycled
			// cells reuse it.
			if(convertView == null) {
				
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.picture_info, null);  
                holder.picImage = (ImageView) convertView.findViewById(R.id.pic_img);
                convertView.setTag(holder);
            } else {
                 holder = (ViewHolder) convertView.getTag();
            }
			
				ImageView photoImage = holder.picImage;
				// If the index lookup fails, the error is logged and a recycled cell keeps its
				// previous image.
				try{
					if(mPictureListInfo!=null && mPictureListInfo.size()>0){
						mAsyncBitmapLoader.loadBitmap(photoImage, mPictureListInfo.get(position).url, mPictureListInfo.get(position).id, 2);
					}
				}catch(IndexOutOfBoundsException e){
					e.printStackTrace();
				}
			
			return convertView;
		}

	}

	/**
	 * Static, so every instance of this activity shares it. It is changed only on the main thread,
	 * by the adapter constructor, onResume and the handler.
	 */
	private static ArrayList<PictureInfo> mPictureListInfo;
	/**
	 * The loader thread fills this list. Creating it, clearing it, adding to it and copying from
	 * it are all done while locking the activity.
	 */
	private  ArrayList<PictureInfo> mTempPictureListInfo;

	private class ViewHolder {
		ImageView picImage;
	}

	private class PictureInfo {
		Uri url;
		int id;
	}

	private Thread mLoadPictureThread;
	/**
	 * True while a load runs. The loop stops when it turns false, and the handler reads it to
	 * decide whether a snapshot is the final one.
	 */
	private boolean mIsRunnable = false;

	private  Cursor mCursor;

	class LoadPictureThread implements Runnable {
		private String mCurrentAlbum; 


		/**
		 * Stays true until some batch is published. If it is still true at the end, the grid is
		 * told there are no pictures.
		 */
		boolean isNull = true;

		public LoadPictureThread(boolean isRunnable,String albulmBuket_id) {
			mIsRunnable = isRunnable;
			mCurrentAlbum = albulmBuket_id;
		}


		@Override
		public void run() {
			String mWhere = null;
			if(mCurrentAlbum != null){
				mWhere = MediaStore.Images.ImageColumns.BUCKET_ID+"=?";
			}
		
			
			
            // Without a bucket id there is nothing to filter on, so no query is made.
            if (mWhere ==null) {
				
				Message updateMsg = mLoadPictureHandler.obtainMessage();
				updateMsg.what = UPDATE_NO_PIC;
				mLoadPictureHandler.sendMessage(updateMsg);
				return ;
			}
            
             try { 
            	 
				 // Selects only images whose BUCKET_ID equals the album, newest DATE_TAKEN first.
				 mCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mPictureColumns,mWhere , new String[]{mCurrentAlbum}, MediaStore.Images.Media.DATE_TAKEN + " desc");


					if (mCursor == null) {
						
						Message updateMsg = mLoadPictureHandler.obtainMessage();
						updateMsg.what = UPDATE_NO_PIC;
						mLoadPictureHandler.sendMessage(updateMsg);
						return ;
				    }

				    synchronized (PhotoPickActivity.this) {
				    if (mTempPictureListInfo == null) {
					    mTempPictureListInfo = new ArrayList<PictureInfo>();
				    } else {
					    mTempPictureListInfo.clear();
				  }
				    }

				    // An empty cursor skips the loop. The finally block then finds an empty list
				    // and posts UPDATE_NO_PIC.
				    if (mCursor.moveToFirst()) {
					  mIsRunnable = true;

					  do {

						PictureInfo pictureInfo = new PictureInfo();
						
						final int dataColumn = mCursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
						final int titleColumn = mCursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.TITLE);
						final int nameColumn = mCursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DISPLAY_NAME);
						final int id = mCursor.getInt(mCursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID));
						String path = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
						// Builds the content Uri from the row id, for example id 42 gives
						// EXTERNAL_CONTENT_URI/42.
						pictureInfo.url =  Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
						pictureInfo.id = id;
						synchronized (PhotoPickActivity.this) {
							mTempPictureListInfo.add(pictureInfo);
						}
						// Publish partial results once these batch sizes are reached
						if (mTempPictureListInfo.size() == eachDisplayNum || mTempPictureListInfo.size() == eachDisplayNum * 5 || mTempPictureListInfo.size() == eachDisplayNum * 10
									|| mTempPictureListInfo.size() == eachDisplayNum * 20 || mTempPictureListInfo.size() == eachDisplayNum * 30) {
								 // With eachDisplayNum at 100, snapshots go out at 100, 500, 1000,
								 // 2000 and 3000 items.
								 isNull = false;
								 Message updateMsg = mLoadPictureHandler.obtainMessage();
								 updateMsg.what = UPDATE_PIC_INFO;
								 // Dropping any pending update means only the newest snapshot is
								 // copied.
								 mLoadPictureHandler.removeMessages(UPDATE_PIC_INFO);
								 mLoadPictureHandler.sendMessageDelayed(updateMsg, 0);
					     }
			    } while (mCursor.moveToNext() && mIsRunnable);


			}

		} catch (IndexOutOfBoundsException ex) {
			ex.printStackTrace();
		
		} finally {
			// Cleared before the final post, so the handler treats the next snapshot as final and
			// empties the temp list after copying.
			mIsRunnable = false;

			if (mCursor != null) {
				mCursor.close();
			}

			// Covers counts that miss a batch size. For example, 250 images publish once at 100
			// and again here at 250.
			if (mTempPictureListInfo != null && mTempPictureListInfo.size() > 0) {
				isNull = false;
				Message updateMsg = mLoadPictureHandler.obtainMessage();
				updateMsg.what = UPDATE_PIC_INFO;
				mLoadPictureHandler.removeMessages(UPDATE_PIC_INFO);
				mLoadPictureHandler.sendMessage(updateMsg);
			}

			if (isNull) {
				Message updateMsg = mLoadPictureHandler.obtainMessage();
				updateMsg.what = UPDATE_NO_PIC;
				mLoadPictureHandler.sendMessage(updateMsg);
			}
			
		}

	 }

	}
	private String[] mPictureColumns = {MediaStore.Images.ImageColumns.DATA,
										MediaStore.Images.ImageColumns._ID,
										MediaStore.Images.ImageColumns.TITLE,
										MediaStore.Images.ImageColumns.DISPLAY_NAME};

	/**
	 * Batch size used for the partial-publish points in the loader loop.
	 */
	private  int eachDisplayNum = 100;
	
	/**
	 * Created while the activity is constructed on the main thread, so its messages run there and
	 * can touch the adapter.
	 */
	private  Handler mLoadPictureHandler = new Handler() {


		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
            case UPDATE_PIC_INFO:

				synchronized (PhotoPickActivity.this) {
				if (mTempPictureListInfo != null) {
					// The shared list is replaced wholesale by the latest snapshot rather than
					// appended to.
					mPictureListInfo.clear();
					mPictureListInfo.addAll(mTempPictureListInfo);

					// During a load the temp list keeps growing, so it is cleared only after the
					// final snapshot.
					if (!mIsRunnable) {
						mTempPictureListInfo.clear();
					}
					mAdapter.notifyDataSetChanged();
				}
				}

				break;

			case UPDATE_NO_PIC:

				// Empties the grid only when no temp list was ever created, as with a null bucket
				// or null cursor on the first load. Otherwise the current contents stay.
				if (mTempPictureListInfo == null) {
					mPictureListInfo.clear();
                    mAdapter.notifyDataSetChanged();
				}

				break;
			}
		
		}

	};
	
}
