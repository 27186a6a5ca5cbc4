/*
 * Holds one course record as a mutable bean, with a private field and a public getter and setter
 * for each value; no setter checks its argument, so codes, comma-joined lists and amounts are
 * stored exactly as given. Every field is a wrapper or reference type, so an unset value reads as
 * null rather than 0. The one computed getter builds a thumbnail address from imageUrl on every
 * call. imageUrl must therefore be set before that getter is used, and a later change to imageUrl
 * shows up in its next result.
 */
package com.galvedex.yxgj.activity.entity;

import java.math.BigDecimal;

/**
 * No constructor is declared, so Java supplies a no-argument one that leaves every field null;
 * values arrive only through the setters.
 */
public class Course {
    
    
    /**
     * Kept as text beside the numeric memberGradeId; nothing here keeps the two in step, so a
     * caller that changes one must set the other itself.
     */
    private String memberGrade;
    private Long audit;
    private String imageSmallUrl;
    private Long progress;
    private Long createUserType;
    private String createUserAvatarUrl;
    private String createUserIntroduction;
    private Long memberGradeId;
    private String relatedQuestions;
    private Long id;//id
    private String title;//标题
    private String subTitle;//子标题，副标题
    private Long type;//课程类型，0-system(fixed,暂时只提供给admin创建)；1-serial；2-single course
    /**
     * Stored as one string; splitting on commas is left to callers, and nothing here trims spaces
     * or drops empty entries (memberType below is handled the same way).
     */
    private String tags;//课程标签，逗号分割
    private Long category;//所属分类
    private Long serialStatus;//专题进度状态：0-进行中；1-已完结
    private Long completeMemberNum;//完结人数
    private String abstracts;//课程简介
    private String imageUrl;//课程（专题）封面图片地址
    private String memberType;//参与人群，逗号分割
    /**
     * BigDecimal keeps the amount exact; compare amounts with compareTo, because equals also
     * compares scale, so 9.9 and 9.90 differ under equals.
     */
    private BigDecimal price;//价格
    /**
     * Codes are boxed Longs. Comparing two of them with == compares references, which matches only
     * inside the Long cache (-128 to 127), so use equals. Unboxing a status that was never set
     * throws NullPointerException.
     */
    private Long status;//状态：1-草稿；2-待发布；3-已发布；4-已下架
    private Long publishTime;//发布时间
    private Long createUserid;//创建人id
    private Long createTime;//创建时间
    private Long updateUserid;//更新人id
    private Long updateTime;//更新时间
    /**
     * A 0/1 Long rather than a boolean, so the flag has a third state, null, until it is set;
     * disabled below works the same way.
     */
    private Long deleteFlag;//是否删除，0-no；1-yes
    private Long orderNum;//订单数量，系统自行添加的模拟数，外加实际的数量
    private Long disabled;//是否禁用状态, 0-no; 1-yes
    private Long memberNum;//参与人数
    private String createUserName;//创建人姓名
    private Long progressStatus;//完成状态：1-未开始；2-进行中；3-已完结
    private Long questionNum;//问题数量  
    private Long courseClassNumber;//小节数量
    private Long duration;//课程学时
    /**
     * BigDecimal like price, so the two can be added or compared without floating-point rounding.
     */
    private BigDecimal earning;//收益
    private Long isOpen;
    
    
    
    public String getMemberGrade() {
		return memberGrade;
	}
	public void setMemberGrade(String memberGrade) {
		this.memberGrade = memberGrade;
	}
    // 已完成参与人群占比
    private Long completeMemberPercent; 
    // 参与人群中还在学习人数占比
    private Long learningMemberPercent; 
    // 已学习时间
    private Long studyUseEndDays; 
    // 收费类型：1-永久;2:按天数
    private Long priceType; 
    private Long expireDate;
    private Long favor;
    
    
	

