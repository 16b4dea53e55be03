package com.draleria.model;

import java.util.List;

/**
 * 售后详情：协商记录、原因、方式、金额、说明和图片（img_list 每项读 img_url）。
 */
public class RPRefundDetail {

    private List<ConsultLog> log_list;
    private String reasonTypeName;
    private String returnTypeName;
    private float returnGoodsAmount;
    private String desc;
    private List<GoodsInfo> img_list;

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
}
