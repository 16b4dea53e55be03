/*
 * Read-only after-sales detail: the exchange log, reason, return way, a float amount, a
 * description, images and goods. img_list and goods_list share the GoodsInfo element type.
 */
package com.draleria.model;

import java.util.List;

/**
 * 售后详情：协商记录、原因、方式、金额、说明和图片（img_list 每项读 img_url）。
 */
public class RPRefundDetail {

    /**
     * Each ConsultLog's type tells which side wrote that line.
     */
    private List<ConsultLog> log_list;
    private String reasonTypeName;
    private String returnTypeName;
    private float returnGoodsAmount;
    private String desc;
    private List<GoodsInfo> img_list;
    private List<GoodsInfo> goods_list;
    /**
     * Status arrives as ready text; this class holds no numeric status to map.
     */
    private String return_status_name;

    public List<ConsultLog> getLog_list() {
        return log_list;
    }

    public String getReasonTypeName() {
        return reasonTypeName;
    }

    public String getReturnTypeName() {
        return returnTypeName;
    }

    public float getReturnGoodsAmount() {
        return returnGoodsAmount;
    }

    public String getDesc() {
        return desc;
    }

    public List<GoodsInfo> getImg_list() {
        return img_list;
    }

    public List<GoodsInfo> getGoods_list() {
        return goods_list;
    }

    public String getReturn_status_name() {
        return return_status_name;
    }
}
