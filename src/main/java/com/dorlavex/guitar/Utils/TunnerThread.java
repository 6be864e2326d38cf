/*
 * Records mono 16-bit microphone audio on its own thread and switches between two read sizes.
 * Short 128-byte reads are checked for loudness, and a loud read makes the next read 1024 bytes. A
 * native routine then estimates a frequency from that block. Above 500 the frequency and samples
 * go to ReceiveData, and any decoded bytes are sent to msgSubject observers. bufferSize is the
 * only state that carries the mode from one loop pass to the next.
 */
package com.dorlavex.guitar.Utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.brivaza.bg1.comm.BPObserver.MsgSubject;
import com.brivaza.bg1.comm.ReceiveData;

public class TunnerThread extends Thread {
	private AudioRecord audioRecord;
	private double currentFrequency;

	private int SAMPLE_RATE = 44100;
	private int READ_BUFFERSIZE = 8192;
	private volatile boolean isRecording = true;
	/**
	 * Holds 128 in listening mode and 1024 in analysis mode.
	 */
	private int bufferSize = 128;
	
	private byte[] bufferGet2 = new byte[1024]; //返回的音频字节数组
	public static byte[] bufferGet0 = new byte[128]; //返回的音频字节数组
	public MsgSubject msgSubject; 

	static{
		System.loadLibrary("FFT");
	}
	
	public native double processSampleData(byte[] array,
			int sampleRateInHz);

	public TunnerThread() {
		initAudioRecord();
		msgSubject = new MsgSubject(); 
	}

	private void initAudioRecord() {
		//设置录音参数
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,SAMPLE_RATE,AudioFormat.CHANNEL_CONFIGURATION_MONO,AudioFormat.ENCODING_PCM_16BIT,READ_BUFFERSIZE);
	}

	@Override
	public void run() {
		audioRecord.startRecording();
		while (isRecording) {
			// The buffer length always equals bufferSize, so the length checks below pick the
			// mode.
			byte[] bufferRead = new byte[bufferSize];
			int readSize = audioRecord.read(bufferRead, 0, bufferSize);
			if (readSize > 0) {
				if(bufferRead.length == 128){	
					processOneFre(bufferRead);
				}else if(bufferRead.length == 1024){
					processSomeFre(bufferRead);
				}
			}
		}
		releaseRecorder();
	}

	private synchronized void releaseRecorder() {
		if (audioRecord != null && audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
			audioRecord.stop();
			audioRecord.release();
		}
	}
		// switches to the larger buffer once the average amplitude exceeds the threshold
		private void processOneFre(byte[] buffer){
			bufferGet0 = buffer;
			int[] buf = new int[bufferGet0.length/2];
			int temp = 0;
			for(int i=0; i<bufferGet0.length/2; i++){
				// Each pair of bytes is read as one little-endian sample. temp/64 is then the mean
				// absolute amplitude of the 64 samples.
				buf[i] = Math.abs(getShort(new byte[]{bufferGet0[i*2],bufferGet0[i*2+1]}, false));
				temp += buf[i];
			}
			if((temp/64) > 1000){
				bufferSize = 1024;
			}
		}
		
		private synchronized void processSomeFre(byte[] buffer){
			// All 1024 bytes are copied into bufferGet2.
			for(int i=0; i<bufferGet2.length; i++){
				bufferGet2[i] = buffer[i];
			}

			double fre = processSampleData(bufferGet2, SAMPLE_RATE);
			// The native result is halved before it is compared with 500 and passed on.
			fre /= 2;
			if(fre > 500){
				byte[] bytes = ReceiveData.manageReceiveData(fre, bufferGet2);
				if(bytes != null){
					msgSubject.notifyObserverMsg(bytes);
					// Both a delivered message and a low frequency return the thread to 128-byte
					// listening.
					bufferSize = 128;
				}
			}else{
				bufferSize = 128;
			}
		}

	public double getCurrentFrequency() {
		return currentFrequency;
	}

	public void close() {
		// The loop stops and releases the recorder on its own thread.
		isRecording = false;
		// If the thread never started, run will never release the recorder, so it is released
		// here.
		if (getState() == Thread.State.NEW) {
			releaseRecorder();
		}
	}
	
	public short getShort(byte[] buf, boolean bBigEnding) {
        if (buf == null) {
            throw new IllegalArgumentException(
                    "byte array is null!");
        }
        if (buf.length > 2) {
            throw new IllegalArgumentException(
                    "byte array size > 2 !");
        }
        short r = 0;
        if (bBigEnding) {
            for (int i = 0; i < buf.length; i++) {
                r <<= 8;
                r |= (buf[i] & 0x00ff);
            }
        } else {
            // In little-endian order the last byte is shifted in first, so {0x34, 0x12} gives
            // 0x1234.
            for (int i = buf.length - 1; i >= 0; i--) {
                r <<= 8;
                r |= (buf[i] & 0x00ff);
            }
        }
        return r;
    }
	

	/**
	 * Only the first len bytes are converted, each as two uppercase hex digits, so {0x0A, 0xFF}
	 * gives "0AFF".
	 */
	public String Bytes2HexString(byte[] b, int len) { 
		String ret = ""; 
		for (int i = 0; i < len; i++) { 
			String hex = Integer.toHexString(b[i] & 0xFF); 
			if (hex.length() == 1) { 
				hex = '0' + hex; 
			} 
			ret += hex.toUpperCase(); 
		} 
		return ret; 
	}
}
