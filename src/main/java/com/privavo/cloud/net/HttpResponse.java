/*
 * Wraps a server reply as a code, a message and a typed data payload. noErrorMessage is true only
 * when code equals 200.
 */
package com.privavo.cloud.net;

public class HttpResponse<T> {

    public static final int REQUEST_SUCCESS_CODE = 200;
    
    private String msg;

    private T data;
    
    private int code;

    public String getError() {
            return msg;
    }

    public T getResponseData() {
            return data;
    }

    public boolean noErrorMessage() {
            return code == REQUEST_SUCCESS_CODE;
    }
    
    public int getCode(){
    	return code;
    }

}
