/*
 * Fills a byte array with sampled points of a sine wave whose period in samples is looked up from
 * a fixed table of supported frequency values, returning the same array it was given.
 */
package com.dorlavex.guitar.Utils;

public class SinWave {
	public static final int HEIGHT = 127;
	
	public static byte[] sin(byte[] wave, int fre, int pointNum){
		// Any fre not in the table keeps waveLen at 0, so i % 0 yields NaN and every written point
		// casts to 0.
		double waveLen = 0;
		if(fre == 16600){
			waveLen = 5.3133;
		}
		if(fre == 13100){
			waveLen = 6.7328;
		}
		if(fre == 10900){
			waveLen = 8.0917;
		}
		if(fre == 9250){
			waveLen = 9.5351;
		}
		if(fre == 8050){
			waveLen = 10.9565;
		}
		if(fre == 7150){
			waveLen = 12.3357;
		}
		if(fre == 6400){
			waveLen = 13.7813;
		}
		if(fre == 5810){
			waveLen = 15.1807;
		}
		if(fre == 5310){
			waveLen = 16.6102;
		}
		if(fre == 4900){
			waveLen = 18;
		}
		if(fre == 4550){
			waveLen = 19.3846;
		}
		if(fre == 4240){
			waveLen = 20.8019;
		}
		if(fre == 3970){
			waveLen = 22.2166;
		}
		if(fre == 3730){
			waveLen = 23.6461;
		}
		if(fre == 3520){
			waveLen = 25.0568;
		}
		if(fre == 3330){
			waveLen = 26.4865;
		}
		if(fre == 3165){
			waveLen = 27.8673;
		}
		if(fre == 3015){
			waveLen = 29.2537;
		}
		if(fre == 2875){
			waveLen = 30.6783;
		}
		
		// The caller must supply a wave array of at least pointNum bytes.
		for(int i=0; i<pointNum; i++){
			double temp = i % waveLen;
			// The result spans 0 to 254 before the cast, so values above 127 wrap to negative
			// bytes; for example i = 0 gives sin(0) = 0 and stores 127.
			wave[i] = (byte) (HEIGHT * (1 - Math.sin(2*Math.PI*(temp*1.0/waveLen))));
		}
		return wave;
	}
}
