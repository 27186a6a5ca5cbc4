/*
 * A hospital with its location ids and names and its grade. Only header has a setter, so the
 * client assigns it after loading; LetterAdapter treats an item whose name equals its header as a
 * letter header row.
 */
package com.galvedex.yxgj.activity.entity;

/**
 * 医院
 */
public class Hospital extends BaseEntity {
    private Long id;
    private String name;
    private Long city; // 省
    private String cityName;
    private Long county; // 市
    private String countyName;
    private String grade; // 等级
    private String header; // 拼音首字母, 客户端排序用

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Long getCity() {
        return city;
    }

    public String getCityName() {
        return cityName;
    }

    public Long getCounty() {
        return county;
    }

    public String getCountyName() {
        return countyName;
    }

    public String getGrade() {
        return grade;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }
}
