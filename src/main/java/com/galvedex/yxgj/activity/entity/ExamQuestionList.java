/*
 * Holds one page of ExamQuestion items, the total row count and a header list for a listing
 * response.
 */
package com.galvedex.yxgj.activity.entity;

import java.util.List;

public class ExamQuestionList {
	private List<ExamQuestion> list;

	private long rowAmount;

	/**
	 * This is a raw List with no element type, so callers must cast whatever they read from it.
	 */
	private List header;
	
	public List<ExamQuestion> getList() {
		return list;
	}

	public void setList(List<ExamQuestion> list) {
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
