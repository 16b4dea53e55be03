package com.draleria.model;

/**
 * 商品列表（goods-main/list）；还没有调用方读取它的内容。
 */
public class RespGoods {
}
