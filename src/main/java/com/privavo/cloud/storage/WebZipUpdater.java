/*
 * Runs one update check for a single package type: it asks the server for a zip URL while sending
 * the stored MD5, downloads the zip into the cache directory, unzips it into the shared unzip
 * directory, and only after unzipping saves the server's MD5. Because the MD5 is stored last, a
 * cancelled download leaves the old value, so the next check retries. The md5 field carries the
 * server value from the response to the unzip callback.
 */
package com.privavo.cloud.storage;

import com.privavo.cloud.CloudApplication;
import com.privavo.cloud.net.OnResult;
import com.privavo.cloud.net.UserRequest;
import com.privavo.cloud.ui.mine.DownloadTask;
import com.privavo.cloud.ui.mine.UnzipTask;

import java.io.File;
import java.util.Map;

/**
 * WebZip更新工具<br/>
 * 
 */
public class WebZipUpdater {
	
	WebZipType type;
	String md5;
	
	public WebZipUpdater(WebZipType type){
		this.type = type;
	}
	
	public void checkUpdate(){
		UserRequest.getZipUrl(type.getId(), type.getStoredMd5(), listener);
	}
	
	OnResult listener = new OnResult() {
		@Override
		public void onResult(int code, String msg, Map<String, Object> data) {
			// An empty response or one without a URL ends the check; code and msg are not
			// consulted.
			if (data == null || data.size() <= 0)
				return;
			String url = (String) data.get("url");
			boolean isUpdate = (Boolean) data.get("update");
			if (url == null || url.length() <= 0)
				return;
			// Even when the server reports no update, a missing index page forces a fresh
			// download.
			if (!isUpdate) {
				File file = new File(type.getIndexPath());
				if (!file.exists())
					isUpdate = true;
			}
			if (isUpdate) {
				md5 = (String) data.get("md5");
				downloadZip(url, type.getLocalPath());
			}
		}

	};
	
	/**
	 * 下载离线文件
	 * 
	 * @param url
	 */
	final void downloadZip(String url, final String localPath) {
		String cachePath = WebZipCache.getInstance().getCacheDir();
		File dir = new File(cachePath);
		if (!dir.exists())
			dir.mkdirs();
		// The server URL is relative to CloudApplication.urlDomain, and the file is saved under
		// getZipName in the cache directory, which is the same path getLocalPath returns.
		DownloadTask task = new DownloadTask(CloudApplication.urlDomain + url,
										cachePath, type.getZipName()){
			
			final String savePath = localPath;
			@Override
			protected void onPostExecute(Long result) {
				super.onPostExecute(result);
				// A cancelled download skips unzipping, so the stored MD5 stays unchanged.
				if (!isCancelled()){
					unzip(savePath);
				}
			}
		};
		task.execute();
	}
	/**
	 * 解压离线文件.
	 * @param zipPath
	 */
	public void unzip(String zipPath) {
		String zipdir = WebZipCache.getInstance().getUnzipDir();
		UnzipTask task = new UnzipTask(zipPath, zipdir, true){
			@Override
			protected void onUnzipFinished(Long result) {
				super.onUnzipFinished(result);
				// Saving the MD5 only here ties it to a completed unzip rather than to the
				// download.
				type.setStoredMd5(md5);
			}  
		};
		task.execute();
	}

}
