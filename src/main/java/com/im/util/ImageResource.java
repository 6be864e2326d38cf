/*
 * Loads bitmaps from app resources, from local files recorded in a cache database, or over HTTP,
 * and keeps decoded, scaled and styled versions in one shared in-memory LruCache. The main path is
 * getBitmap(iv, picture, type, width, height): it remembers which picture each view last asked
 * for, tries the memory cache, then the stored file, and otherwise starts downloadBitmap. Both
 * paths pass the result through setImageViewBitmap, which applies the requested shape and caches
 * it. instance() must run before any instance method, because the constructor creates the static
 * cache and map.
 */
package com.im.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.im.adapter.MessageAdapter;
import com.privavo.cloud.util.Cache;
import com.privavo.cloud.util.FileHandler;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Single shared instance per process; the static fields it initialises are reused by every caller.
 */
public class ImageResource {
	
	/**
	 * Key prefixes keep separate cache entries apart, so one picture can hold its raw, scaled and
	 * each styled form at once.
	 */
	public static final String _ID = "_ID-";
	public static final String _HTTP = "_HTTP-";
	public static final String _ROUND_CORNER = "_RC-";
	public static final String _ROUND = "_R-";
	public static final String _LEFT_CHAT = "_LCH-";
	public static final String _RIGHT_CHAT = "_RCH-";
	
	/**
	 * Shape codes read by setImageViewBitmap; any other value leaves the view untouched.
	 */
	public static final int NORMAL = 0;
	public static final int ROUND_CORNER = 1;
	public static final int ROUND = 2;
	public static final int LEFT_CHAT = 3;
	public static final int RIGHT_CHAT = 4;
	
	/**
	 * Null until the first instance() call creates it.
	 */
	private static LruCache<String, Bitmap> lruCache;
	/**
	 * Maps a view's toString() to the last picture requested for it, so a late download does not
	 * overwrite a view reused for another picture.
	 */
	private static Map<String, String> pics;
	private static ImageResource instance;
	
	/**
	 * Heap limit in KiB; for a 64 MiB heap this is 65536, and cacheSize becomes 8192.
	 */
	private static int maxSize = (int) Runtime.getRuntime().maxMemory() / 1024;
	private static int cacheSize = maxSize / 8;

	private ImageResource() {
		lruCache = new LruCache<String, Bitmap>(cacheSize);
		pics = new HashMap<String, String>();
	}

	public static ImageResource instance() {
		if (instance == null) {
			instance = new ImageResource();
		}
		return instance;
	}
	
