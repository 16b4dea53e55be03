package com.draleria.model;

/**
 * 售后服务原因（user-order/getservice）；还没有调用方读取它的内容。
 */
public class RespReason {
}
