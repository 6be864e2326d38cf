/*
 * Computes a 16-bit CRC over an int array holding byte values 0..255: start at 0xFFFF, XOR each
 * byte into the low byte, then shift right eight times, XORing 0x1021 whenever the low bit was
 * set. An empty array returns 0xFFFF.
 */
package brivaza.androidBg.Bluetooth;

public class CrcCheck {
	private int[] crcstr;
	int crcValue;
	int bitIndex;
	int byteIndex;
	int[] crcBytes = new int[2];
		
	public CrcCheck(int[] crcstr) {
		this.crcstr = crcstr;
	}

	public int[] getCrcstr() {
		return crcstr;
	}

	public void setCrcstr(int[] crcstr) {
		this.crcstr = crcstr;
	}
	
	public int getCRCValue() {
		crcValue = 0x0000FFFF; //计算的初始CRC值
		int polynomial= 0x00001021; //CRC多项式
		int tempy1,tempy2;
		
		crcBytes[0]=crcValue & 0xFF; //计算的初始CRC低位
		crcBytes[1]=crcValue & 0xFF; //计算的初始CRC高位

		for (byteIndex = 0; byteIndex < crcstr.length; byteIndex++) {

			// Only the low byte takes the data; the high byte is rejoined as bits 8..15 before the
			// bit loop.
			crcBytes[0] = crcBytes[0] ^ (crcstr[byteIndex]); // The bit-by-bit algorithm
			tempy1=crcBytes[0];
			tempy2=crcBytes[1]<<8;
			crcValue=tempy1+tempy2;

			for (bitIndex = 0; bitIndex < 8; bitIndex++) {
				if ((crcValue & 1) == 1)
					{
						crcValue = (crcValue>>1) ^ polynomial;
					}
				else
					{
						crcValue = crcValue>>1;
					}
			}
			crcBytes[0] = crcValue&0xFF; // Update CRC, LSB
			crcBytes[1]=(crcValue&0xFF00)>>8; // Update CRC, MSB
		}
		return crcValue;
	}
}
