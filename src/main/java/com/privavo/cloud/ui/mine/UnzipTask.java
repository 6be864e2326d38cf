/*
 * Unpacks every entry of a zip archive under destDir on a background thread, creating folders as
 * needed and counting the bytes copied. Any IOException stops the run and cancels the task, and
 * files already written stay in place.
 */
package com.privavo.cloud.ui.mine;

import android.os.AsyncTask;

import com.privavo.cloud.util.FileHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 解压文件到指定目录<br/>
 * replaceAll: existing files are overwritten; otherwise they are kept. The result is the number
 * of bytes written; onUnzipFinished runs only when the whole archive was unpacked.
 */
public class UnzipTask extends AsyncTask<Void, Integer, Long> {

	private final File zipFile;
	private final File destDir;
	private final boolean replaceAll;

	public UnzipTask(String zipPath, String destDir, boolean replaceAll) {
		this.zipFile = new File(zipPath);
		this.destDir = new File(destDir);
		this.replaceAll = replaceAll;
	}

	@Override
	protected Long doInBackground(Void... params) {
		long total = 0;
		try {
			ZipFile zip = new ZipFile(zipFile);
			try {
				Enumeration<? extends ZipEntry> entries = zip.entries();
				while (entries.hasMoreElements()) {
					ZipEntry entry = entries.nextElement();
					File target = new File(destDir, entry.getName());
					String destPath = destDir.getCanonicalPath() + File.separator;
					// The separator is appended to both sides so that a sibling such as /data/outx
					// does not pass as inside /data/out. An entry named ../x resolves outside the
					// folder and ends the whole run.
					if (!(target.getCanonicalPath() + File.separator).startsWith(destPath))
						throw new IOException("Entry outside target folder: " + entry.getName());
					if (entry.isDirectory()) {
						target.mkdirs();
						continue;
					}
					if (target.exists() && !replaceAll)
						continue;
					// Needed for archives that list a file without a separate entry for its
					// folder.
					target.getParentFile().mkdirs();
					InputStream in = zip.getInputStream(entry);
					OutputStream out = new FileOutputStream(target);
					try {
						total += FileHandler.copy(in, out);
					} finally {
						out.close();
						in.close();
					}
				}
			} finally {
				zip.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			// Cancelling makes AsyncTask skip onPostExecute, which is how onUnzipFinished is kept
			// to full runs.
			cancel(false);
		}
		return total;
	}

	@Override
	protected void onPostExecute(Long result) {
		onUnzipFinished(result);
	}

	/**
	 * 解压完成
	 */
	protected void onUnzipFinished(Long result) {
	}
}
