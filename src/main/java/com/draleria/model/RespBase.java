package com.draleria.model;

/**
 * RespArtSpecial 和 RespDoyen 的父类；还没有调用方读取它的内容。
 */
public class RespBase {
}
