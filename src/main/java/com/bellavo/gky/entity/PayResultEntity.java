package com.bellavo.gky.entity;

/**
 * 支付结果。一卡通和支付页面只把它声明为字段的类型，没有读取任何值，所以它不带字段。
 */
public class PayResultEntity {
}
