/*
 * Holds one goods record mapped by Gson, with keys for prices, sku and attribute data, cart and
 * return counts, and favorite state. A reply that omits a key leaves its field at null or 0.
 * content, rating and selected carry no annotation, so they start as null, 0 and false unless they
 * are set or the JSON has keys of the same names. isLiked and saleAfter parse the isfav and
 * is_after_sales text on each call, falling back to false and -1.
 */
package com.draleria.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GoodsInfo implements Serializable {


    @SerializedName("sku_id")
    private long sku_id;
    @SerializedName("product_id")
    private long product_id;
    @SerializedName("goods_id")
    private long goods_id;
    /**
     * shop_price, sale_price and market_price are doubles while goods_price is a float, so mixing
     * them in arithmetic widens the float; for example 0.1f becomes 0.10000000149011612.
     */
    @SerializedName("shop_price")
    private double shop_price;
    @SerializedName("sale_price")
    private double sale_price;
    @SerializedName("market_price")
    private double market_price;
    @SerializedName("attr_img")
    private String attr_img;
    @SerializedName("sku_sn")
    private String sku_sn;
    @SerializedName("goods_name")
    private String goods_name;
    /**
     * goods_thumb, img_url and attr_img are independent image keys; none falls back to another
     * here.
     */
    @SerializedName("goods_thumb")
    private String goods_thumb;
    @SerializedName("cat_id")
    private String cat_id;
    @SerializedName("rtype")
    private String rtype;
    @SerializedName("attr_id")
    private String attr_id;
    @SerializedName("attr_value_format")
    private String attr_value_format;
    @SerializedName("mod_number")
    private String mod_number;
    /**
     * cart_id is an int, unlike the long goods ids, so an id beyond the int range makes the Gson
     * parse fail.
     */
    @SerializedName("cart_id")
    private int cart_id;
    /**
     * goods_number and goods_return_number are separate counts; nothing here keeps one within the
     * other.
     */
    @SerializedName("goods_number")
    private int goods_number;
    @SerializedName("goods_return_number")
    private int goods_return_number;

    @SerializedName("goods_price")
    private float goods_price;

    @SerializedName("img_url")
    private String img_url;
    /**
     * is_limit is an int flag; this class gives no meaning to its values.
     */
    @SerializedName("is_limit")
    private int is_limit;


    public int getGoods_return_number() {
        return goods_return_number;
    }

    public void setGoods_return_number(int goods_return_number) {
        this.goods_return_number = goods_return_number;
    }

    public float getGoods_price() {
        return goods_price;
    }

    public void setGoods_price(float goods_price) {
        this.goods_price = goods_price;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public int getIs_limit() {
        return is_limit;
    }

    public void setIs_limit(int is_limit) {
        this.is_limit = is_limit;
    }

    /**
     * goods_attr is declared mid-class; Gson maps fields regardless of where they appear.
     */
    @SerializedName("goods_attr")
    private String goods_attr;

    public String getGoods_attr() {
        return goods_attr;
    }

    public void setGoods_attr(String goods_attr) {
        this.goods_attr = goods_attr;
    }

    @SerializedName("return_sn")
    private String return_sn;

    public String getReturn_sn() {
        return return_sn;
    }

    public void setReturn_sn(String return_sn) {
        this.return_sn = return_sn;
    }

    /**
     * Kept as text; saleAfter below is the numeric view of it.
     */
    @SerializedName("is_after_sales")
    private String is_after_sales;

    public String getIs_after_sales() {
        return is_after_sales;
    }

    public void setIs_after_sales(String is_after_sales) {
        this.is_after_sales = is_after_sales;
    }

    /**
     * Has no annotation: it starts null and is filled from JSON only if a key named content is
     * present.
     */
    private String content = null;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Starts at 0; like content, it has no annotation and is read by its field name.
     */
    private int rating = 0;

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    @SerializedName("favorite_number")
    private int favorite_number;

    public int getFavorite_number() {
        return favorite_number;
    }

    public void setFavorite_number(int favorite_number) {
        this.favorite_number = favorite_number;
    }

    /**
     * isfav is text; isLiked treats only the value 1 as true.
     */
    @SerializedName("isfav")
    private String isfav;

    public String getIsfav() {
        return isfav;
    }

    public void setIsfav(String isfav) {
        this.isfav = isfav;
    }


    public double getShop_price() {
        return shop_price;
    }

    public void setShop_price(double shop_price) {
        this.shop_price = shop_price;
    }

    /**
     * favorite_id stays 0 when the key is absent.
     */
    @SerializedName("favorite_id")
    private long favorite_id;

    public long getFavorite_id() {
        return favorite_id;
    }

    public void setFavorite_id(long favorite_id) {
        this.favorite_id = favorite_id;
    }

    /**
     * Starts false and has no annotation; it changes through setSelected or a JSON key named
     * selected.
     */
    private boolean selected;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public long getSku_id() {
        return sku_id;
    }

    public void setSku_id(long sku_id) {
        this.sku_id = sku_id;
    }

    public long getProduct_id() {
        return product_id;
    }

    public void setProduct_id(long product_id) {
        this.product_id = product_id;
    }

    public long getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(long goods_id) {
        this.goods_id = goods_id;
    }

    public double getSale_price() {
        return sale_price;
    }

    public void setSale_price(double sale_price) {
        this.sale_price = sale_price;
    }

    public double getMarket_price() {
        return market_price;
    }

    public void setMarket_price(double market_price) {
        this.market_price = market_price;
    }

    public void setAttr_img(String attr_img) {
        this.attr_img = attr_img;
    }

    public String getAttr_img() {
        return attr_img;
    }

    public void setSku_sn(String sku_sn) {
        this.sku_sn = sku_sn;
    }

    public String getSku_sn() {
        return sku_sn;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_thumb(String goods_thumb) {
        this.goods_thumb = goods_thumb;
    }

    public String getGoods_thumb() {
        return goods_thumb;
    }

    public void setBrand_id(String brand_id) {
        this.brand_id = brand_id;
    }

    public String getBrand_id() {
        return brand_id;
    }

    /**
     * brand_id is declared after its accessors; its placement does not affect Gson mapping.
     */
    @SerializedName("brand_id")
    private String brand_id;

    public void setCat_id(String cat_id) {
        this.cat_id = cat_id;
    }

    public String getCat_id() {
        return cat_id;
    }

    public void setRtype(String rtype) {
        this.rtype = rtype;
    }

    public String getRtype() {
        return rtype;
    }

    public void setAttr_id(String attr_id) {
        this.attr_id = attr_id;
    }

    public String getAttr_id() {
        return attr_id;
    }

    public void setAttr_value_format(String attr_value_format) {
        this.attr_value_format = attr_value_format;
    }

    public String getAttr_value_format() {
        return attr_value_format;
    }

    public void setMod_number(String mod_number) {
        this.mod_number = mod_number;
    }

    public String getMod_number() {
        return mod_number;
    }

    /**
     * Stores the count unchecked; zero or negative values pass through.
     */
    public void setGoods_number(int goods_number) {
        this.goods_number = goods_number;
    }

    public int getGoods_number() {
        return goods_number;
    }

    public void setCart_id(int cart_id) {
        this.cart_id = cart_id;
    }

    public int getCart_id() {
        return cart_id;
    }

    /**
     * Parses isfav on each call: "1" gives true, "0" or "2" give false, and null or text such as
     * "yes" also give false through the caught exception.
     */
    public boolean isLiked() {
        try {
            int id = Integer.parseInt(isfav);
            if (id == 1) return true;
            else return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns is_after_sales as an int, or -1 when it is null or not an integer; for example "1"
     * gives 1 and "" gives -1.
     */
    public int saleAfter() {
        int re = -1;
        try {
            re = Integer.parseInt(is_after_sales);
        } catch (Exception e) {
        }
        return re;
    }
}
