/*
 * Loads pictures into image and text views through three tiers: a shared in-memory LruCache, then
 * a locally stored copy found through a CacheHandler record, then an HTTP download whose callback
 * decodes, scales, caches and records the file. Cache keys are a kind prefix plus the picture
 * string, with width and height appended on the ImageView paths. Shaped variants (rounded,
 * circular, chat bubble) are derived from the plain bitmap in setImageViewBitmap and cached under
 * their own prefixes. The static pics map remembers the last picture asked for by each view, so a
 * late download does not overwrite a newer request. A static Handler, if set, receives download
 * percentages and a final 100.
 */
package com.privavo.cloud.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.valvidor.tangguoyun.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/** 
 * <p>
 * Description: 
 * - 缓存资源 
 * </p>
 */
public class ImageResource {

	/* 图片字符串常量定义 */
	public static final String _ID = "_ID-";
	/**
	 * Prefixes keep the kinds of entry apart in the one shared cache: resource ids, fetched
	 * pictures, and each shaped variant, the variants keyed by picture alone without size.
	 */
	public static final String _HTTP = "_HTTP-";
	public static final String _ROUND_CORNER = "_RC-";
	public static final String _ROUND = "_R-";
	public static final String _LEFT_CHAT = "_LCH-";
	public static final String _RIGHT_CHAT = "_RCH-";

	/* 显示图片形式字符串常量定义 */
	public static final int NORMAL = 0;					// 普通类型 
	/**
	 * Used as the type argument of setImageViewBitmap; any other value falls to its default case
	 * and leaves the view unchanged.
	 */
	public static final int ROUND_CORNER = 1;		// 圆角类型
	public static final int ROUND = 2;					// 圆圈类型
	public static final int LEFT_CHAT = 3;			// 左对话框类型
	public static final int RIGHT_CHAT = 4;		// 右对话框类型

	private static ImageResource instance;					// 单例对象
	// Map<ImageView.toString(), URL> 缓存URL对象，当ImageView对象被重新赋予 URL的时候，回调函数中显示可以知道正在显示哪个URL对象
	private static Map<String, String> pics;
	/**
	 * Set only through the Handler overload of getBitmap; onLoading sends percentages while it is
	 * set, and setImageViewBitmap sends 100 once and clears it. Being static, a later caller's
	 * handler replaces an earlier one.
	 */
	private static Handler handler;									// 用来接收网络请求后获取百分比

	// 图片缓存
	private static LruCache<String, Bitmap> lruCache;
	/**
	 * maxMemory() is in bytes, so both sizes are in kilobytes. With a 64 MB heap, maxSize is 65536
	 * and cacheSize is 8192. The constructor overrides LruCache's sizeOf to report each bitmap
	 * in kilobytes, so this limit counts kilobytes.
	 */
	private static int maxSize = (int) Runtime.getRuntime().maxMemory() / 1024;
	private static int cacheSize = (int) maxSize / 8;

