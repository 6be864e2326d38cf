/*
 * Read-only description of one sport: id, name, numeric intensity, consumption and description
 * have getters but no setters, and getSportType converts the intensity through
 * SportIntensity.fromValue.
 */
package com.privavo.cloud.models;

import com.privavo.cloud.ui.sport.SportIntensity;

import java.io.Serializable;

public class Sport implements Serializable {

    private long id;
    private String name;
    private int intensity;
    private int consumption;
    private String description;

    public long getId() {
        return id;
    }

    public int getIntensity() {
        return intensity;
    }

    public String getName() {
        return name;
    }

    public int getConsumption() {
        return consumption;
    }

    public String getDescription() {
        return description;
    }

    public SportIntensity getSportType() {
        return SportIntensity.fromValue(intensity);
    }

}
