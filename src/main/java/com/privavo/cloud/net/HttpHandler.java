/*
 * Gathers network helpers: a POST whose reply body is decoded into a Bitmap, checks of
 * connectivity, Wi-Fi and mobile data state, a reachability probe, and a factory for Apache HTTP
 * clients with 10-second timeouts. The static Header map is shared by every instance.
 * putIntoHeader fills it, and postForBitmap copies all its entries onto each request, so headers
 * must be set before the call. Each postForBitmap builds its own client and shuts its connection
 * manager down when done.
 */
package com.privavo.cloud.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpHandler {

	private final static String TAG = "test";

	/**
	 * Both timeouts are in milliseconds: 10 * 1000 is ten seconds, applied by newHttpClient to
	 * connecting and to socket reads.
	 */
	private static int connectTimeout = 10 * 1000;
	private static int readTimeout = 10 * 1000;

	/**
	 * Shared by all callers, and entries stay until a later put with the same key overwrites them.
	 */
	public static  Map<String, String> Header = new HashMap<String, String>();

	public HttpHandler() {
		super();
	}

	/**
	 * Returns null on a non-200 status, on any exception, or when BitmapFactory cannot decode the
	 * body; errors are printed, not thrown.
	 */
	public Bitmap postForBitmap(final String url) {
		final HttpPost httpPost = new HttpPost(url);
		Log.e(TAG, url);
		final Iterator<Map.Entry<String, String>> iterator = Header.entrySet().iterator();

		while (iterator.hasNext()) {
			final Map.Entry<String, String> entry = iterator
					.next();
			final String key = entry.getKey();
			final String value = Header.get(key);
			httpPost.addHeader(key, value);
		}
		InputStream inputStream = null;
		Bitmap bitmap = null;
		HttpClient httpClient = null;
		try {
			httpClient = newHttpClient();
			final org.apache.http.HttpResponse httpResponse = httpClient.execute(httpPost);
			int status = httpResponse.getStatusLine().getStatusCode();

			if (status == 200) {

				final HttpEntity entity = httpResponse.getEntity();
				inputStream = entity.getContent();
				bitmap = BitmapFactory.decodeStream(inputStream);
				// The stream is closed here and again in finally, where any exception from the
				// second close is ignored.
				inputStream.close();
			} else {
				Log.e(TAG, url);
				Log.e(TAG, "--------------" + status + "\u9519\u8bef--------------");
				bitmap = null;
			}
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (final Exception e) {
				}
			}
			if (httpClient != null) {
				// Shutting down the connection manager releases the connection, and since every
				// call creates a new client, none is reused.
				httpClient.getConnectionManager().shutdown();
			}
		}

		return bitmap;
	}

	public static boolean isNetworkConnected(final Context context) {
		final ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		// With no active network, the check returns false instead of dereferencing null.
		return networkInfo != null ? networkInfo.isAvailable() : false;
	}

	public static boolean isOpenWifi(final Context context) {
		return ((WifiManager) (context.getSystemService(Context.WIFI_SERVICE)))
				.isWifiEnabled();
	}

	/**
	 * Returns true only when getDataState equals DATA_CONNECTED or DATA_ACTIVITY_IN; every other
	 * state gives false.
	 */
	public static boolean is3gDataActive(final Context context) {
		boolean active = false;
		final TelephonyManager manager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		final int status = manager.getDataState();
		switch (status) {
		case TelephonyManager.DATA_ACTIVITY_IN: {
			active = true;
			break;
		}
		case TelephonyManager.DATA_CONNECTED: {
			active = true;
			break;
		}
		}
		return active;
	}

	/**
	 * Connects with a 3-second connect timeout, and any exception, including a malformed address,
	 * leaves the result false.
	 */
	public static boolean ping(final String addr) {
		boolean netOk = false;
		HttpURLConnection con = null;
		try {
			final URL url = new URL(addr);
			con = (HttpURLConnection) url
					.openConnection();
			con.setConnectTimeout(3 * 1000);
			con.connect();
			final int stateCode = con.getResponseCode();
			Log.e(TAG, "PING\u5185\u7f51\u5730\u5740\u8fd4\u56de\u7ed3\u679c\uff1a" + stateCode);
			// Any HTTP status counts as reachable, so a 404 or 500 returns true; only a code of 0
			// fails.
			netOk = stateCode != 0;

		} catch (final Exception e) {

		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
		return netOk;
	}

	public static void putIntoHeader(final String key, final String value) {
		Header.put(key, value);
	}

	/**
	 * Each call returns a new client that the caller owns; postForBitmap shuts its connection
	 * manager down after use.
	 */
	public static HttpClient newHttpClient() {
		final HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, connectTimeout);
		HttpConnectionParams.setSoTimeout(params, readTimeout);
		return new DefaultHttpClient(params);
	}

}
