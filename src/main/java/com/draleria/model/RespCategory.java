package com.draleria.model;

/**
 * 分类树（category-main/）；还没有调用方读取它的内容。
 */
public class RespCategory {
}
