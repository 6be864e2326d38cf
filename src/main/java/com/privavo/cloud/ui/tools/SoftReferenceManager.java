/*
 * Caches bitmaps by URL key in a map of soft references, and falls back to files in a fixed folder
 * on external storage. putBitmap stores an entry. getBitmap returns a live cached bitmap and
 * removes its entry; otherwise it drops the stale entry and searches the folder for a file named
 * after the key's last path segment.
 */
package com.privavo.cloud.ui.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**用软引用缓存图片，缓存中没有该图时再从本地SD卡中查找*/
public class SoftReferenceManager {
	Map<String,SoftReference<Bitmap>> map = new HashMap<String,SoftReference<Bitmap>>();//建立用于缓存图片的软引用集合
	private static SoftReferenceManager softReferenceManager;
	/**
	 * Rebuilt on each lookup that is not served from the map.
	 */
	private File dir;
	private SoftReferenceManager(){
		
	}
	public static SoftReferenceManager getInstance(){//返回一个SoftReferenceManager单例
		if(softReferenceManager == null){
			softReferenceManager = new SoftReferenceManager();
		}
		return softReferenceManager;
	}
	
	public void putBitmap(String imageUrl,Bitmap bitmap){//将bitmap放入软引用集合中缓存
		SoftReference<Bitmap> soft = new SoftReference<Bitmap>(bitmap);
		map.put(imageUrl, soft);
	}
	public Bitmap getBitmap(String imageUrl){
		SoftReference<Bitmap> softReference = map.get(imageUrl);
		if(softReference!=null) {// 判断缓存中是否有此图片
			Bitmap bitmap = softReference.get();
			if(bitmap!=null) {// 如果图片被回收了则查找本地SD卡
				// A hit also removes the entry, so the next call for the same key goes to disk
				// unless putBitmap runs again.
				map.remove(imageUrl);
				return bitmap;// 不为空就直接引用该图片
			}
			map.remove(imageUrl);
		}
		{//先寻找本地SD卡中，是否缓存了该图片
			
			// A cleared reference drops its entry, and the disk folder is checked.
			dir = new File(Environment.getExternalStorageDirectory().getPath()+"/cacheImage/icons/");
			if(dir.exists()){
				File[] files = dir.listFiles();
				// listFiles returns null when the folder cannot be read, which is treated as a
				// miss.
				if(files == null){
					return null;
				}
				for(int i=0;i<files.length;i++){
					String nameStr = files[i].getName();
					// For example, the key "a/b/c.png" matches a file named "c.png"; a key with no
					// "/" is compared whole, since lastIndexOf returns -1.
					String nameUrl = imageUrl.substring(imageUrl.lastIndexOf("/")+1);
					if(nameUrl.equals(nameStr)){//如果获取本地SD卡中有该图片
						// A bitmap decoded from disk is returned without being put back into the
						// map.
						Bitmap bitmap = BitmapFactory.decodeFile(files[i].getAbsolutePath());
						return bitmap;
					}
				}
			}
		}
		return null;
	}
}
