/*
 * Gives Volley's ImageLoader a two-level bitmap cache and also writes each stored bitmap to
 * external storage as a PNG. getBitmap checks the LRU cache first, then the soft-reference cache,
 * and moves a soft hit back into the LRU. Bitmaps the LRU evicts go to the soft-reference cache,
 * so they stay reachable until memory pressure clears them. getInstance returns one shared
 * instance.
 */
package com.privavo.cloud.ui.tools;

import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageCacheManager implements ImageLoader.ImageCache{

	private SoftReferenceManager softReferenceManager = SoftReferenceManager.getInstance();
	
	//LruCache是android 提供的一个缓存策略，这里访问时无须同步控制
	LruCache<String, Bitmap> lruCache = new LruCache<String, Bitmap>(10){
		@Override
		protected void entryRemoved(boolean evicted, String key,
				Bitmap oldValue, Bitmap newValue) {
			// evicted is true only when the ten-entry limit pushes an entry out, so replaced or
			// explicitly removed bitmaps are not passed on.
			if (evicted) {
				softReferenceManager.putBitmap(key, oldValue);
			}
		}

		@Override
		protected int sizeOf(String key, Bitmap value) {
			//将此处的一个元素占用的内存设为1，表示在数量上控制
			return 1;
		}
	};
	private ImageCacheManager(){};
	private static ImageCacheManager imageCacheManager;
	
	/**
	 * @return ImageCacheManager的实例
	 */
	public static ImageCacheManager getInstance(){
		if(imageCacheManager == null){
			imageCacheManager = new ImageCacheManager();
		}
		return imageCacheManager;
	}
	
	@Override
	public Bitmap getBitmap(String url) {
		Bitmap bitmap = lruCache.get(url);
		if (bitmap == null) {//如果硬引用缓存未中
			//从软引用缓存获取
			bitmap = softReferenceManager.getBitmap(url);
			if (bitmap != null) {//如果软引用缓存命中
				//放入硬引用
				lruCache.put(url, bitmap);
			}
		}
		return bitmap;
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		//存入硬引用缓存
		lruCache.put(url, bitmap);
		 //存储到SD卡
	    String sdCardDir = Environment.getExternalStorageDirectory().getPath() + "/cacheImage/icons/";  
	    File dir = new File(sdCardDir); 
	    if(!dir.exists()){  
            dir.mkdirs();  
        }  
	    // The file is named by the last URL segment: a URL ending in /icons/42.png is stored as
	    // 42.png, and two URLs with the same last segment write to the same file.
	    String fileName = url.substring(url.lastIndexOf("/")+1);
        File file = new File(dir, fileName);
        FileOutputStream fileOutputStream = null;  
        try {  
        	 fileOutputStream= new FileOutputStream(file);  
             ByteArrayOutputStream baos = new ByteArrayOutputStream();  
             bitmap.compress(Bitmap.CompressFormat.PNG,100,baos);    
             
             byte[] b = baos.toByteArray();    
             
             fileOutputStream.write(b);   
             
             fileOutputStream.flush();   
             fileOutputStream.close();
        } catch (FileNotFoundException e) {  
            e.printStackTrace();  
        } catch (IOException e) {  
           e.printStackTrace();  
        } finally {
            // Closes the stream here as well when the write failed before the close inside the
            // try.
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

	}

}
