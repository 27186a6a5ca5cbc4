/*
 * Holds four nullable Long counters and a member id as a plain bean with getters and setters.
 * Nothing here computes or checks the counters, so unDoneNum is not kept equal to sumNum minus
 * doneNum; callers must fill each field themselves.
 */
package com.galvedex.yxgj.activity.entity;

public class QuestionReport {

	protected Long sumNum;
	protected Long doneNum;
	protected Long unDoneNum;
	protected Long errorNum;
	protected Long memberId;

	// setter and getter

	public Long getSumNum() {
		return sumNum;
	}

	public void setSumNum(Long sumNum) {
		this.sumNum = sumNum;
	}

	public Long getDoneNum() {
		return doneNum;
	}

	public void setDoneNum(Long doneNum) {
		this.doneNum = doneNum;
	}

	public Long getUnDoneNum() {
		return unDoneNum;
	}

	public void setUnDoneNum(Long unDoneNum) {
		this.unDoneNum = unDoneNum;
	}

	public Long getErrorNum() {
		return errorNum;
	}

	public void setErrorNum(Long errorNum) {
		this.errorNum = errorNum;
	}

	public Long getMemberId() {
		return memberId;
	}

	public void setMemberId(Long memberId) {
		this.memberId = memberId;
	}

}
