/*
 * Describes one notice: a type and subtype code, title, keyword ids, body, owner, operator,
 * reader, delete, pin and read flags, attachments, group and a replacement value. The TYPE_* and
 * SUB_TYPE_RESULT_* constants supply the codes for type and subType, and toString renders most
 * fields for logging. All other members are plain getters and setters.
 */
package com.galvedex.yxgj.activity.entity;

import java.io.Serializable;

public class NoticeInfo implements Serializable {

	public static final long TYPE_RESERVED = 0L; //保留类型

	public static final long TYPE_ASSESSMENT = 1L; //考试

	public static final long TYPE_MARKING = 2L; //批阅
	
	public static final long TYPE_RESULT = 3L; //结果
	
	public static final long TYPE_OTHER = 4L; //其他

	/**
	 * The subtype codes 1 to 3 are also valid TYPE_* values, so read subType only together with
	 * type and never against the TYPE_* constants.
	 */
	public static final long SUB_TYPE_RESULT_COURSE = 1L; //课程考试结果

	public static final long SUB_TYPE_RESULT_ASSESSMENT = 2L; //水平测试结果
	
	public static final long SUB_TYPE_RESULT_COMPETITION = 3L; //赛事结果

	private static final long serialVersionUID = 1L;

	private Long id; // id

	private Long type; // 通知类型

	private Long subType;//子类型

	private String title; // 标题

	/**
	 * The ids sit in one String, so callers split on commas; "4,6,9".split(",") gives three parts,
	 * but "".split(",") gives one empty part, which must be skipped before parsing.
	 */
	private String keywords; // 检索词组,是IDs肯定是，如：4,6,9

	private String content; // 正文

	private Long createUserid; //消息所属人

	private String userName; //操作人

	private Long readUserid; //阅读人

	private Long createTime;

	private Long deFlag; // 0已删除',1'有效'

	/**
	 * Held as a String, so test it with "1".equals(orderTop), not by numeric comparison; null
	 * matches neither "1" nor "0".
	 */
	private String orderTop; // 消息置顶,是1，否0

	private String filles; // 附件

	private String group; // 群号，用于区分用户分租

	private Long readFlag;//阅读状态 0为未阅读 1 为 已阅读

	private String tempValue;//业务场景替换值

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getType() {
		return type;
	}

	public void setType(Long type) {
		this.type = type;
	}

	public Long getSubType() {
		return subType;
	}

	public void setSubType(Long subType) {
		this.subType = subType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getKeywords() {
		return keywords;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Long getCreateUserid() {
		return createUserid;
	}

	public void setCreateUserid(Long createUserid) {
		this.createUserid = createUserid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public Long getReadUserid() {
		return readUserid;
	}

	public void setReadUserid(Long readUserid) {
		this.readUserid = readUserid;
	}

	public Long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}

	public Long getDeFlag() {
		return deFlag;
	}

	public void setDeFlag(Long deFlag) {
		this.deFlag = deFlag;
	}

	public String getOrderTop() {
		return orderTop;
	}

	public void setOrderTop(String orderTop) {
		this.orderTop = orderTop;
	}

	public String getFilles() {
		return filles;
	}

	public void setFilles(String filles) {
		this.filles = filles;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public Long getReadFlag() {
		return readFlag;
	}

	public void setReadFlag(Long readFlag) {
		this.readFlag = readFlag;
	}

	public String getTempValue() {
		return tempValue;
	}

	public void setTempValue(String tempValue) {
		this.tempValue = tempValue;
	}

	@Override
	public String toString() {
		// Prints every field except subType and readUserid, shows null fields as "null", and
		// includes the full content text.
		return "NoticeInfo [id=" + id + ", type=" + type + ", title=" + title + ", keywords=" + keywords + ", content="
				+ content + ", createUserid=" + createUserid + ", userName=" + userName + ", createTime=" + createTime
				+ ", deFlag=" + deFlag + ", orderTop=" + orderTop + ", filles=" + filles + ", group=" + group
				+ ", readFlag=" + readFlag + ", tempValue=" + tempValue + "]";
	}

}
