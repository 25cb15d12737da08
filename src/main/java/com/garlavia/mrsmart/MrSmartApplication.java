/*
 * Sets up process-wide services when the app starts: crash reporting, the Facebook configuration,
 * a Volley request queue, the image loader and a bitmap LRU cache with memory and disk tiers. The
 * static getters return null until onCreate has run. The DisplayImageOptions fields are shared
 * presets for profile, list and phone-detail images.
 */
package com.garlavia.mrsmart;

import android.app.Application;
import android.os.Environment;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.SimpleFacebookConfiguration;

import java.io.File;

import uk.co.senab.bitmapcache.BitmapLruCache;

public class MrSmartApplication extends Application {

	/**
	 * volatile so that static reads from other threads see the instance assigned in onCreate.
	 */
	private static volatile MrSmartApplication instance = null;
	
	/**
	 * Permissions asked for at Facebook login, passed into the configuration built in onCreate.
	 */
	Permission[] permissions = new Permission[] {
			Permission.USER_PHOTOS,
			Permission.EMAIL
	};
	
	private BitmapLruCache mCache;
	
	public static RequestQueue mQueue = null;
	
	/**
	 * Profile images show the default profile drawable while loading or when the URI is empty, are
	 * cached in memory and on disk, and get corners rounded by 8 pixels.
	 */
	public static DisplayImageOptions profileOptions = new DisplayImageOptions.Builder()
	.showStubImage(R.drawable.default_profile)
	.showImageForEmptyUri(R.drawable.default_profile)
	.cacheInMemory(true)
	.cacheOnDisc(true)
	.displayer(new RoundedBitmapDisplayer(8))
	.build();
	
	public static DisplayImageOptions listOptions = new DisplayImageOptions.Builder()
	.showStubImage(R.drawable.default_phone)
	.showImageForEmptyUri(R.drawable.default_phone)
	.cacheInMemory(true)
	.cacheOnDisc(true)
	.build();
	
	/**
	 * No placeholder image; loaded images fade in over 300 milliseconds.
	 */
	public static DisplayImageOptions phoneDetailOption = new DisplayImageOptions.Builder()
	.cacheInMemory(true)
	.cacheOnDisc(true)
	.displayer(new FadeInBitmapDisplayer(300))
	.build();
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		Crashlytics.start(this);
		
		SimpleFacebookConfiguration configuration = new SimpleFacebookConfiguration.Builder()
		.setAppId("YOUR_FACEBOOK_APP_ID")
		.setNamespace("mrsmartphone")
		.setPermissions(permissions)
		.build();
		// Must run before any SimpleFacebook.getInstance call, such as the one LoginActivity makes
		// in onResume.
		SimpleFacebook.setConfiguration(configuration);
		
		instance = this;
		
		mQueue = Volley.newRequestQueue(this);
		
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));

		File cacheLocation;
		// The disk cache goes to a bitmapcache folder on external storage when it is mounted,
		// otherwise under the app's internal files directory; mkdirs leaves an existing folder as
		// it is.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			cacheLocation = new File(Environment.getExternalStorageDirectory() + "/bitmapcache");
		} else {
			cacheLocation = new File(getFilesDir() + "/bitmapcache");
		}
		cacheLocation.mkdirs();
		
		BitmapLruCache.Builder builder = new BitmapLruCache.Builder(this);
	
		// The memory tier's maximum size is derived from the heap size.
		builder.setMemoryCacheEnabled(true).setMemoryCacheMaxSizeUsingHeapSize();
		builder.setDiskCacheEnabled(true).setDiskCacheLocation(cacheLocation);
		
		mCache = builder.build();
		
	}
	
	public static MrSmartApplication getMrSmartApplicationContext() {
		return instance;
	}
	
	public static RequestQueue getRequestQueue() {
		return mQueue;
	}
	
	public BitmapLruCache getBitmapCache() {
		return mCache;
	}
}
