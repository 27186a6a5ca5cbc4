/*
 * Holds one score row for a paper result: the member, the result id, a type code, the marked
 * score, right and wrong counts, a mark result and the member's name. It is filled either through
 * the five-argument constructor or through setters after the no-argument constructor.
 */
package com.galvedex.yxgj.activity.entity;

import java.math.BigDecimal;

public class ExamPaperScore {

	protected Long examPaperResultId;

	protected Long memberId;

	protected Long type;

	protected BigDecimal markScore;

	/**
	 * rightNum and wrongNum are primitives, so they read 0 rather than null when they were never
	 * set.
	 */
	protected long rightNum;

	protected long wrongNum;

	// 批阅结果 0 错误 1正确
	protected Long markResult;

	// 会员姓名
	protected String memberName;

	/* Constructor */

	public ExamPaperScore(){}
	
	/**
	 * The first two arguments come in the order memberId, examPaperResultId, which is the reverse
	 * of the field order; both are Long, so swapping them still compiles. type, markResult and
	 * memberName stay null when this constructor is used.
	 */
	public ExamPaperScore(Long memberId, Long examPaperResultId,
			BigDecimal markScore, long rightNum, long wrongNum) {
		super();
		this.memberId = memberId;
		this.examPaperResultId = examPaperResultId;
		this.markScore = markScore;
		this.rightNum = rightNum;
		this.wrongNum = wrongNum;
	}

	/* Getter Methods */

	public Long getMemberId() {

		return memberId;
	}

	public Long getExamPaperResultId() {

		return examPaperResultId;
	}

	public Long getType() {

		return type;
	}

	public BigDecimal getMarkScore() {

		return markScore;
	}

	public long getRightNum() {

		return rightNum;
	}

	public long getWrongNum() {

		return wrongNum;
	}

	/* Setter Methods */

	public void setMemberId(Long memberId) {
		this.memberId = memberId;
	}

	public void setExamPaperResultId(Long examPaperResultId) {
		this.examPaperResultId = examPaperResultId;
	}

	public void setType(Long type) {
		this.type = type;
	}

	public void setMarkScore(BigDecimal markScore) {
		this.markScore = markScore;
	}

	public void setRightNum(long rightNum) {
		this.rightNum = rightNum;
	}

	public void setWrongNum(long wrongNum) {
		this.wrongNum = wrongNum;
	}

	public Long getMarkResult() {
		return markResult;
	}

	public void setMarkResult(Long markResult) {
		this.markResult = markResult;
	}

	public String getMemberName() {
		return memberName;
	}

	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}

}
