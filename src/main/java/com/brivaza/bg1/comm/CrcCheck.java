/*
 * Computes a 16-bit checksum over the int array held by the instance, starting from 0xffff and
 * shifting right eight times per element, XORing 0x1021 whenever the low bit is set.
 */
package com.brivaza.bg1.comm;

public class CrcCheck {
	
	
	private int[] crcstr;
	int i,j,CRCX;
	int []CRCY=new int[2];

	public CrcCheck(int[] crc){
		this.crcstr=crc;
	}
	public int[] getCrcstr() {
		return crcstr;
	}

	public void setCrcstr(int[] crcstr) {
		this.crcstr = crcstr;
	}


	public int getCRCValue(){

		CRCX = 0xffff;
		CRCY[0] = (CRCX & 0xff);
		CRCY[1] = (CRCX & 0xff);
		for (i = 0; i < crcstr.length; i++) {
			// X0~X7->A0~A7
			CRCY[0] = CRCY[0] ^ crcstr[i];
			int tempy1 = CRCY[0];
			int tempy2 = CRCY[1] << 8;
			CRCX = tempy1 + tempy2;
			// 8次移位并做异或运算
			for (j = 0; j < 8; j++) {
				if ((CRCX & 0x01) == 0x01) {
					CRCX = (CRCX >> 1) ^ 0x1021;
				} else {
					CRCX >>= 1;
				}
			}
			CRCY[0] = (CRCX & 0xff);
			CRCY[1] = (CRCX & 0xff00) >> 8;
		}

		// An empty array skips the loop and returns 0xffff unchanged.
		return CRCX;
	}
}
