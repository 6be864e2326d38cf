// Stand-in for the AMap location SDK's error report (the object AMapLocation.getAMapException()
// returns): error code 0 means a good fix.
package com.amap.api.location;

public class AMapLocException extends Exception {

    public static final int ERROR_CODE_NONE = 0;
    public static final int ERROR_CODE_NO_PROVIDER = 1;
    public static final int ERROR_CODE_NO_PERMISSION = 2;

    private final int errorCode;

    public AMapLocException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
