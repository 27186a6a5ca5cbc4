/*
 * Wraps a list of DeviceAuthorize items together with rowAmount and an untyped header list through
 * plain getters and setters; rowAmount is a primitive long, so it reads 0 until set, while both
 * lists read null.
 */
package com.galvedex.yxgj.activity.entity;

import java.util.List;

public class DeviceAuthorizeList extends BaseEntity{
	private List<DeviceAuthorize> list;
	private long rowAmount;
	private List header;
	
	public List<DeviceAuthorize> getList() {
		return list;
	}
	public void setList(List<DeviceAuthorize> list) {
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
