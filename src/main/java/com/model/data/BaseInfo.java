package com.model.data;

/**
 * 数据实体的基类
 */
public class BaseInfo {
}
