/*
 * Pages through a list of media items, showing each photo from a copy made in the viewer root
 * directory, and lets the user rotate, crop, save or undo edits on a page. instantiateItem builds
 * a page and either shows a copy already recorded in mHmPaths or queues LoadImageRunable to make
 * one first. Rotation, crop and save handlers all set mImvCurrent, the page the next save or reset
 * acts on. Saving runs on the shared pool: it writes the rotated or cropped pixels to the copy,
 * replaces the source file and the stored thumbnail, then clears the image loader caches. A crop
 * result waits in the tmpUndoImage file until a save consumes it or resetPhoto deletes it.
 */
package com.daltezo.spytools.adapters;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.CountDownTimer;
import android.support.v4.util.LruCache;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.daltezo.spytools.R;
import com.daltezo.spytools.activities.BaseActivity;
import com.daltezo.spytools.application.SpyToolsPref;
import com.daltezo.spytools.database.dbadapter.MediaTableAdapter;
import com.daltezo.spytools.objects.MediaStorageItem;
import com.daltezo.spytools.utils.AndroidVersion;
import com.daltezo.spytools.utils.FileUtils;
import com.daltezo.spytools.utils.Preferences;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

@SuppressLint("NewApi")
public class PhotoPagerAdapter extends PagerAdapter {
	
	public static final String TAG = "CheckLoadPictureSpy";
	
	
	BaseActivity mActivity;
	ArrayList<MediaStorageItem> mItems;
	HashMap<String, String> mHmPaths;
	private String pathSource;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	// Up to three file copies or saves run at once. Every adapter shares this pool, so a save can
	// wait behind pending page loads and reopening the viewer starts no more threads.
	private static final Executor taskExecutor = new ScheduledThreadPoolExecutor(3);
	/**
	 * Page whose edits the next save, crop or reset applies to; set by rotation, crop and save
	 * handlers and cleared by resetPhoto.
	 */
	private PhotoView mImvCurrent;
	/**
	 * mUndoBitmap holds the picture from before the first edit since the last reset or save, for
	 * resetPhoto to restore.
	 */
	private Bitmap mBitmapCurrent,mUndoBitmap;
	private CountDownTimer myCDT;
	private boolean isRotate;
	/**
	 * Temporary file that holds a crop result until the next save writes it out or resetPhoto
	 * deletes it.
	 */
	private String mCropFilePath;
	LayoutInflater inflater;
	private LruCache<String , Bitmap> mMemoryCache;
	/**
	 * Stays -1 until a caller stores a position through setCurPosition.
	 */
	private int mCurPosition = -1;

