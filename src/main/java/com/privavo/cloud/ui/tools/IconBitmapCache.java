/*
 * Serves as Volley's bitmap cache in three tiers: a small in-memory LRU, a soft-reference map that
 * receives LRU evictions, and image files on external storage. Reads fall through from memory to
 * SoftBitmapCache, which checks its map and then disk. A hit from a lower tier is put back into
 * the LRU. Writes go to memory and disk together.
 */
package com.privavo.cloud.ui.tools;

import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader.ImageCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class IconBitmapCache implements ImageCache{

    /**
     * Shared singleton from SoftBitmapCache. Both tiers key entries by the same url string.
     */
    SoftBitmapCache softCache;

    // Entries evicted from the memory cache are kept in the soft-reference cache
    LruCache<String,Bitmap> memoryCache = new LruCache<String,Bitmap>(10){
        @Override
        protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
            saveEvicted(evicted,key,oldValue,newValue);
        }

        @Override
        protected int sizeOf(String key, Bitmap value) {
            return entrySize(key,value);
        }

        protected void saveEvicted(boolean evicted, String key, Bitmap oldValue, Bitmap newValue){
            // Only true evictions are passed on. A removal caused by putting a new bitmap under an
            // existing key has evicted false and is dropped.
            if(evicted){
                softCache.cacheBitmap(key,oldValue);
            }
        }

        // Every entry counts as 1, so the limit of 10 means ten bitmaps whatever their pixel size.
        protected int entrySize(String key, Bitmap value){
            return 1;
        }

    };

    private IconBitmapCache(){
        softCache = SoftBitmapCache.getInstance();
    }

    private static IconBitmapCache instance;

    public static IconBitmapCache getInstance(){
        if(instance==null){
            instance = new IconBitmapCache();
        }
        return instance;
    }

    @Override
    public Bitmap getBitmap(String url) {
        Bitmap bitmap = memoryCache.get(url);
        if(bitmap==null){
            bitmap = softCache.loadBitmap(url);
            if(bitmap!=null){
                memoryCache.put(url,bitmap);
            }
        }
        return bitmap;
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        memoryCache.put(url,bitmap);

        File imageDir = new File(Environment.getExternalStorageDirectory().getPath() + "/cacheImage/icons/");
        if (!imageDir.exists()){
            imageDir.mkdirs();
        }
        // The file name is the url's last path segment, so ".../icons/heart.png" becomes
        // cacheImage/icons/heart.png. SoftBitmapCache finds files by the same rule.
        String fileName = url.substring(url.lastIndexOf("/")+1);
        File imageFile = new File(imageDir,fileName);
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(imageFile);
            ByteArrayOutputStream pngOutputStream = new ByteArrayOutputStream();
            // The bitmap is encoded as lossless PNG in memory and then written in one call. Write
            // errors are only printed, and the memory entry stays.
            bitmap.compress(Bitmap.CompressFormat.PNG,100,pngOutputStream);
            outputStream.write(pngOutputStream.toByteArray());
            outputStream.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
