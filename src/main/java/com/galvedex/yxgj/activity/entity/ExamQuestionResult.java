/*
 * Records one member's answer to one question, tied to a paper result through examPaperResultId,
 * together with its marking status, result, score, marker, comment and times. The defaults make a
 * new instance read as not yet marked, wrong and worth zero until the marking setters are called.
 * The MARK_* constants supply the codes for markStatus and markResult.
 */
package com.galvedex.yxgj.activity.entity;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Serializable without a declared serialVersionUID, so Java derives one from the class shape, and
 * adding or removing a field changes the id that older serialized copies carry.
 */
public class ExamQuestionResult implements Serializable {
	
    /**
     * The result codes and the status codes both use 0 and 1, so check each field against its own
     * pair of constants.
     */
    public static final long MARK_RESULT_WRONG = 0L;// 批阅结果 0 错误 

    public static final long MARK_RESULT_RIGHT = 1L;// 批阅结果 1正确

    public static final long MARK_STATUS_UNDO = 0L;// 批阅状态 0未批阅  

    public static final long MARK_STATUS_DONE = 1L;// 批阅状态 1已批阅
    
    protected Long id;

    protected Long memberId;

    protected Long questionId;

    protected Long examPaperResultId;
    
    protected Long  createTime;

    protected long viewResult=0;
  
    protected String result;

    /**
     * The default of 0L equals MARK_STATUS_UNDO.
     */
    protected Long markStatus=0L;// 批阅状态 0未批阅  1已批阅

    /**
     * The default of 0L equals MARK_RESULT_WRONG, so an answer that was never marked counts as
     * wrong.
     */
    protected Long markResult=0L;// 批阅结果 0 错误 1正确

    /**
     * The default has scale 0. Test the value with compareTo, because new BigDecimal(0).equals(new
     * BigDecimal("0.0")) is false even though both are zero.
     */
    protected BigDecimal markScore=new BigDecimal(0);

    protected Long markUserid;

    protected String markComment;

    protected Long markTime;

    protected Long deleteFlag;
    
    /**
     * maxScore is a Long while markScore is a BigDecimal, so comparing them needs a conversion
     * such as BigDecimal.valueOf(maxScore).
     */
    protected Long maxScore;
    
    protected Long qType;// 1单选2多选3判断4填空
    
    protected Long updateTime;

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

    public Long getQuestionId() {
    
        return questionId;
    }

    public void setQuestionId(Long questionId) {
    
        this.questionId = questionId;
    }

    public Long getExamPaperResultId() {
    
        return examPaperResultId;
    }

    public void setExamPaperResultId(Long examPaperResultId) {
    
        this.examPaperResultId = examPaperResultId;
    }

    public long getViewResult() {
    
        return viewResult;
    }

    public void setViewResult(long viewResult) {
    
        this.viewResult = viewResult;
    }

    public String getResult() {
    
        return result;
    }

    public void setResult(String result) {
    
        this.result = result;
    }

    public Long getMarkStatus() {
    
        return markStatus;
    }

    public void setMarkStatus(Long markStatus) {
    
        this.markStatus = markStatus;
    }

    public Long getMarkResult() {
    
        return markResult;
    }

    public void setMarkResult(Long markResult) {
    
        this.markResult = markResult;
    }

    public BigDecimal getMarkScore() {
    
        return markScore;
    }

    /**
     * Passing null here replaces the zero default, and code that does arithmetic on getMarkScore()
     * would then get null.
     */
    public void setMarkScore(BigDecimal markScore) {
    
        this.markScore = markScore;
    }

    public Long getMarkUserid() {
    
        return markUserid;
    }

    public void setMarkUserid(Long markUserid) {
    
        this.markUserid = markUserid;
    }

    public String getMarkComment() {
    
        return markComment;
    }

    public void setMarkComment(String markComment) {
    
        this.markComment = markComment;
    }

    public Long getMarkTime() {
    
        return markTime;
    }

    public void setMarkTime(Long markTime) {
    
        this.markTime = markTime;
    }

    public Long getUpdateTime() {
    
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
    
        this.updateTime = updateTime;
    }

    public Long getCreateTime() {
    
        return createTime;
    }

    public void setCreateTime(Long createTime) {
    
        this.createTime = createTime;
    }

    public Long getDeleteFlag() {
    
        return deleteFlag;
    }

    public void setDeleteFlag(Long deleteFlag) {
    
        this.deleteFlag = deleteFlag;
    }
    
    /**
     * The accessors keep the lower-case q, as in getqType and setqType, to match the field name
     * qType.
     */
    public Long getqType() {
        
        return qType;
    }
    
    public void setqType(Long qType) {
    
        this.qType = qType;
    }

	public Long getMaxScore() {
		return maxScore;
	}

	public void setMaxScore(Long maxScore) {
		this.maxScore = maxScore;
	}
}
