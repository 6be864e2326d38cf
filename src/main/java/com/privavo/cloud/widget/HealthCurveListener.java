/*
 * Declares a public interface with no methods for implementers to provide.
 */
package com.privavo.cloud.widget;

public interface HealthCurveListener {
	
}
