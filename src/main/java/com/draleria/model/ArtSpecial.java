/*
 * Read-only topic record: name, slogan, image and logo addresses. The article count and category
 * id are kept as strings, so callers must parse them to use them as numbers.
 */
package com.draleria.model;

/**
 * 专题。
 */
public class ArtSpecial {

    private String name;
    private String slogan;
    private String images;
    private String logo;
    private String article_num;
    private String cate_id;

    public String getName() {
        return name;
    }

    public String getSlogan() {
        return slogan;
    }

    public String getImages() {
        return images;
    }

    public String getLogo() {
        return logo;
    }

    public String getArticle_num() {
        return article_num;
    }

    public String getCate_id() {
        return cate_id;
    }
}
