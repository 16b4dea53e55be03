/*
 * Serializable address record read from the API, with an id, a contact name and mobile, several
 * forms of the address text, a default flag and coordinates. Only getters exist, so instances come
 * from deserialization.
 */
package com.draleria.model;

import java.io.Serializable;

/**
 * 收货地址 / 常用地址。
 */
public class Address implements Serializable {

    private String address_id;
    private String name;
    private String consignee;
    private String mobile;
    private String formatAddressDetail;
    private String displayDetail;
    private String details;
    /**
     * Raw server flag. isDefault treats only 1 as default, so 0, 2 or any other value reads as not
     * default.
     */
    private int is_default;
    /**
     * Exposed as getDoubleLat and getDoubleLng, and 0.0 when never filled.
     */
    private double lat;
    private double lng;

    public String getAddress_id() {
        return address_id;
    }

    public String getName() {
        return name;
    }

    public String getConsignee() {
        return consignee;
    }

    public String getMobile() {
        return mobile;
    }

    public String getFormatAddressDetail() {
        return formatAddressDetail;
    }

    public String getDisplayDetail() {
        return displayDetail;
    }

    public String getDetails() {
        return details;
    }

    /**
     * is_default 1 is the default address.
     */
    public boolean isDefault() {
        return is_default == 1;
    }

    public double getDoubleLat() {
        return lat;
    }

    public double getDoubleLng() {
        return lng;
    }
}
