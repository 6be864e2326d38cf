/*
 * Holds the lower tiers behind IconBitmapCache: a map of soft references the garbage collector may
 * clear, backed by image files in cacheImage/icons on external storage. A lookup by url checks the
 * map first. It then scans that directory linearly for a file named after the url's last segment.
 */
package com.privavo.cloud.ui.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class SoftBitmapCache {

    private static SoftBitmapCache instance;
    private File cacheDir;
    /**
     * Keyed by the full url string passed to cacheBitmap and loadBitmap.
     */
    Map<String,SoftReference<Bitmap>> softReferences = new HashMap<>();
    private SoftBitmapCache(){

    }
    public static SoftBitmapCache getInstance(){
        if(instance==null){
            instance = new SoftBitmapCache();
        }
        return instance;
    }

    public void cacheBitmap(String path,Bitmap bitmap){
        SoftReference<Bitmap> soft = new SoftReference<Bitmap>(bitmap);
        // A later call with the same path replaces the earlier reference.
        softReferences.put(path,soft);
    }

    /**
     * A soft-reference hit is removed from the map because the caller puts it back into its memory
     * LRU. A cleared reference is removed too, and disk is searched.
     */
    public Bitmap loadBitmap(String path){
        SoftReference<Bitmap> softReference = softReferences.get(path);
        if(softReference!=null){
            Bitmap bitmap = softReference.get();
            if(bitmap!=null){
                softReferences.remove(path);
                return bitmap;
            }
            softReferences.remove(path);
        }
        {
            cacheDir = new File(Environment.getExternalStorageDirectory().getPath() + "/cacheImage/icons/");
            File[] files = cacheDir.exists() ? cacheDir.listFiles() : null;
            if(files!=null){
                for(int i = 0;i<files.length;i++){
                    String name = files[i].getName();
                    // Only the last path segment is compared, so two urls ending in the same file
                    // name resolve to the same file.
                    String fileName = path.substring(path.lastIndexOf("/")+1);
                    if(fileName.equals(name)){
                        // The decoded file is returned without being added to the soft map.
                        // IconBitmapCache then stores it in its LRU.
                        Bitmap bitmap = BitmapFactory.decodeFile(files[i].getAbsolutePath());
                        return bitmap;
                    }
                }
            }
        }
        return null;
    }
}
