/*
 * Downloads one URL into a local file, resuming from what is already on disk. Although named a
 * thread, it has a run method but does not extend Thread, so the caller decides where run
 * executes. The constructor asks the server for the total length and picks a resume offset one
 * buffer before the current file end. run requests that range, writes from the offset with
 * RandomAccessFile and marks the download finished when the file's length equals the total. flag
 * reports failures and stop() ends the copy loop between reads.
 */
package com.privavo.cloud.util;

import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * 文件下载类
 * 
 */
public class FileDownloadThread{

	private static final int BUFFER_SIZE = 1024;// 每次读取的数据长度，1024字节
	private String path;// 下载文件路径
	private File file;// 文件对象
	private long endPosition;// 文件结束读取位置
	private long curPosition;// 文件当前读取位置
	private boolean finished = false;// 是否完成下载的标识
	private boolean stop = false;// 是否停止下载的标识
	/**
	 * 0 means no error, 3 means an unknown length or a failed read, 2 means out of memory, and 1
	 * means an I/O failure while external storage is not mounted.
	 */
	int flag;// 错误警告类型

	/**
	 * 带参数的构造方法
	 * 
	 * @param path
	 *            文件下载路径
	 * @param file
	 *            文件对象
	 */
	public FileDownloadThread(String path, File file) {
		this.path = path;
		this.file = file;
		// The last buffer on disk is rewritten in case it is partial: a 5000-byte file resumes at
		// 3976, while a new empty file gives -1024, which is clamped to 0 below.
		curPosition = file.length() - BUFFER_SIZE;

		// 设置 请求文件的连接的参数
		try {
			URL url = new URL(path);
			URLConnection con = url.openConnection();
			// 获得请求文件的总长度
			endPosition = con.getContentLength();
			if (con instanceof HttpURLConnection) {
				((HttpURLConnection) con).disconnect();
			}

			// 如果请求文件长度异常时，提供警告
			if (-1 == endPosition) {
				flag = 3;
				// Returning here skips the clamp below, so curPosition may stay negative.
				return;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// 回退一个缓冲区续传；已下载完整时直接定位到末尾
		if (curPosition + BUFFER_SIZE == endPosition) {
			curPosition = endPosition;
		} else if (curPosition < 0) {
			curPosition = 0;
		}
	}

	/**
	 * 开始下载的方法
	 */
	public void run() {
		BufferedInputStream bis = null;
		RandomAccessFile fos = null;
		byte[] buf = new byte[BUFFER_SIZE];
		URLConnection con = null;

		try {
			// Ends without opening a connection only when the offset, the total and the on-disk
			// size all agree.
			if (endPosition > 0 && curPosition == endPosition && file.length() == endPosition) {
				finished = true;
				return;
			}
			// 设置 请求文件的连接的参数
			URL url = new URL(path);
			con = url.openConnection();
			con.setAllowUserInteraction(true);

			// 设置下载的起点，终点
			con.setRequestProperty("Range", "bytes=" + curPosition+ "-" + endPosition);
			// 使用java中的RandomAccessFile 对文件进行随机读写操作
			fos = new RandomAccessFile(file, "rw");
			// 设置开始写文件的位置
			fos.seek(curPosition);
			// 从服务器读取数据并写入本地文件
			bis = new BufferedInputStream(con.getInputStream());
			// A 200 reply instead of 206 means the server sent the whole body, so writing restarts
			// at offset 0.
			if (con instanceof HttpURLConnection
					&& ((HttpURLConnection) con).getResponseCode() == HttpURLConnection.HTTP_OK) {
				curPosition = 0;
				fos.seek(0);
			}
			// 进行循环读取指定文件内容
			while (!stop && (curPosition < endPosition) && file.exists()) {
				int len;
				try {
					// 将读到的数据写入到缓冲区
					len = bis.read(buf, 0, BUFFER_SIZE);
				} catch (IOException e) {
					len = -1;
					flag = 3;
				}
				if (len == -1) {
					break;
				}
				// 写文件
				fos.write(buf, 0, len);
				// 移动文件指针位置
				curPosition = curPosition + len;
			}

			// 如果文件大小符合要求，则更新文件读取状态
			if (file.length() == endPosition) {
				finished = true;
			}
		} catch (OutOfMemoryError e) {// 内存不足异常处理
			flag = 2;
			e.printStackTrace();
		} catch (IOException e) {
			// Keeps an earlier read-failure code 3 rather than overwriting it.
			if ((flag != 3) && !(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))) {
				flag = 1;
			}
			e.printStackTrace();
		} finally {
			try {
				// 关闭文件流
				if (bis != null) {
					bis.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 判断下载是否完成的方法
	 * 
	 * @return true：下载完成； false：下载没有完成。
	 */
	public boolean isFinished() {
		return finished;
	}

	/**
	 * 获得已经下载的文件大小
	 * 
	 * @return 已经下载的文件大小
	 */
	public long getDownloadSize() {
		// Reads the disk size, so progress includes bytes from earlier runs.
		return file.length();
	}

	/**
	 * 获得文件大小
	 * 
	 * @return 文件的大小
	 */
	public long getFileSize() {
		return endPosition;
	}

	/**
	 * 设置停止下载的方法
	 */
	public void stop() {
		stop = true;
	}

	/**
	 * 判断下载是否停止的方法
	 * 
	 * @return true：停止； false：运行。
	 */
	public boolean isStop() {
		return stop;
	}

	/**
	 * 获得错误警告标识
	 */
	public int getFlag() {
		return flag;
	}

}
