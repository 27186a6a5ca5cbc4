/*
 * Carries the outcome of a REST call back to the calling code: a message text and string resource
 * ID, a success flag, an optional single entity or list, and paging and member extras. Each is set
 * and read through plain accessors.
 */
package com.galvedex.yxgj.rest;

import com.galvedex.yxgj.activity.entity.BaseEntity;
import com.galvedex.yxgj.activity.entity.Member;

import java.util.List;

public class RestResult{

	private String mMessage;
	private BaseEntity mRestEntity;
    /**
     * Defaults to true, and RestClientNew.handleError never changes it, so this flag alone does
     * not show an error.
     */
    private boolean mResult = true;
    /**
     * Stays 0 until set; handleError stores either an R.string ID or the server's own error code
     * here.
     */
    private int mMsgID;//返回的提示信息ID
	public int getMsgID() {
		return mMsgID;
	}

	public void setMsgID(int mMsgID) {
		this.mMsgID = mMsgID;
	}

	public BaseEntity getRestEntity() {
		return mRestEntity;
	}

	public void setRestEntity(BaseEntity restEntity) {
		mRestEntity = restEntity;
	}

	public boolean getResult() {
		return mResult;
	}

	public void setResult(boolean result) {
		mResult = result;
	}

	public String getMessage() {
		return mMessage;
	}

	public void setMessage(String message) {
		mMessage = message;
	}

	public RestResult() {


	}

	public RestResult(BaseEntity entity) {

		mRestEntity = entity;
	}

	private Long id;
	private Long rowAmount;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getRowAmount() {
		return rowAmount;
	}

	public void setRowAmount(Long rowAmount) {
		this.rowAmount = rowAmount;
	}
	// 返回列表
	private List<?> mRestList;
	public List<?> getRestList() {
		return mRestList;
	}
	public void setRestList(List<?> restList) {
		this.mRestList = restList;
	}
	private Member member;
	private List header;

	public Member getMember() {
		return member;
	}

	public void setMember(Member member) {
		this.member = member;
	}

	public List getHeader() {
		return header;
	}

	public void setHeader(List header) {
		this.header = header;
	}
}
