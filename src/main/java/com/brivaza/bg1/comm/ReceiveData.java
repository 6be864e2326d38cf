/*
 * Decodes a tone-encoded message from successive frequency readings held in static fields between
 * calls. getFreByReceive snaps each reading to one of nineteen tone values. manageReceiveData
 * opens a frame on 906, records each change of tone while collecting the matching buffers, and on
 * 601 hands the tones to TransToneData to build the order bytes. The other methods join byte
 * arrays, read them as shorts and format bytes as hex.
 */
package com.brivaza.bg1.comm;

import com.dorlavex.guitar.Utils.MyLog;
import com.dorlavex.guitar.Utils.TunnerThread;

import java.util.ArrayList;
import java.util.List;

public class ReceiveData {

	public static int[] receiveData = new int[100];
	public static int count = 0;
	public static byte[] receiveOrder;
	static List<byte[]> byteList = new ArrayList<byte[]>();
	static int tempTone = 0;

	/**
	 * 识别接收到的信息
	 * @param buffer
	 * @param buf
	 * @return
	 */
	public static byte[] manageReceiveData(double buffer, byte[] buf) {

		byte[] bs = null;
		int myFre = getFreByReceive(buffer);
		// A 906 tone restarts the frame, and index 0 then holds 906, which later calls check to
		// see that a frame is open.
		if (myFre == 906) {
			receiveOrder = null;
			receiveData = null;
			receiveData = new int[100];
			count = 0;

			receiveData[count] = myFre;

			tempTone = myFre;
			byteList.clear();
			byteList.add(TunnerThread.bufferGet0);
			byteList.add(buf);
		} else {
			// Outside an open frame, other tones are dropped; after a 601 ends a frame, index 0 is
			// set to 0 so nothing is kept until the next 906.
			if (receiveData[0] == 906) {
				if (myFre == 601 && count < receiveData.length) {
					receiveData[count] = myFre;
					byteList.add(buf);
					List<Integer> dataList = TransToneData
							.transToneToData(receiveData);
					receiveOrder = TransToneData.getOrderByData(dataList);

					receiveData[0] = 0;
					return receiveOrder;
				} else {
					// Repeated readings of the same tone are not stored, yet count still advances
					// below, so the skipped indexes stay 0.
					if (tempTone != myFre) {
						// Past index 90 the frame is dropped: the fresh array has 0 at index 0, so
						// later tones are ignored until a 906 arrives.
						if (count > 90) {
							receiveData = null;
							receiveData = new int[100];
							byteList.clear();
						} else {
							receiveData[count] = myFre;
							tempTone = myFre;
							byteList.add(buf);
						}
					}
				}
			}
		}
		count++;
		return bs;
	}

		
	
	/**
	 * Sorts the reading into half-open bands, e.g. 800 falls in [753, 1054) and yields 906;
	 * readings below 500, or at 10000 and above, yield 0.
	 */
	public static int getFreByReceive(double buffer){
		int myFre=0;
		
		
		
		if (10000 > buffer && buffer >= 8371) {
			myFre = 8929;
		}
		if (8371 > buffer && buffer >= 7378) {
			myFre = 7813;
		}
		if (7378 > buffer && buffer >= 6597) {
			myFre = 6944;
		}
		if (6597 > buffer && buffer >= 5966) {
			myFre = 6250;
		}
		if (5966 > buffer && buffer >= 5445) {
			myFre = 5682;
		}
		if (5445 > buffer && buffer >= 5008) {
			myFre = 5208;
		}
		if (5008 > buffer && buffer >= 4636) {
			myFre = 4808;
		}
		if (4636 > buffer && buffer >= 4315) {
			myFre = 4464;
		}
		if (4315 > buffer && buffer >= 3921) {
			myFre = 4167;
		}
		if (3921 > buffer && buffer >= 3482) {
			myFre = 3676;
		}
		if (3482 > buffer && buffer >= 3065) {
			myFre = 3289;
		}
		if (3065 > buffer && buffer >= 2670) {
			myFre = 2841;
		}
		if (2670 > buffer && buffer >= 2327) {
			myFre = 2500;
		}
		if (2327 > buffer && buffer >= 1996) {
			myFre = 2155;
		}
		if (1996 > buffer && buffer >= 1681) {
			myFre = 1838;
		}
		if (1681 > buffer && buffer >= 1363) {
			myFre = 1524;
		}
		if (1363 > buffer && buffer >= 1054) {
			myFre = 1202;
		}
		if (1054 > buffer && buffer >= 753) {
			myFre = 906;
		}
		if (753 > buffer && buffer >= 500) {
			myFre = 601;
		}
		
		
		return myFre;
	}

	private static void saveData(String order,List<byte[]> srcArrays){
		String str="";
		byte[] data = sysCopy(srcArrays);
		// Reads the joined bytes as little-endian shorts, so the total length must be even.
		for(int i=0;i<data.length;i+=2){
			short temp = getShort(new byte[] {data[i],data[i+1]},false);
			str+=temp+",";
		}
		MyLog.e("接收:"+order, str);
		
	}
	
	/**
	 * 合并数组
	 * @param srcArrays
	 * @return
	 */
	public static byte[] sysCopy(List<byte[]> srcArrays) {
        int len = 0;
        for (byte[] srcArray : srcArrays) {
            len += srcArray.length;
        }  
        byte[] destArray = new byte[len];  
        int destLen = 0;  
        for (byte[] srcArray : srcArrays) {  
            System.arraycopy(srcArray, 0, destArray, destLen, srcArray.length);  
            destLen += srcArray.length;  
        }  
        return destArray;  
    }  
	
	
	/** 
	 * @category 将8位无符号的字节数组变成short类型(2字节)
	 * @param buf 大小不能超过2个字节
	 * @param bBigEnding
	 *            是否采用大字节序(高位在前)
	 * 
	 */
	public static short getShort(byte[] buf,boolean bBigEnding){
		if (buf == null) {
			throw new IllegalArgumentException("byte array is null!");
		}
		if (buf.length > 2) {
			throw new IllegalArgumentException("byte array size > 2 !");
		}
			short r = 0;
		if (bBigEnding) {
			for (int i = 0; i < buf.length; i++) {
				r <<= 8;
				r |= (buf[i] & 0x00ff);
			}
		} else {
			// Little-endian walks from the last byte, e.g. {0x34, 0x12} gives 0x1234; an empty
			// array gives 0.
			for (int i = buf.length - 1; i >= 0; i--) {
				r <<= 8;
				r |= (buf[i] & 0x00ff);
			}
		}
		return r;
	}
	public static String Bytes2HexString(byte[] b,int len) {
		String ret = "";

		for (int i = 0; i < len; i++) {
			String hex = Integer.toHexString(b[i] & 0xFF);
			// Pads single-digit values, so 0x0A becomes "0A".
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			ret += hex.toUpperCase();
		}
		return ret;
	}
}