	/**
	 * 构造函数
	 */
	private ImageResource() {
		// Built once through instance(); the cache and pics are static, so every caller shares the
		// same entries.
		lruCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Integer division rounds down, so a bitmap under 1 KB counts as 0 toward the
				// limit.
				return value.getRowBytes() * value.getHeight() / 1024;
			}
		};
		pics = new HashMap<String, String>();
	}

	/**
	 * 单例入口函数，用于获取对象实例
	 * 
	 * @return
	 */
	public static ImageResource instance() {

		// Created on the first call; later calls return the same object.
		if (instance == null)
			instance = new ImageResource();
		return instance;
	}



	/**
	 * Decodes a resource once and stores it under the _ID key, so later calls for the same id
	 * return the same Bitmap object.
	 */
	public Bitmap getBitmap(Resources resources, int resId) {
		Bitmap map = lruCache.get(_ID + resId);
		if (map == null) {
			map = BitmapFactory.decodeResource(resources, resId);
			lruCache.put(_ID + resId, map);
		}
		return map;
	}

	/**
	 * 根据图片的url获取缓存中的图片
	 * 
	 * @param picture
	 * @return
	 */
	public Bitmap getBitmap(String picture) {
		// Matches only entries stored under the bare picture key, by putBitmap or the TextView
		// overload; the ImageView paths append width and height, so their entries are not found
		// here.
		Bitmap map = lruCache.get(_HTTP + picture);
		return map;
	}

	/**
	 * 储存图片缓存
	 * 
	 * @param url
	 * @param map
	 */
	public void putBitmap(String url, Bitmap map) {
		lruCache.put(_HTTP + url, map);
	}

	/**
	 * 从网络中获取图片，并且保存在缓存之中
	 * 
	 * @param iv
	 * @param picture
	 * @return
	 */
	public Bitmap getBitmap(ImageView iv, String picture) {
		return getBitmap(iv, picture, NORMAL, 0, 0);
	}

	/**
	 * 从网络中获取图片，并且保存在缓存之中
	 * 
	 * @param iv
	 * @param picture
	 * @return
	 */
	public Bitmap getBitmap(ImageView iv, String picture, int width, int height) {
		return getBitmap(iv, picture, NORMAL, width, height);
	}

	/**
	 * 从网络中获取图片，并且保存在缓存之中
	 * 
	 * @param iv
	 * @param picture
	 * @param type
	 * @return
	 */
	public Bitmap getBitmap(ImageView iv, String picture, int type) {
		return getBitmap(iv, picture, type, 0, 0);
	}

	/**
	 * 从网络中获取图片，并且保存在缓存之中
	 * 
	 * @param iv
	 * @param picture
	 * @param handler
	 * @return
	 */
	public Bitmap getBitmap(ImageView iv, String picture, Handler handler) {
		// Stored before loading so that the progress callback and setImageViewBitmap can report to
		// this handler.
		ImageResource.handler = handler;
		return getBitmap(iv, picture, NORMAL, 0, 0);
	}

	/**
	 * 从网络中获取图片，并且保存在缓存之中
	 * 
	 * @param iv
	 * @param picture
	 * @param type
	 * @param width
	 * @param height
	 * @return
	 */
	public Bitmap getBitmap(ImageView iv, String picture, int type, int width, int height) {

		// Keyed by the view's toString(); the download callback compares against this so a reused
		// view keeps showing its newest picture.
		if(iv != null)
			pics.put(iv.toString(), picture);
		// The key carries the requested size: picture "p.jpg", width 120, height 0 gives
		// "_HTTP-p.jpg1200", so each size of a picture is cached separately.
		Bitmap map = lruCache.get(_HTTP + picture+width+height);

		if (map == null) {
			
			// On a memory miss the record of a local copy is checked before the network; this path
			// calls iv.getContext(), so iv must not be null here.
			CacheHandler ch = new CacheHandler(iv.getContext());
			Cache cache = ch.queryByPicture(picture);
			if (cache != null) {
				// 如果sdcard上有图片，则取出图片
				FileHandler fh = new FileHandler(iv.getContext());
				
				InputStream in = fh.getFileStream(cache.getLocal());
				if(in != null){
					
					try {
						map = decodeImageFile(width, height, in);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} finally {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (map != null) {
						// With both sizes the bitmap is stretched to them; with only width 200 on
						// a 400x300 image the height becomes 200*300/400 = 150, keeping the ratio.
						// Passing true recycles the decoded original.
						if(width != 0 && height != 0)
							map = getBitmap(map, width, height, true);
						else if(width != 0)
							map = getBitmap(map, width, width * map.getHeight() / map.getWidth(), true);
						else if(height != 0)
							map = getBitmap(map, height * map.getWidth() / map.getHeight(), height, true);
						lruCache.put(_HTTP + picture+width+height, map);
						setImageViewBitmap(iv, map, picture, type);
					} else {
						// A local file that exists but does not decode loses its record, and the
						// null cache sends control to the download below.
						ch.delete(cache);
						cache = null;
					}
					
				} else {
					// 如果取出图片失败，则从数据库删除缓存记录（出现该情况的情下，可能是sdcard被卸载或图片被手工删除）
					ch.delete(cache);
					cache = null;
				}
			} 
			// Closed before any download starts; the callback opens its own CacheHandler.
			ch.close();
			
			// Reached when there was no record or its file could not be used; the view is then
			// filled later by the download callback.
			if (cache == null) {
				
				// 从网络下载图片
				downloadBitmap(iv, picture, width, height, type);
			}
		} else {
			setImageViewBitmap(iv, map, picture, type);
		}

		// Null when a download was started; the picture then reaches the caller only through the
		// view.
		return map;
	}

	/**
	 * 获取圆角图片
	 * 
	 * @param bitmap
	 * @param angle
	 * @return Bitmap
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float angle) {

		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);

		// Radii are width/angle and height/angle: angle 8 on a 160x160 bitmap gives 20 px corners,
		// angle 2 gives 80 px, which turns the shape into a circle or ellipse.
		canvas.drawRoundRect(rectF, bitmap.getWidth() / angle, bitmap.getHeight() / angle, paint);

		// SRC_IN keeps the source pixels only where the rounded mask was drawn, leaving the
		// corners transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}

	/**
	 * 根据type值，显示不同类型图片。 <p>
	 * 
	 * 普通类型图片<br>
	 * 圆角图片<br>
	 * 圆形图片<br>
	 * 对话框样式图片
	 * 
	 * @param iv
	 * @param bitmap
	 * @param picture
	 * @param type 
	 */
	private void setImageViewBitmap(ImageView iv, Bitmap bitmap, String picture, int type) {

		Bitmap bit;
		switch (type) {
		case NORMAL:
			iv.setImageBitmap(bitmap);
			break;
		case ROUND_CORNER:

			// Shaped variants are keyed by picture only, so a variant built at one size is reused
			// for requests at any other size.
			if (lruCache.get(_ROUND_CORNER + picture) != null && iv != null) {
				iv.setImageBitmap(lruCache.get(_ROUND_CORNER + picture));
			} else {
				bit = getRoundedCornerBitmap(bitmap, 8);
				iv.setImageBitmap(bit);
				lruCache.put(_ROUND_CORNER + picture, bit);
			}
			break;
		case ROUND:
			if (lruCache.get(_ROUND + picture) != null) {
				iv.setImageBitmap(lruCache.get(_ROUND + picture));
			} else {
				bit = getRoundedCornerBitmap(bitmap, 2);
				iv.setImageBitmap(bit);
				lruCache.put(_ROUND + picture, bit);
			}
			break;
		case LEFT_CHAT:

			if (lruCache.get(_LEFT_CHAT + picture) != null) {
				iv.setImageBitmap(lruCache.get(_LEFT_CHAT + picture));
			} else {
				bit = getChatBitmap(bitmap, LEFT_CHAT);
				iv.setImageBitmap(bit);
				lruCache.put(_LEFT_CHAT + picture, bit);
			}
			break;
		case RIGHT_CHAT:

			if (lruCache.get(_RIGHT_CHAT + picture) != null) {
				iv.setImageBitmap(lruCache.get(_RIGHT_CHAT + picture));
			} else {
				bit = getChatBitmap(bitmap, RIGHT_CHAT);
				iv.setImageBitmap(bit);
				lruCache.put(_RIGHT_CHAT + picture, bit);
			}
			break;
		default:
			break;
		}

		// Sent after the view is set, on both the cached and the freshly loaded path; clearing the
		// field makes it a one-shot notice.
		if (handler != null) {
			Message msg = new Message();
			msg.what = 100;
			handler.sendMessage(msg);
			handler = null;
		}
	}

	/**
	 * 快速缩放图片
	 * 
	 * @param temp
	 * @param width
	 * @param height
	 * @return
	 */
	public static Bitmap getBitmap(Bitmap temp, int width, int height, boolean release) {
		// Stretches temp to exactly width x height; with release true the source is recycled and
		// must not be used afterwards.
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Matrix matrix = new Matrix();
		matrix.setScale(width * 1.0f / temp.getWidth(), height * 1.0f / temp.getHeight());

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawBitmap(temp, matrix, paint);

		if (release)
			temp.recycle();
		return output;
	}

	/**
	 * 快速顺时针旋转90度并缩放图片
	 * 
	 * @param temp
	 * @param width
	 * @param height
	 * @return
	 */
	public static Bitmap getBitmap90(Bitmap temp, int width, int height, boolean release) {
		// The output is height x width. Scaling first makes the image width x height; rotating 90
		// degrees maps (x, y) to (-y, x), putting it at x from -height to 0, and the translation
		// by height moves it back. Example: width 100, height 50 ends as a 50x100 bitmap.
		Bitmap output = Bitmap.createBitmap(height, width, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Matrix matrix = new Matrix();
		matrix.setScale(width * 1.0f / temp.getWidth(), height * 1.0f / temp.getHeight());
		matrix.postRotate(90);
		matrix.postTranslate(height, 0);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawBitmap(temp, matrix, paint);

		if (release)
			temp.recycle();
		return output;
	}

	/**
	 * 从网络中获取图片
	 * 
	 * @param iv
	 * @param picture
	 * @param type
	 */
	public void downloadBitmap(final ImageView iv, final String picture, final int width, final int height, final int type) {

		// Checked again because this method is also public and may be called without the memory
		// lookup in getBitmap.
		Bitmap bitmap = lruCache.get(_HTTP + picture+ width + height);
		if (bitmap == null) {

			HttpUtils http = new HttpUtils();
			final FileHandler fh = new FileHandler(iv.getContext());
			// The path from FileHandler is where the download is written; it is recorded as the
			// local copy only after decoding succeeds.
			final String file = fh.getStoreName("cache");

			http.download(picture, file, true, true, new RequestCallBack<File>() {

				@Override
				public void onSuccess(ResponseInfo<File> responseInfo) {
					
					Bitmap bitmap = null;
					FileInputStream fis = null;
					try {
						fis = new FileInputStream(responseInfo.result);
						// Decoded with the same sampling as the local-file path, then scaled below
						// exactly as there.
						bitmap = decodeImageFile(width, height, fis);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} finally {
						if (fis != null) {
							try {
								fis.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					if (bitmap != null) {
						
						if(width != 0 && height != 0)
							bitmap = getBitmap(bitmap, width, height, true);
						else if(width != 0)
							bitmap = getBitmap(bitmap, width, width * bitmap.getHeight() / bitmap.getWidth(), true);
						else if(height != 0)
							bitmap = getBitmap(bitmap, height * bitmap.getWidth() / bitmap.getHeight(), height, true);
						lruCache.put(_HTTP + picture+width+height, bitmap);

						// 防止回调函数中显示错乱
						if (iv != null && pics.get(iv.toString()) != null && pics.get(iv.toString()).equals(picture)) 
							setImageViewBitmap(iv, bitmap, picture, type);

						// 保存缓存
						CacheHandler ch = new CacheHandler(iv.getContext());
						// A new record is inserted only when none exists for this picture; an
						// existing record is left pointing at its old file.
						Cache cache = ch.queryByPicture(picture);

						if (cache == null) {
							cache = new Cache();
							cache.setPicture(picture);
							cache.setLocal(file);
							ch.insert(cache);
						}
						ch.close();
					}
				}

				@Override
				public void onLoading(long total, long current, boolean isUploading) {

					if (handler != null) {
						Message msg = new Message();
						// Percent of bytes received: 250 of 1000 gives 25. The handler is not
						// cleared here, so it keeps receiving updates until the image is shown.
						msg.what = (int) (100 * current / total);
						handler.sendMessage(msg);
					}
					super.onLoading(total, current, isUploading);
				}

				@Override
				public void onFailure(HttpException error, String msg) {
				}
			});
		}
	}
	
	/**
	 * Picks an inSampleSize from the image's bounds so large pictures decode at reduced size;
	 * without a size it decodes full-size.
	 */
	private Bitmap decodeImageFile(int width, int height, InputStream is)
			throws FileNotFoundException {
		int scale = 1;
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (width > 0 || height > 0) {
			// The bounds pass reads the stream, so the real pass starts again from the mark.
			is = new BufferedInputStream(is);
			// The bounds pass consumes the stream, so the buffer marks the start with an unlimited
			// read limit, letting reset() return to it.
			is.mark(Integer.MAX_VALUE);
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(is, null, options);
			try {
				is.reset();
			} catch (IOException e) {
				e.printStackTrace();
			}
			int w = options.outWidth;
			int h = options.outHeight;
			// A zero dimension is left free: the other one alone decides the ratio.
			int widthRatio = width > 0 ? (int) Math.ceil((float) w / width) : (int) Math.ceil((float) h / height);
			int heightRatio = height > 0 ? (int) Math.ceil((float) h / height) : widthRatio;
			// Sampling happens only when the image exceeds the target in both directions; the
			// larger ratio wins, so the decoded bitmap can come out smaller than the target and is
			// scaled up afterwards.
			if (widthRatio > 1 && heightRatio > 1) {
				if (widthRatio > heightRatio) {
					scale = widthRatio;
				} else {
					scale = heightRatio;
				}
			}
		}
		options.inJustDecodeBounds = false;
		// The decoder may round this down to a power of two, so 4 stays 4 while 3 may become 2.
		options.inSampleSize = scale;		
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
		Log.d("bitmap为空：", (bitmap == null) + "");
		return bitmap;
	}

	/**
	 * 从网络中获取图片
	 * 
	 * @param tv
	 * @param picture
	 */
	public void getBitmap(final TextView tv, final String picture) {

		// The TextView path uses the bare picture key with no size, and decodes without sampling.
		Bitmap bitmap = lruCache.get(_HTTP + picture);
		if (bitmap == null) {
			CacheHandler ch = new CacheHandler(tv.getContext());
			Cache cache = ch.queryByPicture(picture);
			if (cache != null) {
				FileHandler fh = new FileHandler(tv.getContext());
				InputStream in = fh.getFileStream(cache.getLocal());
				if(in != null){
					bitmap = BitmapFactory.decodeStream(in);
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (bitmap != null)
						lruCache.put(_HTTP + picture, bitmap);
					else
						ch.delete(cache);
					
				} else {
					ch.delete(cache);
				}
			}
			ch.close();
		} 
		
		if(bitmap == null){
			
			// The loading image is decoded once and kept under the "_default" key. The first
			// placeholder spans the picture string, later ones span the literal "_default", so the
			// view's text differs between the two cases.
			if(lruCache.get(_HTTP + "_default") != null){
				
				Bitmap bit = lruCache.get(_HTTP + "_default");
				SpannableString spannable = new SpannableString("_default");
				ImageSpan span = new ImageSpan(bit, DynamicDrawableSpan.ALIGN_BASELINE);
				spannable.setSpan(span, 0, "_default".length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				tv.setText(spannable);
			} else {
				Bitmap bit = BitmapFactory.decodeResource(tv.getResources(), R.drawable.chat_pic_loading);
				SpannableString spannable = new SpannableString(picture);
				ImageSpan span = new ImageSpan(bit, DynamicDrawableSpan.ALIGN_BASELINE);
				spannable.setSpan(span, 0, picture.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				tv.setText(spannable);
				lruCache.put(_HTTP + "_default", bit);
			}
			
			HttpUtils http = new HttpUtils();	
			// Registered before the download so the callback can tell whether this view still
			// wants this picture.
			pics.put(tv.toString(), picture);	
			
			final FileHandler fh = new FileHandler(tv.getContext());
			final String file = fh.getStoreName("cache");
			
			http.download(picture, file, true, true, new RequestCallBack<File>() {
				
				@Override
				public void onSuccess(ResponseInfo<File> responseinfo) {
					
					// Decoded at full size straight from the downloaded file.
					Bitmap bitmap = BitmapFactory.decodeFile(responseinfo.result.getAbsolutePath());
					if(bitmap != null){
						lruCache.put(_HTTP + picture, bitmap);
						
						if(tv != null && pics.get(tv.toString()) != null && pics.get(tv.toString()).equals(picture)){
							SpannableString spannable = new SpannableString(picture);
							ImageSpan span = new ImageSpan(bitmap, DynamicDrawableSpan.ALIGN_BASELINE);
							spannable.setSpan(span, 0, picture.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
							tv.setText(spannable);
						}
					}

					// 保存缓存
					CacheHandler ch = new CacheHandler(tv.getContext());
					Cache cache = ch.queryByPicture(picture);
	
					if (cache == null) {
						cache = new Cache();
						cache.setPicture(picture);
						cache.setLocal(file);
						ch.insert(cache);
					}
					ch.close();
				}

				@Override
				public void onFailure(HttpException error, String msg) {

				}
			});
			
		} else {
			// A cached bitmap is shown at once, and the view is still registered so any download
			// still running for it is checked against this picture.
			pics.put(tv.toString(), picture);
			SpannableString spannable = new SpannableString(picture);
			ImageSpan span = new ImageSpan(bitmap, DynamicDrawableSpan.ALIGN_BASELINE);
			spannable.setSpan(span, 0, picture.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			tv.setText(spannable);
		}
	}

	/**
	 * 快速缩放图片
	 * 
	 * @param temp
	 * @param width
	 * @param height
	 * @param size
	 * @param dx
	 * @param dy
	 * @return
	 */
	public static Bitmap getBitmap(Bitmap temp, int width, int height, float size, float dx, float dy) {

		// Scales temp uniformly by size, shifts it by dx and dy, and draws it onto a width x
		// height canvas; anything outside is cut off and the source is not recycled.
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Matrix matrix = new Matrix();

		matrix.setScale(size, size);
		matrix.postTranslate(dx, dy);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawBitmap(temp, matrix, paint);

		return output;
	}

	/**
	 * 获取对话框样式图片
	 * <p>
	 * LEFT_CHAT:	对话框在左边的图片<br>
	 * RIGHT_CHAT:	对话框在右边的图片
	 * 
	 * @param bitmap
	 * @param type
	 * @return
	 */
	public static Bitmap getChatBitmap(Bitmap bitmap, int type) {

		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();
		Rect rect;
		// The body is inset 15 px on the tail side, so the triangle drawn below has room outside
		// it.
		if (type == LEFT_CHAT)
			rect = new Rect(15, 0, bitmap.getWidth(), bitmap.getHeight());
		else
			rect = new Rect(0, 0, bitmap.getWidth() - 15, bitmap.getHeight());
		final RectF rectF = new RectF(rect);

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);

		Path path = new Path();
		if (type == LEFT_CHAT) {
			// The tail is a triangle whose tip is at the edge, y 40, and whose base is 20 px in,
			// from y 25 to y 55; the base overlaps the body by 5 px.
			path.moveTo(0, 40);
			path.lineTo(20, 25);
			path.lineTo(20, 55);
			path.lineTo(0, 40);
		} else {
			path.moveTo(bitmap.getWidth(), 40);
			path.lineTo(bitmap.getWidth() - 20, 25);
			path.lineTo(bitmap.getWidth() - 20, 55);
			path.lineTo(bitmap.getWidth(), 40);
		}
		canvas.drawPath(path, paint);

		// Rounded body with 15 px corners; together with the tail it forms the opaque mask.
		canvas.drawRoundRect(rectF, 15, 15, paint);

		// With SRC_IN the bitmap shows only where the mask is opaque, first inside the body
		// rectangle.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		// 以Path为路径剪裁画布
		canvas.save();
		// Clipping to the tail and redrawing the whole bitmap fills the triangle, which lies
		// outside the body rectangle drawn above.
		canvas.clipPath(path);
		canvas.drawBitmap(bitmap, 0, 0, paint);
		canvas.restore();

		return output;
	}
}