	/**
     * @return the isOpen
     */
    public Long getIsOpen() {
        return isOpen;
    }
    /**
     * @param isOpen the isOpen to set
     */
    public void setIsOpen(Long isOpen) {
        this.isOpen = isOpen;
    }
    /**
     * @return the memberGradeId
     */
    public Long getMemberGradeId() {
        return memberGradeId;
    }
    /**
     * @param memberGradeId the memberGradeId to set
     */
    public void setMemberGradeId(Long memberGradeId) {
        this.memberGradeId = memberGradeId;
    }
    /**
     * @return the relatedQuestions
     */
    public String getRelatedQuestions() {
        return relatedQuestions;
    }
    /**
     * @param relatedQuestions the relatedQuestions to set
     */
    public void setRelatedQuestions(String relatedQuestions) {
        this.relatedQuestions = relatedQuestions;
    }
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
    public String getSubTitle() {
        return subTitle;
    }
    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }
    public Long getType() {
        return type;
    }
    public void setType(Long type) {
        this.type = type;
    }
    public String getTags() {
        return tags;
    }
    public void setTags(String tags) {
        this.tags = tags;
    }
    public Long getCategory() {
        return category;
    }
    public void setCategory(Long category) {
        this.category = category;
    }
    public Long getSerialStatus() {
        return serialStatus;
    }
    public void setSerialStatus(Long serialStatus) {
        this.serialStatus = serialStatus;
    }
    public String getAbstracts() {
        return abstracts;
    }
    public void setAbstracts(String abstracts) {
        this.abstracts = abstracts;
    }
    public String getImageUrl() {
        return imageUrl;
    }
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
    public String getMemberType() {
        return memberType;
    }
    public void setMemberType(String memberType) {
        this.memberType = memberType;
    }
    public BigDecimal getPrice() {
        return price;
    }
    public void setPrice(BigDecimal price) {
        this.price = price;
    }
    public Long getStatus() {
        return status;
    }
    public void setStatus(Long status) {
        this.status = status;
    }
    public Long getPublishTime() {
        return publishTime;
    }
    public void setPublishTime(Long publishTime) {
        this.publishTime = publishTime;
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
    public Long getOrderNum() {
        return orderNum;
    }
    public void setOrderNum(Long orderNum) {
        this.orderNum = orderNum;
    }
    public Long getDisabled() {
        return disabled;
    }
    public void setDisabled(Long disabled) {
        this.disabled = disabled;
    }
    public Long getAudit() {
        return audit;
    }
    public void setAudit(Long audit) {
        this.audit = audit;
    }
    public Long getMemberNum() {
        return memberNum;
    }
    public void setMemberNum(Long memberNum) {
        this.memberNum = memberNum;
    }
    public String getCreateUserName() {
        return createUserName;
    }
    public void setCreateUserName(String createUserName) {
        this.createUserName = createUserName;
    }
    public Long getProgressStatus() {
        return progressStatus;
    }
    public void setProgressStatus(Long progressStatus) {
        this.progressStatus = progressStatus;
    }
    public Long getCompleteMemberNum() {
        return completeMemberNum;
    }
    public void setCompleteMemberNum(Long completeMemberNum) {
        this.completeMemberNum = completeMemberNum;
    }
    public Long getQuestionNum() {
        return questionNum;
    }
    public void setQuestionNum(Long questionNum) {
        this.questionNum = questionNum;
    }
    public Long getCompleteMemberPercent() {
        return completeMemberPercent;
    }
    public void setCompleteMemberPercent(Long completeMemberPercent) {
        this.completeMemberPercent = completeMemberPercent;
    }
    public Long getLearningMemberPercent() {
        return learningMemberPercent;
    }
    public void setLearningMemberPercent(Long learningMemberPercent) {
        this.learningMemberPercent = learningMemberPercent;
    }
    public Long getStudyUseEndDays() {
        return studyUseEndDays;
    }
    public void setStudyUseEndDays(Long studyUseEndDays) {
        this.studyUseEndDays = studyUseEndDays;
    }
    public Long getPriceType() {
        return priceType;
    }
    public void setPriceType(Long priceType) {
        this.priceType = priceType;
    }
    public Long getCourseClassNumber() {
        return courseClassNumber;
    }
    public void setCourseClassNumber(Long courseClassNumber) {
        this.courseClassNumber = courseClassNumber;
    }
    public Long getDuration() {
        return duration;
    }
    public void setDuration(Long duration) {
        this.duration = duration;
    }
    public BigDecimal getEarning() {
        return earning;
    }
    public void setEarning(BigDecimal earning) {
        this.earning = earning;
    }
    /**
     * @return the createUserType
     */
    public Long getCreateUserType() {
        return createUserType;
    }
    /**
     * @param createUserType the createUserType to set
     */
    public void setCreateUserType(Long createUserType) {
        this.createUserType = createUserType;
    }
    /**
     * @return the createUserAvatarUrl
     */
    public String getCreateUserAvatarUrl() {
        return createUserAvatarUrl;
    }
    /**
     * @param createUserAvatarUrl the createUserAvatarUrl to set
     */
    public void setCreateUserAvatarUrl(String createUserAvatarUrl) {
        this.createUserAvatarUrl = createUserAvatarUrl;
    }
    /**
     * @return the createUserIntroduction
     */
    public String getCreateUserIntroduction() {
        return createUserIntroduction;
    }
    /**
     * @param createUserIntroduction the createUserIntroduction to set
     */
    public void setCreateUserIntroduction(String createUserIntroduction) {
        this.createUserIntroduction = createUserIntroduction;
    }
    /**
     * Builds the thumbnail address on each call by inserting "_small" before the last dot of
     * imageUrl. For "img/cover.png", lastIndexOf gives 9, and the result is "img/cover" + "_small"
     * + "." + "png" = "img/cover_small.png".
     */
    public String getImageSmallUrl() {
        // This local shadows the field of the same name, so the result depends only on imageUrl,
        // and a null imageUrl gives null.
        String imageSmallUrl = null;
        if(imageUrl!=null){
                // Only the last dot counts, so "a.b.jpg" becomes "a.b_small.jpg". If the string
                // holds no dot at all, lastIndexOf returns -1 and substring(0, -1) throws
                // StringIndexOutOfBoundsException.
                int index = imageUrl.lastIndexOf('.');
                // Both substrings leave out the dot at index, and it is put back explicitly
                // between the suffix and the extension.
                imageSmallUrl = imageUrl.substring(0,index)+"_small"+"."+imageUrl.substring(index+1);
        }
        return imageSmallUrl;
    }
    public Long getProgress() {
        return progress;
    }
    public void setProgress(Long progress) {
        this.progress = progress;
    }
	public Long getExpireDate() {
		return expireDate;
	}
	public void setExpireDate(Long expireDate) {
		this.expireDate = expireDate;
	}
	public Long getFavor() {
		return favor;
	}
	public void setFavor(Long favor) {
		this.favor = favor;
	}
}
