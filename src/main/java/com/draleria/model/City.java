/*
 * City entry for an indexed list. getTarget hands cityName to the base class as its target text,
 * so a null cityName gives a null target.
 */
package com.draleria.model;

import com.mcxtzhang.indexlib.IndexBar.bean.BaseIndexPinyinBean;

/**
 * 城市。
 */
public class City extends BaseIndexPinyinBean {

    private String cityName;

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    @Override
    public String getTarget() {
        return cityName;
    }
}
