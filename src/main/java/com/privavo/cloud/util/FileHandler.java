package com.privavo.cloud.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Files the app keeps in its own storage folder (the external one when mounted, else the
 * internal one), addressed by their full paths.
 */
public class FileHandler {
	private final File root;

	public FileHandler(Context context) {
		File dir = SelectPicActivity.isSdcardMounted() ? context.getExternalFilesDir(null) : null;
		root = dir != null ? dir : context.getFilesDir();
	}

	/**
	 * A new, unused file path in the folder dir of the storage; the folder is made if needed.
	 */
	public String getStoreName(String dir) {
		File folder = new File(root, dir);
		folder.mkdirs();
		return new File(folder, System.currentTimeMillis() + "_" + UUID.randomUUID()).getAbsolutePath();
	}

	/**
	 * The file's content, or null when it is missing.
	 */
	public InputStream getFileStream(String path) {
		if (path == null) {
			return null;
		}
		try {
			return new FileInputStream(path);
		} catch (FileNotFoundException e) {
			return null;
		}
	}

	public boolean deleteFile(String path) {
		return path != null && new File(path).delete();
	}

	/**
	 * Copies src into the storage folder under name and returns the copy's path, or null when
	 * the copy fails.
	 */
	public String copy(File src, String name) {
		File target = new File(root, name);
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(target);
			copy(in, out);
			return target.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** Copies in to out and returns the number of bytes copied; closing them is the caller's. */
	public static long copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		long total = 0;
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
			total += n;
		}
		return total;
	}
}
