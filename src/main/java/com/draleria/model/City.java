package com.draleria.model;

/**
 * 城市。
 */
public class City {

    private String cityName;

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }
}