	//local resource.
	public Bitmap getBitmap(Resources resources, int id) {
		// Keyed by resource id, so each resource is decoded once while its entry stays cached.
		Bitmap bitmap = lruCache.get(_ID + id);
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(resources, id);
			lruCache.put(_ID + id, bitmap);
		}
		return bitmap;
	}


	//http resource.
	public Bitmap getBitmap(String picture) {
		// Reads only entries stored by putBitmap: the view-based loaders append width and height
		// to the key, so their entries are never matched here.
		Bitmap bitmap = lruCache.get(_HTTP + picture);
		return bitmap;
	}

	// put http resource.
	public void putBitmap(String picture, Bitmap bitmap) {
		lruCache.put(_HTTP + picture, bitmap);
	}
	
	public Bitmap getBitmap(ImageView iv, String picture) {
		return getBitmap(iv, picture, NORMAL, 0, 0);
	}
	
	
	public Bitmap getBitmap(ImageView iv, String picture, int width, int height) {
		return getBitmap(iv, picture, NORMAL, width, height);
	}
	
	public Bitmap getBitmap(ImageView iv, String picture, int type) {
		return getBitmap(iv, picture, type, 0, 0);
	}
	
	/**
	 * Width or height of 0 means "keep aspect ratio from the other side"; both 0 keep the decoded
	 * size.
	 */
	public Bitmap getBitmap(ImageView iv, String picture, int type, int width, int height) {
		if (iv != null) {
			// Records the request before any async work, so downloadBitmap can later check the
			// view still wants this picture.
			pics.put(iv.toString(), picture);
		}
		
		// Size is part of the key: picture "p", width 200, height 0 gives "_HTTP-p2000".
		Bitmap bitmap = lruCache.get(_HTTP + picture + width + height);
		if (bitmap == null) {
			CacheHandler ch = new CacheHandler(iv.getContext());
			// A database row maps the picture URL to a local file written by an earlier download.
			Cache cache = ch.queryByPicture(picture);
			if (cache != null) {
				InputStream in = new FileHandler(iv.getContext()).getFileStream(cache.getLocal());
				if (in != null) {
					bitmap = BitmapFactory.decodeStream(in);
					// With width 200 and height 0, a 400x300 image becomes 200x150 (300*200/400);
					// integer division truncates.
					if (width != 0 && height != 0) {
						bitmap = getBitmap(bitmap, width, height, true);
					} else if (width != 0) {
						bitmap = getBitmap(bitmap, width, bitmap.getHeight() * width / bitmap.getWidth(), true);
					} else if (height != 0) {
						bitmap = getBitmap(bitmap, bitmap.getWidth() * height / bitmap.getHeight(), height, true);
					}
					lruCache.put(_HTTP + picture + width + height, bitmap);
					setImageViewBitmap(iv, bitmap, picture, type);
				} else {
					// The recorded file can no longer be opened, so its row is removed and cache
					// is cleared to force a fresh download below.
					ch.delete(cache);
					cache = null;
				}
			}
			ch.close();
			
			// Only reached when no usable local file exists; the download fills the view
			// asynchronously.
			if (cache == null) {
				downloadBitmap(iv, picture, width, height, type);
			}
		} else {
			setImageViewBitmap(iv, bitmap, picture, type);
		}
		
		return bitmap;
	} 
	
	/**
	 * ratio divides each side to get the corner radius: 4 gives radii of a quarter of width and
	 * height, 2 gives half, turning the whole bitmap into an ellipse (a circle when square).
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float ratio) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);

		paint.setAntiAlias(true);
		// The transparent clear followed by an opaque rounded rectangle forms a mask for the next
		// draw.
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(rectF, bitmap.getWidth() / ratio, bitmap.getHeight() / ratio, paint);

		// SRC_IN keeps source pixels only where the mask is opaque, so everything outside the
		// rounded shape stays transparent.
		paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}
	
	/**
	 * Styled results are cached under prefix plus picture only, without size, so a later request
	 * for the same picture at another size reuses the first styled bitmap.
	 */
	private void setImageViewBitmap(ImageView iv, Bitmap bitmap, String picture, int type) {
		switch (type) {
		case ROUND_CORNER: // rounded corner image.
			if (lruCache.get(_ROUND_CORNER + picture) != null && iv != null) {
				iv.setImageBitmap(lruCache.get(_ROUND_CORNER + picture));
			} else {
				// Rounded corners use radii of a quarter of each side, for example 50x30 on a
				// 200x120 bitmap.
				Bitmap bit = getRoundedCornerBitmap(bitmap, 4f);
				iv.setImageBitmap(bit);
				lruCache.put(_ROUND_CORNER + picture, bit);
			}
			break;
		case ROUND: // round image.
			if (lruCache.get(_ROUND + picture) != null) {
				iv.setImageBitmap(lruCache.get(_ROUND + picture));
			} else {
				Bitmap bit = getRoundedCornerBitmap(bitmap, 2f);
				iv.setImageBitmap(bit);
				lruCache.put(_ROUND + picture, bit);
			}
			break;
		case LEFT_CHAT: // chat's left bitmap.
			if (lruCache.get(_LEFT_CHAT + picture) != null) {
				iv.setImageBitmap(lruCache.get(_LEFT_CHAT + picture));
			} else {
				Bitmap bit = getChatBitmap(bitmap, ImageResource.LEFT_CHAT);
				iv.setImageBitmap(bit);
				lruCache.put(_LEFT_CHAT + picture, bit);
			}
			break;
		case RIGHT_CHAT: // chat's right bitmap.
			if (lruCache.get(_RIGHT_CHAT + picture) != null) {
				iv.setImageBitmap(lruCache.get(_RIGHT_CHAT + picture));
			} else {
				Bitmap bit = getChatBitmap(bitmap, ImageResource.RIGHT_CHAT);
				iv.setImageBitmap(bit);
				lruCache.put(_RIGHT_CHAT + picture, bit);
			}
			break;
		case NORMAL:
			iv.setImageBitmap(bitmap);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Stretches to exactly width x height, scaling each axis independently, so the aspect ratio
	 * changes unless the caller keeps it. With release true the source is recycled and must not be
	 * used afterwards.
	 */
	public static Bitmap getBitmap(Bitmap temp, int width, int height, boolean release) {
		Bitmap output = Bitmap.createBitmap(width, height, Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		Matrix matrix = new Matrix();
		matrix.setScale(width * 1f / temp.getWidth(), height * 1f / temp.getHeight());

		final Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawBitmap(temp, matrix, paint);

		if (release) temp.recycle();
		
		return output;
		
	}
	
	/**
	 * Output is height wide and width tall: the source is scaled to width x height, rotated 90
	 * degrees clockwise about the origin, which moves x into the range -height..0, and shifted
	 * right by height. For example, width 100 and height 50 give a 50x100 result.
	 */
	public static Bitmap getBitmap90(Bitmap temp, int width, int height, boolean release) {
		Bitmap output = Bitmap.createBitmap(height, width, Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		Matrix matrix = new Matrix();
		matrix.setScale(width * 1f / temp.getWidth(), height * 1f / temp.getHeight());
		matrix.postRotate(90);
		matrix.postTranslate(height, 0f);

		final Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawBitmap(temp, matrix, paint);

		if (release) temp.recycle();
		
		return output;
		
	}
	
	public void downloadBitmap(final ImageView iv, final String picture, final int width,
			final int height, final int type) {
		// Checked again because another request may have filled the same key since the caller
		// looked.
		Bitmap bitmap = lruCache.get(_HTTP + picture + width + height);
		if (bitmap == null) {
			HttpUtils http = new HttpUtils();
			// The same path is given to the download and later stored in the cache row, linking
			// the URL to this file.
			final String file = new FileHandler(iv.getContext()).getStoreName("cache");
			http.download(picture, file, true, true, new RequestCallBack<File>() {

				@Override
				public void onSuccess(ResponseInfo<File> result) {
					Bitmap bitmap = null;
					try {
						// A file that cannot be opened leaves bitmap null, so nothing is cached,
						// shown or recorded.
						bitmap = BitmapFactory.decodeStream(new FileInputStream(result.result));
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					if (bitmap != null) {
						// Same sizing rules as the local-file path, so both fill the same cache
						// key.
						if (width != 0 && height != 0) {
							bitmap = getBitmap(bitmap, width, height, true);
						} else if (width != 0) {
							bitmap = getBitmap(bitmap, width, bitmap.getHeight() * width / bitmap.getWidth(), true);
						} else if (height != 0) {
							bitmap = getBitmap(bitmap, bitmap.getWidth() * height / bitmap.getHeight(), height, true);
						}
						lruCache.put(_HTTP + picture + width + height, bitmap);
						// Runs after an unknown delay; the view is updated only if its latest
						// request is still this picture.
						if (iv != null && pics.get(iv.toString()) != null && pics.get(iv.toString()).equals(picture)) {
							setImageViewBitmap(iv, bitmap, picture, type);
						}
						
						//if don't have cache, then storage cache info.
						CacheHandler ch = new CacheHandler(iv.getContext());
						// Inserts a row only when none exists, so repeated downloads of one URL do
						// not add duplicate records.
						Cache cache = ch.queryByPicture(picture);
						if (cache == null) {
							Cache cache2 = new Cache();
							cache2.setPicture(picture);
							cache2.setLocal(file);
							ch.insert(cache2);
						}
						ch.close();
					}
				}

				// Failures leave no memory entry and no row, so the next request for this picture
				// retries the download.
				@Override
				public void onFailure(HttpException error, String msg) {
				}
			});
		}
	}
	
	/**
	 * Scales uniformly by size, then shifts by (tx, ty), onto a fixed width x height canvas;
	 * anything outside is cropped. The source is not recycled.
	 */
	public static Bitmap getBitmap(Bitmap temp, int width, int height, float size, float tx, float ty) {
		Bitmap output = Bitmap.createBitmap(width, height, Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		Matrix matrix = new Matrix();
		matrix.setScale(size, size);
		matrix.postTranslate(tx, ty);

		final Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawBitmap(temp, matrix, paint);
		
		return output;
	}
	
	/**
	 * clips the bitmap into a chat bubble with the arrow on the left (LEFT_CHAT) or right side.
	 * @param bitmap
	 */
	public static Bitmap getChatBitmap(Bitmap bitmap, int type) {
		System.err.println("type:" + type + "," + bitmap.getWidth() + "," + bitmap.getHeight());

		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// When the screen width is known, the bubble is a fixed fraction of it with height kept in
		// proportion. For example, a 1080 screen gives w = 308, and a 600x400 source gives h =
		// 205.
		if (MessageAdapter.w_screen != 0) {
			w = (int) (MessageAdapter.w_screen / 3.5f);
			h = (int) (h * (w * 1f / bitmap.getWidth()));
		}
		
		System.err.println("new value  type:" + type + "," + bitmap.getWidth() + "," + bitmap.getHeight());

		Bitmap output = Bitmap.createBitmap(w, h, Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();
		final Rect rect;
		// The body leaves a 15 px strip on the arrow side.
		if (type == ImageResource.LEFT_CHAT) {
			rect = new Rect(15, 0, w, h);
		} else {
			rect = new Rect(0, 0, w - 15, h);
		}
		final RectF rectF = new RectF(rect);
		final float roundPx = 12;

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		
		Path path = new Path();
		// Triangle with its tip at the outer edge, y = 40, and its base 20 px in, from y = 20 to
		// 60, overlapping the body by 5 px.
		if (type == ImageResource.LEFT_CHAT) {
			path.moveTo(0, 40);
			path.lineTo(20, 20);
			path.lineTo(20, 60);
			path.lineTo(0, 40);
		} else {
			path.moveTo(w, 40);
			path.lineTo(w - 20, 20);
			path.lineTo(w - 20, 60);
			path.lineTo(w, 40);
		}
		canvas.drawPath(path, paint);
		
		
		// Triangle and rounded body together form the opaque mask used by SRC_IN below.
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
		
		// Scaled to the output size so that source and destination rectangles line up pixel for
		// pixel.
		bitmap =  Bitmap.createScaledBitmap(bitmap, w, h, true);
		canvas.drawBitmap(bitmap, rect, rect, paint);
		
		canvas.save();
		// A second draw clipped to the triangle fills the arrow with image pixels, which the
		// rect-limited draw above leaves out.
		canvas.clipPath(path);
		canvas.drawBitmap(bitmap, 0, 0, paint);
		canvas.restore();
		
		return output;
	}
}
