package com.privavo.cloud.models;

/**
 * The hospital of a booking (Takeno.hospital_info).
 */
public class Hospital {
    private int id;
    private String name;
    private String address;
}
