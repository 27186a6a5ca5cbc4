/*
 * Adds a public numeric id, defaulting to 0, to whatever BaseEntity carries.
 */
package com.galvedex.yxgj.activity.entity;

public class Result extends BaseEntity {

    public long id;

}
