/*
 * Read-only key and value pair, both held as strings whatever the value's kind.
 */
package com.galvedex.yxgj.activity.entity;

/**
 * 键值统计
 */
public class KeyValue extends BaseEntity {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
