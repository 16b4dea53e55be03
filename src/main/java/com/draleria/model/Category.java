/*
 * Read-only category node: name, image, and child categories of the same type, so the levels nest
 * recursively.
 */
package com.draleria.model;

import java.util.List;

/**
 * 商品分类，child 为其子分类。
 */
public class Category {

    private String cat_name;
    private String cat_img;
    private List<Category> child;

    public String getCat_name() {
        return cat_name;
    }

    public String getCat_img() {
        return cat_img;
    }

    public List<Category> getChild() {
        return child;
    }
}
