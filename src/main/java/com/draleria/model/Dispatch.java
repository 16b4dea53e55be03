/*
 * One node of the delivery time tree. The same class is used for every level, and list holds the
 * next level down. The constructor sets only name, so nodes built locally have null time, show and
 * list.
 */
package com.draleria.model;

import java.io.Serializable;
import java.util.List;

/**
 * 配送时间：分组、日期、时段三级，show 是显示的文字。
 */
public class Dispatch implements Serializable {

    private String name;
    private String time;
    private String show;
    private List<Dispatch> list;

    public Dispatch(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getTime() {
        return time;
    }

    public String getShow() {
        return show;
    }

    public List<Dispatch> getList() {
        return list;
    }
}
