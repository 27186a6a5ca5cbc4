/*
 * Describes one examination: its title, linked paper, score, duration, times, start and end, type
 * and audit fields. It also carries extra fields for display, such as the creator name, paper
 * title, server time, question count, paper score, competition id, progress status, link, answer
 * display setting and unmarked-member count. The type codes and answer-display codes are long
 * constants, while every field is a nullable wrapper or a String. All members are plain getters
 * and setters.
 */
package com.galvedex.yxgj.activity.entity;

import java.math.BigDecimal;

public class Examination {
	/**
	 * 考试的类型:0练习,1课程考试,2水平测试,3赛事
	 */
	public static final long TYPE_PRACTICE = 0L;
	/**
	 * Comparing a Long field with these long constants, as in getType() == TYPE_COURSE, unboxes
	 * the field and throws a NullPointerException when the field is null.
	 */
	public static final long TYPE_COURSE = 1L;
	public static final long TYPE_ASSESSMENT = 2L;
	public static final long TYPE_COMPETITION = 3L;

	/**
	 * 0显示答案，1不显示答案
	 */
	public static final long ANSWER_DISPALY = 0L;
	/**
	 * In these codes 0, not 1, means that answers are shown.
	 */
	public static final long ANSWER_NOT_DISPALY = 1L;

	protected Long id;

	protected String title;

	protected Long exampaperId;

	protected BigDecimal score;

	protected Long duration;

	protected Long times;

	protected Long examstartTime;

	protected Long examendTime;

	/**
	 * Holds one of the TYPE_* codes. Because it is a Long, check for null before comparing it with
	 * ==.
	 */
	protected Long type;

	protected Long createUserid;

	protected Long createTime;

	protected Long updateUserid;

	protected Long updateTime;

	protected Long deleteFlag;

	/**
	 * The fields from here on are private, while those above are protected, so a subclass can
	 * reach only the earlier group directly.
	 */
	private String createUserName; // 创建人

	private String examPaperTitle; // 试卷名称

	private Long nowTime; // 服务器时间

	private Long quantity; // 题目总数

	private Long status; // 考试状态

	/**
	 * This is separate from score above, and its setter is spelled setqScore.
	 */
	private BigDecimal qScore; // 试卷分数

	private Long competitionId; // 赛事ID, 如果是有赛事的试卷则存入赛事表id

	private Long progressStatus;// 考试进程状态 0考试未开始 1考试已开始 2最后交卷时间内 3交卷时间结束

	private String url;// 跳转链接

	/**
	 * Neither a null value nor a code other than 0 or 1 matches ANSWER_DISPALY or
	 * ANSWER_NOT_DISPALY.
	 */
	private Long displayAnswer;

	private Long memberNumber;// 我的考试未批阅的人数

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Long getExampaperId() {
		return exampaperId;
	}

	public void setExampaperId(Long exampaperId) {
		this.exampaperId = exampaperId;
	}

	public BigDecimal getScore() {
		return score;
	}

	public void setScore(BigDecimal score) {
		this.score = score;
	}

	public Long getDuration() {
		return duration;
	}

	public void setDuration(Long duration) {
		this.duration = duration;
	}

	public Long getTimes() {
		return times;
	}

	public void setTimes(Long times) {
		this.times = times;
	}

	public Long getExamstartTime() {
		return examstartTime;
	}

	public void setExamstartTime(Long examstartTime) {
		this.examstartTime = examstartTime;
	}

	public Long getExamendTime() {
		return examendTime;
	}

	public void setExamendTime(Long examendTime) {
		this.examendTime = examendTime;
	}

	public Long getType() {
		return type;
	}

	public void setType(Long type) {
		this.type = type;
	}

	public Long getCreateUserid() {
		return createUserid;
	}

	public void setCreateUserid(Long createUserid) {
		this.createUserid = createUserid;
	}

	public Long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}

	public Long getUpdateUserid() {
		return updateUserid;
	}

	public void setUpdateUserid(Long updateUserid) {
		this.updateUserid = updateUserid;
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

	public String getCreateUserName() {
		return createUserName;
	}

	public void setCreateUserName(String createUserName) {
		this.createUserName = createUserName;
	}

	public Long getNowTime() {
		return nowTime;
	}

	public void setNowTime(Long nowTime) {
		this.nowTime = nowTime;
	}

	public Long getQuantity() {
		return quantity;
	}

	public void setQuantity(Long quantity) {
		this.quantity = quantity;
	}

	public BigDecimal getqScore() {
		return qScore;
	}

	public void setqScore(BigDecimal qScore) {
		this.qScore = qScore;
	}

	public Long getStatus() {
		return status;
	}

	public void setStatus(Long status) {
		this.status = status;
	}

	public Long getCompetitionId() {
		return competitionId;
	}

	public void setCompetitionId(Long competitionId) {
		this.competitionId = competitionId;
	}

	public Long getProgressStatus() {
		return progressStatus;
	}

	public void setProgressStatus(Long progressStatus) {
		this.progressStatus = progressStatus;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Long getDisplayAnswer() {
		return displayAnswer;
	}

	public void setDisplayAnswer(Long displayAnswer) {
		this.displayAnswer = displayAnswer;
	}

	public String getExamPaperTitle() {
		return examPaperTitle;
	}

	public void setExamPaperTitle(String examPaperTitle) {
		this.examPaperTitle = examPaperTitle;
	}

	public Long getMemberNumber() {
		return memberNumber;
	}

	public void setMemberNumber(Long memberNumber) {
		this.memberNumber = memberNumber;
	}
	
}
