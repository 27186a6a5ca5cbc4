package com.galvedex.yxgj.activity.entity;

/**
 * Title: BaseEntity
 * 
 * Description: 数据实体定义基础类
 */
public class BaseEntity {

}
