/*
 * Lists two doctor categories, TANG_GUO and EXTERNAL, with no further data.
 */
package com.privavo.cloud.models;

/**
 * 医生类别。
 */
public enum DoctorType {
    TANG_GUO, EXTERNAL
}
