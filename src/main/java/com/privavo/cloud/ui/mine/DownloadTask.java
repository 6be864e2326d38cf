/*
 * Downloads one URL into dir/fileName on a background thread with HttpURLConnection, streaming the
 * body through FileHandler.copy.
 */
package com.privavo.cloud.ui.mine;

import android.os.AsyncTask;

import com.privavo.cloud.util.FileHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件到指定目录<br/>
 * The result is the number of bytes written. A failed download is cancelled, so onPostExecute
 * does not run for it.
 */
public class DownloadTask extends AsyncTask<Void, Integer, Long> {

	private final String url;
	private final File file;

	public DownloadTask(String url, String dir, String fileName) {
		this.url = url;
		this.file = new File(dir, fileName);
	}

	@Override
	protected Long doInBackground(Void... params) {
		long total = 0;
		HttpURLConnection conn = null;
		try {
			// Creates any missing folders first so the FileOutputStream below can open the file.
			file.getParentFile().mkdirs();
			conn = (HttpURLConnection) new URL(url).openConnection();
			// A non-200 status is raised as IOException so it takes the same cleanup path as a
			// broken connection.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				total += FileHandler.copy(in, out);
			} finally {
				out.close();
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			// Removes any partly written file, so a cancelled task leaves nothing behind at that
			// path.
			file.delete();
			cancel(false);
		} finally {
			if (conn != null)
				conn.disconnect();
		}
		return total;
	}
}