	public PhotoPagerAdapter(BaseActivity context, ArrayList<MediaStorageItem> paths) {
		mActivity = context;
		mItems = paths;
		pathSource = Preferences.getInstance(context).getViewImageRootPath();
		mHmPaths = new HashMap<String, String>();
		imageLoader = ImageLoader.getInstance();
		// Loader results are kept in memory and on disk and follow EXIF orientation; a save clears
		// both caches so edited files are shown afresh.
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.build();
		
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
        final int memClass = ((ActivityManager)context.getSystemService(
                Context.ACTIVITY_SERVICE)).getMemoryClass();  
        // Half of the per-app memory class in bytes, e.g. a 64 MB class gives 1024 * 1024 * 64 / 2
        // = 33554432 bytes.
        final int cacheSize = 1024 * 1024 * memClass / 2;  
        mMemoryCache = new LruCache<String , Bitmap>(cacheSize){  
            @Override  
            protected int sizeOf(String key, Bitmap bitmap) {  
                // Weighs entries by bitmap bytes, so the limit is a byte budget and not an entry
                // count; older platforms compute it from row bytes times height.
                return AndroidVersion.isHoneycombMr2OrHigher() ? bitmap.getByteCount()
                        : (bitmap.getRowBytes() * bitmap.getHeight());  
            }                 
        };
        
        // Once started, clears isRotate after one second; onTick does nothing because the tick
        // interval equals the whole duration.
        myCDT = new CountDownTimer(1000, 1000) {
			
			@Override
			public void onTick(long millisUntilFinished) {
				
			}
			
			@Override
			public void onFinish() {
				isRotate = false;
				
			}
		};	
		// Temporary crop path, built under the same root directory that copies are made in.
		mCropFilePath = Preferences.getInstance(mActivity).getViewImageRootPath()+"/tmpUndoImage";
	}



	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = inflater.inflate(R.layout.view_photo, null, false);
		final PhotoView imgPhoto = (PhotoView)view.findViewById(R.id.img_photo);
		final ProgressBar progress = (ProgressBar) view.findViewById(R.id.pgr_bar);
		MediaStorageItem myMediaItem = mItems.get(position);
		// A null result means no copy has been recorded for this item, so it has to be made off
		// the UI thread before the loader can show it.
		String lsPath = mHmPaths.get(myMediaItem.getName()+myMediaItem.getDate());
		mActivity.getResources().getIdentifier("image_"+myMediaItem.getId(), "drawable", mActivity.getPackageName());
		// Shows a placeholder until the real picture is loaded.
		imgPhoto.setImageResource(R.drawable.bg_photo);
		imgPhoto.requestLayout();
		// A gesture rotation makes this page the current one and marks it changed, so saveCurImage
		// will write it.
		imgPhoto.setOnRotationListener(new PhotoViewAttacher.OnRotationListener() {
			@Override
			public void onRotated(float degrees, boolean hasRotated) {
				mImvCurrent = imgPhoto;
				if(hasRotated){
					mImvCurrent.setChanged(hasRotated);
				}
			}
		});
		if(lsPath == null){
			// Copying the file can be slow, so it runs on the shared pool; the task records the
			// path and starts display once the copy exists.
			taskExecutor.execute(new LoadImageRunable(view,myMediaItem, progress));
		}
		else{
			
			imageLoader.displayImage(lsPath, imgPhoto,options,
			new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					
					progress.setVisibility(View.VISIBLE);
					Log.i(TAG, "Load picture");
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					progress.setVisibility(View.GONE);
					
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					progress.setVisibility(View.GONE);
					// The picture's pixel size is handed to the view after loading, for its own
					// layout and rotation handling.
					imgPhoto.setCoreHeight(loadedImage.getHeight());
					imgPhoto.setCoreWidth(loadedImage.getWidth());
					Log.i(TAG, "Done Load picture");
					
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					progress.setVisibility(View.GONE);
					
					
				}
			});
		}
		final ImageView imvRotateLeft		= (ImageView)view.findViewById(R.id.imv_rotate_left);
		final ImageView imvRotateRight		= (ImageView)view.findViewById(R.id.imv_rotate_right);
		final ImageView imvRotateCrop		= (ImageView)view.findViewById(R.id.imv_crop);
		final ImageView imvSave				= (ImageView)view.findViewById(R.id.btn_save);
		imvRotateLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					imgPhoto.rotateLeft();
					imgPhoto.setChanged(true);		
					mImvCurrent = imgPhoto;
			}
		});
		imvRotateRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				imgPhoto.rotateRight();
				imgPhoto.setChanged(true);
				mImvCurrent = imgPhoto;
			}
		});
		//Crop
		imvRotateCrop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mImvCurrent = imgPhoto;
				// Looks the item up again at click time, because a copy may have been recorded
				// since the page was built.
				MediaStorageItem myMediaItem = mItems.get(position);
				String lsPath = mHmPaths.get(myMediaItem.getName()+myMediaItem.getDate());
				if (lsPath == null) {
					// The page's copy is not made yet, or its photo is missing: nothing to crop
					return;
				}
				File file;
				try {
					// Spaces are encoded as %20 because URI parsing rejects a raw space.
					file = new File(new URI(lsPath.replace(" ", "%20")));
					// The recorded copy may have been deleted, so the item is copied again and the
					// new URI replaces the old entry.
					if(!file.exists()){
						String  tmpPath = "file://" + getPathPhotos(myMediaItem);
						mHmPaths.put(myMediaItem.getName()+myMediaItem.getDate(), tmpPath);
						file = new File(new URI(tmpPath.replace(" ", "%20")));
					}
					if(file.exists()){
						Intent intent = new Intent(mActivity, CropImage.class);
						// Continue from an earlier crop result if one is pending
						File tmpFileCrop = new File(mCropFilePath);
						// A pending crop result is handed to the crop screen instead of the copy,
						// so repeated crops build on each other.
						if(tmpFileCrop.exists()){
							intent.putExtra("image-path", tmpFileCrop.getPath());
						}
						else{
							intent.putExtra("image-path", file.getPath());	
						}
						
						intent.putExtra("scale", true);
						// Asks for a 3:2 crop frame; the current rotation and zoom scale go along
						// so the crop screen can start from the view's state.
						intent.putExtra("aspectX", 3);
						intent.putExtra("aspectY", 2);
						intent.putExtra("return-data", false);
						intent.putExtra("top_rotate", mImvCurrent.getCurRotation());
						intent.putExtra("top_scale", mImvCurrent.getScale());
						// Request code 3 identifies this crop when the activity receives the
						// result.
						mActivity.startActivityForResult(intent, 3);
					}
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				
			}
		});
		((ViewPager) container).addView(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Save is bound to this page's position and view, not to the page shown at click time.
		imvSave.setOnClickListener(new OnSaveListener(position, imgPhoto));
		return view;
	}
	
	/**
	 * Page that the next save or reset acts on, or null if none has been chosen since the last
	 * reset.
	 */
	public PhotoView getImageViewCurrent(){
		return mImvCurrent;
		
	}
	
	public void setImageViewCurrent(PhotoView curImage ){
		mImvCurrent = curImage;
		
	}
	
	/**
	 * Returns mBitmapCurrent, which no method in this class assigns.
	 */
	public Bitmap getBitmapCurrent(){
		return mBitmapCurrent;
		
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}
	
	
	/**
	 * Copies the item's file into the viewer root directory and returns the copy's absolute path,
	 * or null if neither the stored path nor that path with "." and the extension exists. The
	 * fallback copy keeps the extension in its name; FileUtils.changeAcessFile is applied to each
	 * copy.
	 */
	public String getPathPhotos(MediaStorageItem item){
		File file = new File(item.getPath());
		String lsPath = null;
		if (file.exists()){
			File dFile  = new File(Preferences.getInstance(mActivity).getViewImageRootPath() + "/" + item.getName());
			copyFile(file, dFile);
			FileUtils.changeAcessFile(dFile.getAbsolutePath());
			lsPath = dFile.getAbsolutePath();
		}
		else{
			file = new File(item.getPath() + "." + item.getExtention());
			if(file.exists()){
				File dFile  = new File(Preferences.getInstance(mActivity).getViewImageRootPath() + "/" + item.getName()+ "." + item.getExtention());
				copyFile(file, dFile);
				FileUtils.changeAcessFile(dFile.getAbsolutePath());
				lsPath = dFile.getAbsolutePath();
			}
		}
		return lsPath;
	}
	
	/**
	 * Streams afile into bfile in 1024-byte chunks, opening bfile in append mode; an IOException
	 * is printed and not passed on.
	 */
	public void copyFile(File afile, File bfile){
		 
	       InputStream inStream = null;
	       OutputStream outStream = null;
	 
	    	try{
	 
	    	    inStream = new FileInputStream(afile);
	    	    outStream = new FileOutputStream(bfile,true);
	 
	    	    byte[] buffer = new byte[1024];
	    	    int length;
	    	    while ((length = inStream.read(buffer)) > 0){
	    	    	outStream.write(buffer, 0, length);
	 
	    	    }
	 
	    	    inStream.close();
	    	    outStream.close();
	 
	    	}catch(IOException e){
	    	    e.printStackTrace();
	    	}
	     }
	
	/**
	 * Builds a new bitmap turned by angle degrees around the origin; the filter flag smooths the
	 * resampled pixels.
	 */
	public Bitmap RotateBitmap(Bitmap source, float angle){
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	}

	public void clearBitmapMemory(){
		mMemoryCache.evictAll();
	}
	/**
	 * Puts back the pre-edit bitmap and its size if one was stored, drops any pending crop result,
	 * resets zoom and the changed flag, then clears the current page; does nothing when no page is
	 * current.
	 */
	public void resetPhoto(){
		if(mImvCurrent!=null){
			if(mUndoBitmap!=null){
				mImvCurrent.setImageBitmap(mUndoBitmap);
				mImvCurrent.setCoreWidth(mUndoBitmap.getWidth());
				mImvCurrent.setCoreHeight(mUndoBitmap.getHeight());
				mUndoBitmap = null;
			}
			File tmpFileCrop = new File(mCropFilePath);
			if(tmpFileCrop.exists()){
				tmpFileCrop.delete();
			}
			mImvCurrent.resetZoom();
			mImvCurrent.setChanged(false);
			mImvCurrent = null;
		}				
	}
	
	private class LoadImageRunable implements Runnable{
		/**
		 * Held weakly so a queued copy does not keep a page that was removed from the pager.
		 */
		private final WeakReference<View> imageViewReference;
		private MediaStorageItem myMediaItem;
		private String myPath;
		private ProgressBar mPgrBar;
		
		public LoadImageRunable(View imageView, MediaStorageItem item, ProgressBar pgr) {
			imageViewReference = new WeakReference<View>(imageView);
			myMediaItem = item;
			mPgrBar = pgr;
		}

		@Override
		public void run() {
			// Runs on a pool thread; a null path means the source file is missing and nothing is
			// recorded or shown.
			myPath = getPathPhotos(myMediaItem);
			if(myPath!=null){
				myPath = "file://"+myPath;
			}
				mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try{
						// On the UI thread: if the page view was collected meanwhile, the path is
						// not recorded and the next instantiateItem copies the file again.
						if ((imageViewReference != null) && (myPath != null)) {
							View imageView = imageViewReference.get();
							if (imageView != null) {
								final PhotoView photoView = (PhotoView) imageView.findViewById(R.id.img_photo);
								if(photoView!=null){
									mHmPaths.put(myMediaItem.getName()+myMediaItem.getDate(), myPath);
									imageLoader.displayImage(myPath, photoView,options,
											new ImageLoadingListener() {
										
										@Override
										public void onLoadingStarted(String imageUri, View view) {
											
											mPgrBar.setVisibility(View.VISIBLE);										

										}
										
										@Override
										public void onLoadingFailed(String imageUri, View view,
												FailReason failReason) {
											mPgrBar.setVisibility(View.GONE);
											
										}
										
										@Override
										public void onLoadingComplete(String imageUri, View view,
												Bitmap loadedImage) {
											mPgrBar.setVisibility(View.GONE);
											  photoView.setCoreHeight(loadedImage.getHeight());
											  photoView.setCoreWidth(loadedImage.getWidth());
											
										}
										
										@Override
										public void onLoadingCancelled(String imageUri, View view) {
											mPgrBar.setVisibility(View.GONE);

											
										}
									});
								}
							}
						}
					}catch (Exception e) {
						// Any exception while starting display only hides the spinner, leaving the
						// placeholder in place.
						mPgrBar.setVisibility(View.GONE);
					}
				}
			});
		
		}
	}
	
	/**
	 * Binds save to one page, so clicking save on a page saves that page even when another was
	 * edited last.
	 */
	private class OnSaveListener implements View.OnClickListener{
		
		private int mPos;
		private PhotoView mPhoto;
		public OnSaveListener(int pos, PhotoView photo) {
			mPos = pos;
			mPhoto = photo;
		}

		@Override
		public void onClick(View v) {
			// The save acts on this page's view, not on one edited on another page
			mImvCurrent = mPhoto;
			// Dropping the undo bitmap here means resetPhoto cannot go back past a save.
			mUndoBitmap = null;
			// Queues the save whether or not the page is marked changed; the task itself skips
			// writing when there is no crop and no rotation.
			taskExecutor.execute(new RotateAndSaveRunnable(mPos));
		}
		
	}
	/**
	 * Saves only when the current page is marked changed, and clears the flag at once so a
	 * repeated call does not queue a second save.
	 */
	public void saveCurImage(int pos){
		if(mImvCurrent!=null&&mImvCurrent.hasChanged()){
			 mUndoBitmap =  null;
			taskExecutor.execute(new RotateAndSaveRunnable(pos));
			mImvCurrent.setChanged(false);
		}
	}
	private class RotateAndSaveRunnable implements Runnable{
		
		private int mPos;
		public RotateAndSaveRunnable(int pos) {
			mPos = pos;
			// The constructor runs on the caller's thread, so the progress dialog appears before
			// the task waits in the pool.
			mActivity.showProgressDialog(R.string.txt_saving, R.string.please_wait, null, false);
		}

		@Override
		public void run() {	
			// Reads mImvCurrent on the pool thread; if it was cleared before the task ran, the
			// dialog is dismissed and nothing is written.
			if(mImvCurrent!=null){
				MediaStorageItem myMediaItem = mItems.get(mPos);
				String lsPath = mHmPaths.get(myMediaItem.getName()+myMediaItem.getDate());
					try {
						File file = new File(new URI(lsPath.replace(" ", "%20")));
						if(file.exists()){	
							Bitmap bmp = null;
							File tmpFileCrop = new File(mCropFilePath);
							// A pending crop result becomes the new picture: it is decoded,
							// written over the copy and deleted, and the current rotation is still
							// applied below.
							if(tmpFileCrop.exists()){
								BitmapFactory.Options option = new BitmapFactory.Options();
								option.inSampleSize = 1;
								bmp = BitmapFactory.decodeFile(tmpFileCrop.getPath(),option);
								copyFile(tmpFileCrop, file);
								tmpFileCrop.delete();
							}
							else{
								// No crop and no effective rotation: nothing to write
								if(mImvCurrent.getCurRotation()%360 == 0){
									mActivity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											mActivity.dismissProgressDialog();
											mActivity.showToast(R.string.toast_save_image_ok);
										}
									});
									return;
								}
								BitmapFactory.Options option = new BitmapFactory.Options();
								option.inSampleSize = 1;
								bmp = BitmapFactory.decodeFile(file.getPath(),option);							
							}
							
					    	final Matrix matrix = new Matrix();
					    	matrix.setRotate(mImvCurrent.getCurRotation());	
					    	// The rotated bitmap is shown in the view and written to disk, so
					    	// screen and file show the same pixels.
					    	final Bitmap newBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
					    	mActivity.runOnUiThread(new Runnable() {
					    		
								@Override
								public void run() {
									mImvCurrent.changeBitmap(newBmp);
								}
							});
							ByteArrayOutputStream stream = new ByteArrayOutputStream();
							// A stored type value of 7 selects JPEG at quality 100; any other
							// value writes PNG.
							if(SpyToolsPref.getData(mActivity, "type_photo") == 7){
								newBmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
							}
							else{
								newBmp.compress(Bitmap.CompressFormat.PNG, 100, stream);								
							}
							newBmp.setDensity(bmp.getDensity());
							FileOutputStream outStream = new FileOutputStream(file); 
							outStream.write(stream.toByteArray());
							outStream.flush();
							outStream.close();
							File dFile = new File(myMediaItem.getPath());
							if(dFile.exists()){
								String strPath = dFile.getPath();
								// The source is deleted first because copyFile appends, so the
								// copy starts from an empty file.
								dFile.delete();
								dFile = new File(strPath); 
							}
							copyFile(file, dFile);
							FileUtils.changeAcessFile(dFile.getAbsolutePath());
							// Refreshes the stored thumbnail from the edited picture, then clears
							// both loader caches so pages show the new file and not the cached old
							// one.
							createThumbnailImage(myMediaItem.getId(),newBmp);					
							imageLoader.clearDiskCache();
							imageLoader.clearMemoryCache();							
					    	mActivity.runOnUiThread(new Runnable() {
					    		
								@Override
								public void run() {
									mActivity.dismissProgressDialog();
									mActivity.showToast(R.string.toast_save_image_ok);
								}
							});
							
						}

					} catch (URISyntaxException e) {
						e.printStackTrace();
						showSaveFailed();
					}catch (Throwable e) {
						e.printStackTrace();
						showSaveFailed();
					}
			}
			else{
				mActivity.dismissProgressDialog();
			}
			
		}

		// A toast can only be made on the UI thread, not on this pool thread
		private void showSaveFailed() {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mActivity.dismissProgressDialog();
					mActivity.showToast(R.string.toast_save_image_fail);
				}
			});
		}
	}
	
