package com.draleria.model;

/**
 * 品牌列表（goods-brand/list）；还没有调用方读取它的内容。
 */
public class RespBrand {
}
