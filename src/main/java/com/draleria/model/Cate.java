/*
 * Holds the home page tab list. Each CategoryBean gives one tab's id, title and page url.
 */
package com.draleria.model;

import java.util.List;

/**
 * 首页分类标签：每个分类一页，页面地址是 url。
 */
public class Cate {

    private List<CategoryBean> category;

    public List<CategoryBean> getCategory() {
        return category;
    }

    /**
     * Static nested class, so it can be built without a Cate instance, as JSON mapping requires.
     */
    public static class CategoryBean {

        /**
         * 0 marks the first tab.
         */
        private int cat_id;
        private String catName;
        private String url;

        public int getCat_id() {
            return cat_id;
        }

        public String getCatName() {
            return catName;
        }

        public String getUrl() {
            return url;
        }
    }
}
