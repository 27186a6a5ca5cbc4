/*
 * Generic form of a paged result, with a typed item list, a primitive rowAmount that reads 0 until
 * set and an untyped header list, each reached through a plain getter and setter.
 */
package com.galvedex.yxgj.activity.entity;

import java.util.List;

public class EntityList<T> extends BaseEntity {
	private List<T> list;
	private long rowAmount;
	private List header;
	
	public List<T> getList() {
		return list;
	}
	public void setList(List<T> list) {
		this.list = list;
	}
	public long getRowAmount() {
		return rowAmount;
	}
	public void setRowAmount(long rowAmount) {
		this.rowAmount = rowAmount;
	}
	public List getHeader() {
		return header;
	}
	public void setHeader(List header) {
		this.header = header;
	}
}
