/*
 * Holds one process-wide, mutable device name, which stays null until some code assigns it.
 */
package com.privavo.cloud.models;

/**
 * 血压模块
 */
public class BPtest_PublicVariable {

    public static String DeviceName = null;
}