/**
 * Decodes the stored thumbnail for id, turns it by matrix, and writes it back as JPEG at quality
 * 100; the source bitmap is recycled as soon as the rotated one exists.
 */
private void rotateThumbnail(long id,Matrix matrix) {
		
		MediaTableAdapter db = MediaTableAdapter.getInstance(mActivity);
		byte[] imageBytes = db.getThumbnail(id);
		Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes , 0, imageBytes .length);		
		
		Bitmap roBitmap = Bitmap.createBitmap(bitmap , 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		bitmap.recycle();
		bitmap = null;
		System.gc();
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		roBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
		byte[] roThumb = stream.toByteArray();
		db.setThumbnail(id, roThumb);
		
	}

/**
 * Squeezes the picture to 200 by 200 pixels without keeping its aspect ratio and stores it as the
 * item's JPEG thumbnail; errors are printed and the save carries on.
 */
private void createThumbnailImage(long id,Bitmap imageBitmap) {		
		try {
	        Bitmap bm = Bitmap.createScaledBitmap(imageBitmap, 200, 200, false);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			byte[] imgThumb = baos.toByteArray(); 	
			MediaTableAdapter.getInstance(mActivity).setThumbnail(id, imgThumb);
			bm.recycle();
			bm = null;
			System.gc();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
	}


	public int getCurPosition() {
		return mCurPosition;
	}



	public void setCurPosition(int mCurPosition) {
		this.mCurPosition = mCurPosition;
	}

	/**
	 * Only the first bitmap offered is kept, so undo goes back to the state before the first edit
	 * and not to the previous step.
	 */
	public void setUndoBitmap(Bitmap undoBitmap){
			if(mUndoBitmap==null){
				mUndoBitmap = undoBitmap;
		}
	}
	public Bitmap getUndoBitmap(){
		return mUndoBitmap;
	}

}
