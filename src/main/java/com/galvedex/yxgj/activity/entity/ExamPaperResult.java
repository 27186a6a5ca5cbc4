/*
 * Holds one member's result for one sitting of an exam paper. It stores the paper's totals (full
 * score, pass line, question count), the score reached, links to the examination and paper, timing
 * and marking data, and display names. It also carries two child lists: per-type scores as
 * ExamPaperScore and per-question answers as ExamQuestionResult. Every member is a plain getter or
 * setter except setSubmitterType, which replaces null with 0.
 */
package com.galvedex.yxgj.activity.entity;

import java.math.BigDecimal;
import java.util.List;

public class ExamPaperResult {

	/**
	 * SUBMITTER_TYPE_SYSTEM (0) is also the value that setSubmitterType stores when it is handed
	 * null.
	 */
	public static final long SUBMITTER_TYPE_SYSTEM = 0L;// 系统提交
	public static final long SUBMITTER_TYPE_MANUAL = 1L;// 手动交卷
	public static final long SUBMITTER_TYPE_AUTOMATIC = 2L;// 到达考试结束时间

	private Long id;

	private Long memberId;

	private BigDecimal examinationScore; // 总考试成绩

	private BigDecimal examinationPassScore; // 总及格线

	/**
	 * The question count is a BigDecimal like the score fields, so a caller that needs an int must
	 * convert it, e.g. with intValue().
	 */
	private BigDecimal examinationQuestionCount; // 总题目数

	private BigDecimal score; // 总得分

	private Long examinationId;

	private Long examPaperId;

	private Long status;

	private Long startTime;

	private Long endTime;

	private Long latestSubmitTime;

	private Long duration;

	private Long updateTime;

	private Long deleteFlag;

	private Long markUserid;

	private Long markTime;

	private String memberName;

	private String memberUnit;

	private String markName;

	private String examinationName;

	private String examPaperName;

	private Long questionType;

	/**
	 * This field has no initializer, so a new object returns null here until setSubmitterType is
	 * called; after any setter call it is never null.
	 */
	private Long submitterType; // 提交方式 0系统提交 1手动交卷 2到达考试结束时间

	private String eventName;// 赛事名称

	/**
	 * Neither list has an access modifier, so classes in this package can read or replace them
	 * directly without going through the getters and setters.
	 */
	List<ExamPaperScore> examPaperScoreList; // 各种题型各项得分情况

	List<ExamQuestionResult> examQuestionResults;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getMemberId() {
		return memberId;
	}

	public void setMemberId(Long memberId) {
		this.memberId = memberId;
	}

	public BigDecimal getExaminationScore() {
		return examinationScore;
	}

	public void setExaminationScore(BigDecimal examinationScore) {
		this.examinationScore = examinationScore;
	}

	public BigDecimal getExaminationPassScore() {
		return examinationPassScore;
	}

	public void setExaminationPassScore(BigDecimal examinationPassScore) {
		this.examinationPassScore = examinationPassScore;
	}

	public BigDecimal getExaminationQuestionCount() {
		return examinationQuestionCount;
	}

	public void setExaminationQuestionCount(BigDecimal examinationQuestionCount) {
		this.examinationQuestionCount = examinationQuestionCount;
	}

	public BigDecimal getScore() {
		return score;
	}

	public void setScore(BigDecimal score) {
		this.score = score;
	}

	public Long getExaminationId() {
		return examinationId;
	}

	public void setExaminationId(Long examinationId) {
		this.examinationId = examinationId;
	}

	public Long getExamPaperId() {
		return examPaperId;
	}

	public void setExamPaperId(Long examPaperId) {
		this.examPaperId = examPaperId;
	}

	public Long getStartTime() {
		return startTime;
	}

	public void setStartTime(Long startTime) {
		this.startTime = startTime;
	}

	public Long getEndTime() {
		return endTime;
	}

	public void setEndTime(Long endTime) {
		this.endTime = endTime;
	}

	public Long getLatestSubmitTime() {
		return latestSubmitTime;
	}

	public void setLatestSubmitTime(Long latestSubmitTime) {
		this.latestSubmitTime = latestSubmitTime;
	}

	public Long getDuration() {
		return duration;
	}

	public void setDuration(Long duration) {
		this.duration = duration;
	}

	public Long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Long updateTime) {
		this.updateTime = updateTime;
	}

	public Long getDeleteFlag() {
		return deleteFlag;
	}

	public void setDeleteFlag(Long deleteFlag) {
		this.deleteFlag = deleteFlag;
	}

	public Long getMarkUserid() {
		return markUserid;
	}

	public void setMarkUserid(Long markUserid) {
		this.markUserid = markUserid;
	}

	public Long getMarkTime() {
		return markTime;
	}

	public void setMarkTime(Long markTime) {
		this.markTime = markTime;
	}

	public String getMemberName() {
		return memberName;
	}

	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}

	public String getMemberUnit() {
		return memberUnit;
	}

	public void setMemberUnit(String memberUnit) {
		this.memberUnit = memberUnit;
	}

	public String getMarkName() {
		return markName;
	}

	public void setMarkName(String markName) {
		this.markName = markName;
	}

	public String getExaminationName() {
		return examinationName;
	}

	public void setExaminationName(String examinationName) {
		this.examinationName = examinationName;
	}

	public String getExamPaperName() {
		return examPaperName;
	}

	public void setExamPaperName(String examPaperName) {
		this.examPaperName = examPaperName;
	}

	public Long getQuestionType() {
		return questionType;
	}

	public void setQuestionType(Long questionType) {
		this.questionType = questionType;
	}

	public Long getStatus() {
		return status;
	}

	public void setStatus(Long status) {
		this.status = status;
	}

	public Long getSubmitterType() {
		return submitterType;
	}

	public void setSubmitterType(Long submitterType) {
		// Null becomes 0L: setSubmitterType(null) followed by getSubmitterType() gives 0, the same
		// as SUBMITTER_TYPE_SYSTEM; any other value, even one outside 0..2, is kept unchanged.
		this.submitterType = submitterType == null ? 0L : submitterType;
	}

	/**
	 * Returns the stored list reference itself, so a caller that adds or removes entries changes
	 * this result's breakdown too.
	 */
	public List<ExamPaperScore> getExamPaperScoreList() {
		return examPaperScoreList;
	}

	public void setExamPaperScoreList(List<ExamPaperScore> examPaperScoreList) {
		this.examPaperScoreList = examPaperScoreList;
	}

	/**
	 * Returns the stored reference, as getExamPaperScoreList does, and may be null if the list was
	 * never set.
	 */
	public List<ExamQuestionResult> getExamQuestionResults() {
		return examQuestionResults;
	}

	public void setExamQuestionResults(List<ExamQuestionResult> examQuestionResults) {
		this.examQuestionResults = examQuestionResults;
	}

	public String getEventName() {
		return eventName;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

}
