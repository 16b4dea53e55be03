/*
 * Read-only brand record: name, picture address and the lowest price as a double.
 */
package com.draleria.model;

/**
 * 品牌。
 */
public class Brand {

    private String brand_name;
    private String brand_picture;
    private double minPrice;

    public String getBrand_name() {
        return brand_name;
    }

    public String getBrand_picture() {
        return brand_picture;
    }

    public double getMinPrice() {
        return minPrice;
    }
}
