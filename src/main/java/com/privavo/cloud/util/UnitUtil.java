package com.privavo.cloud.util;

import java.math.BigDecimal;

/**
 * Kilometres as the sport screens show them: rounded half up to two decimals.
 */
public class UnitUtil {
	public static float formatKilometers(float km) {
		return new BigDecimal(Float.toString(km)).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
	}

	public static String format(float km) {
		return new BigDecimal(Float.toString(km)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}
}
