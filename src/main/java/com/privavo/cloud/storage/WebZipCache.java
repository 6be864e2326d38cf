/*
 * Lazily created singleton that starts update checks for the offline web packages and supplies
 * their directories under the app's files directory. updateAll creates a fresh WebZipUpdater for
 * each of the five package types, each running its own asynchronous check, while updateActive
 * refreshes only ACTIVE.
 */
package com.privavo.cloud.storage;

import com.privavo.cloud.CloudApplication;

/**
 * WebZip缓存<br/>
 * 
 */
public class WebZipCache {
	private static WebZipCache instance;
	public static WebZipCache getInstance() {
		if (instance == null)
			instance = new WebZipCache();
		return instance;
	}

	private WebZipCache(){
	}

	public void updateAll() {
		new WebZipUpdater(WebZipType.BASE_INFO).checkUpdate();
		new WebZipUpdater(WebZipType.CREDIT).checkUpdate();
		new WebZipUpdater(WebZipType.MEDICATION).checkUpdate();
		new WebZipUpdater(WebZipType.ASSESSMENT).checkUpdate();
		new WebZipUpdater(WebZipType.ACTIVE).checkUpdate();
	}
	
	public void updateActive(){
		new WebZipUpdater(WebZipType.ACTIVE).checkUpdate();
	}

	public String getCacheDir(){
		return  CloudApplication.getInstance().getFilesDir().getPath() + "/tangguo/cachezip/";
	}
	
	public String getUnzipDir() {
		// The unzip directory sits inside the cache directory and has no trailing slash, so
		// appended paths must begin with a slash, as WebZipType's index paths do.
		return CloudApplication.getInstance().getFilesDir().getPath() + "/tangguo/cachezip/unzip";
	}
}
