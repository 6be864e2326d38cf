/*
 * Three string key constants, ServiceClause, ui_config and LOGIN_USER, kept together so they can
 * be looked up by name.
 */
package com.privavo.cloud;

public class SptConfig {
	
	public static final String SERVICE_CLAUSE = "ServiceClause";
	
	public static final String UI_CONFIG = "ui_config"; //五大块刷新
	
	public static final String LOGIN_USER = "LOGIN_USER";
}
