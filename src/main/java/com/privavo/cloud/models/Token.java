/*
 * Holds one access token string, exposed only through a getter.
 */
package com.privavo.cloud.models;

public class Token {
    private String access_token;

    public String getAccess_token() { return access_token; }
}
