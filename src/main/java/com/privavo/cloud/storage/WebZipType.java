/*
 * Describes each offline web package: its server id, zip file name, the preference key holding the
 * MD5 of the last installed package, and its index page after unzipping. All constants share
 * static helpers that read and write MD5s through PreferenceHelper and build paths from
 * WebZipCache's directories, and getLocalPath places the downloaded zip in the cache directory.
 * Ids are not consecutive, since 3 is skipped, and key names don't follow the constant names, so a
 * new constant needs its own unique id and key.
 */
package com.privavo.cloud.storage;

import com.privavo.cloud.util.PreferenceHelper;

/**
 * WebZip包含的类型<br/>
 * 
 */
public enum WebZipType{

	BASE_INFO{
		@Override
		public int getId() {
			return 1;
		}

		@Override
		public String getZipName() {
			return "baseinfo.zip";
		}

		@Override
		public String getStoredMd5() {
			return readPref("WEBZIPMD5_1");
		}

		@Override
		public void setStoredMd5(String md5) {
			writePref("WEBZIPMD5_1", md5);
		}

		@Override
		public String getIndexPath() {
			// WebZipUpdater checks that this file exists to tell whether the package is actually
			// installed.
			return unzipPath("/baseinfo/index.html");
		}         
	},
	CREDIT{
		@Override
		public int getId() {
			return 2;
		}

		@Override
		public String getZipName() {
			return "credit.zip";
		}
		@Override
		public String getStoredMd5() {
			return readPref("WEBZIPMD5_2");
		}

		@Override
		public void setStoredMd5(String md5) {
			writePref("WEBZIPMD5_2", md5);
		}
		@Override
		public String getIndexPath() {
			return unzipPath("/credit/index.html");
		} 
	},
	MEDICATION{
		@Override
		public int getId() {
			return 4;
		}

		@Override
		public String getZipName() {
			return "medication.zip";
		}
		@Override
		public String getStoredMd5() {
			return readPref("WEBZIPMD5_MEDICATION");
		}

		@Override
		public void setStoredMd5(String md5) {
			writePref("WEBZIPMD5_MEDICATION", md5);
		}
		@Override
		public String getIndexPath() {
			return unzipPath("/medication/index.html");
		} 
		
	},
	ASSESSMENT{
		@Override
		public int getId() {
			return 5;
		}

		@Override
		public String getZipName() {
			return "assessment.zip";
		}
		@Override
		public String getStoredMd5() {
			// Renaming a stored key drops the saved MD5, so the next check sends an empty one.
			return readPref("WEBZIPMD5_REPORT");
		}

		@Override
		public void setStoredMd5(String md5) {
			writePref("WEBZIPMD5_REPORT", md5);
		}
		@Override
		public String getIndexPath() {
			return unzipPath("/assessment/index.html");
		} 
		
	},
	ACTIVE{
		@Override
		public int getId() {
			return 6;
		}

		@Override
		public String getZipName() {
			return "active.zip";
		}
		@Override
		public String getStoredMd5() {
			return readPref("WEBZIPMD5_ACTION");
		}

		@Override
		public void setStoredMd5(String md5) {
			writePref("WEBZIPMD5_ACTION", md5);
		}
		@Override
		public String getIndexPath() {
			return unzipPath("/active/index.html");
		} 
		
	};
	/**
	 * 离线文件类型ID
	 * 
	 * @return
	 */
	public abstract int getId();

	/**
	 * 离线文件名
	 * 
	 * @return
	 */
	public abstract String getZipName();

	/**
	 * 获取已保存的MD5码
	 * 
	 * @return
	 */
	public abstract String getStoredMd5();

	/**
	 * 保存MD5码
	 * 
	 * @param md5
	 */
	public abstract void setStoredMd5(String md5);
	
	/**
	 * 主页位置
	 */
	public abstract String getIndexPath();
	
	private static void writePref(String key, String value) {
		PreferenceHelper.getInstance().putString(key, value);
	}

	private static String unzipPath(String file) {
		return WebZipCache.getInstance().getUnzipDir() + file;
	}

	private static String cachePath(String file) {
		return WebZipCache.getInstance().getCacheDir() + file;
	}
	
	public String getLocalPath() {
        // For example CREDIT's zip lands at the files directory plus /tangguo/cachezip/credit.zip.
        return cachePath(this.getZipName());
    }

	private static String readPref(String key) {
		// The empty default is what getStoredMd5 reports before any package of that type has been
		// unzipped.
		return PreferenceHelper.getInstance().getString(key, "");
	}
}
