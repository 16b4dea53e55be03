/*
 * Node of a nested region tree. Each Area holds a name, an index string and a list of child Areas,
 * which nest to any depth. All fields have setters, so the tree can also be built by hand.
 */
package com.draleria.model;

import java.io.Serializable;
import java.util.List;

/**
 * 省市区
 */
public class Area implements Serializable {
    private String name;
    private String index;
    private List<Area> child;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public List<Area> getChild() {
        return child;
    }

    public void setChild(List<Area> child) {
        this.child = child;
    }
}
