/*
 * Carries the data of one competition: its title, schedule times, place, banner image,
 * registration and audit flags, type, member counts and record bookkeeping, with a getter and
 * setter for most fields. Nearly all numeric fields are boxed Long, so any of them may be null.
 * The only derived value is getBannerSmallUrl, which builds a second image URL from bannerUrl.
 */
package com.galvedex.yxgj.activity.entity;

public class Competition {


    /**
     * The value of type for skill-certificate competitions, per the comment on type.
     */
    public static final long TYPE_SKILL = 0;

    /**
     * The value of type for promotion-certificate competitions. Comparing a null type with ==
     * against either constant unboxes it and throws NullPointerException.
     */
    public static final long TYPE_PROMOTION = 1;

    /**
     * Boxed Long fields are null until set. Two Long objects compared with == are compared by
     * reference, so use equals or compare against a long constant after a null check.
     */
    private Long id;

    private String title;//标题

    private Long applyDeadline;//报名截止时间

    private Long startTime;//开始时间

    private Long endTime;//结束时间

    private String address;//比赛地点

    private String city;//城市

    private String bannerUrl;

    private String fileIds;

    private Long applyAudit;//是否资格审查

    /**
     * Unlike the other status fields, the answer-paper status is held as text.
     */
    private String examPaperStatus;//答卷状态

    private Long applyStatus;//是否报名

    /**
     * applyType and applyOrNot carry the same comment but are separate fields, set and read
     * independently.
     */
    private Long applyType;//是否可报名

    private Long minNumber;//要求人数

    private Long publishStatus;//发布状态

    private Long type;//0技能证书比赛，1晋升证书比赛

    private String introductionText;

    private String introductionImageurl;

    private Long progressStatus;//比赛状态

    private Long createTime;

    private Long createUserid;

    private Long updateTime;

    private Long updateUserid;

    private Long deleteFlag;

    private Long cityId;

    private Long parentId;

    private Long applyOrNot;//是否可报名

    /**
     * The count of members already registered, kept apart from minNumber so the two can be
     * compared.
     */
    private Long memberNumber;//已报名人数

    private String createUserName;

    private String province;

    private String bannerSmallUrl;

    private Long auditOrNot;

    private Long submitOrNot;

    private Long applyAuditFileSubmit;

    private Long groupId;

    private String createFirstName;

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

    public Long getApplyDeadline() {
        return applyDeadline;
    }

    public void setApplyDeadline(Long applyDeadline) {
        this.applyDeadline = applyDeadline;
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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public String getFileIds() {
        return fileIds;
    }

    public void setFileIds(String fileIds) {
        this.fileIds = fileIds;
    }

    public Long getApplyAudit() {
        return applyAudit;
    }

    public void setApplyAudit(Long applyAudit) {
        this.applyAudit = applyAudit;
    }

    public Long getApplyStatus() {
        return applyStatus;
    }

    public void setApplyStatus(Long applyStatus) {
        this.applyStatus = applyStatus;
    }

    public Long getApplyType() {
        return applyType;
    }

    public void setApplyType(Long applyType) {
        this.applyType = applyType;
    }

    public Long getMinNumber() {
        return minNumber;
    }

    public void setMinNumber(Long minNumber) {
        this.minNumber = minNumber;
    }

    public Long getPublishStatus() {
        return publishStatus;
    }

    public void setPublishStatus(Long publishStatus) {
        this.publishStatus = publishStatus;
    }

    public Long getType() {
        return type;
    }

    public void setType(Long type) {
        this.type = type;
    }

    public String getIntroductionText() {
        return introductionText;
    }

    public void setIntroductionText(String introductionText) {
        this.introductionText = introductionText;
    }

    public String getIntroductionImageurl() {
        return introductionImageurl;
    }

    public void setIntroductionImageurl(String introductionImageurl) {
        this.introductionImageurl = introductionImageurl;
    }

    public Long getProgressStatus() {
        return progressStatus;
    }

    public void setProgressStatus(Long progressStatus) {
        this.progressStatus = progressStatus;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public Long getCreateUserid() {
        return createUserid;
    }

    public void setCreateUserid(Long createUserid) {
        this.createUserid = createUserid;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    public Long getUpdateUserid() {
        return updateUserid;
    }

    public void setUpdateUserid(Long updateUserid) {
        this.updateUserid = updateUserid;
    }

    public Long getDeleteFlag() {
        return deleteFlag;
    }

    public void setDeleteFlag(Long deleteFlag) {
        this.deleteFlag = deleteFlag;
    }

    public Long getCityId() {
        return cityId;
    }

    public void setCityId(Long cityId) {
        this.cityId = cityId;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public Long getApplyOrNot() {
        return applyOrNot;
    }

    public void setApplyOrNot(Long applyOrNot) {
        this.applyOrNot = applyOrNot;
    }

    public Long getMemberNumber() {
        return memberNumber;
    }

    public void setMemberNumber(Long memberNumber) {
        this.memberNumber = memberNumber;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    /**
     * The value is built from bannerUrl on every call rather than read from a stored field. For
     * example, a bannerUrl of "img/banner.jpg" gives "img/banner_small.jpg".
     */
    public String getBannerSmallUrl() {
        if(this.bannerUrl != null){
            // Only the last dot counts: "img.v2/banner" gives "img_small.v2/banner".
            int lastIndexOfDot = this.bannerUrl.lastIndexOf('.');
            // A bannerUrl with no dot gives an index of -1, and substring(0, -1) throws
            // StringIndexOutOfBoundsException. A non-null bannerUrl therefore needs at least one
            // dot.
            return this.bannerUrl.substring(0,lastIndexOfDot) + "_small." + this.bannerUrl.substring(lastIndexOfDot + 1);
        }
        // A null bannerUrl gives null rather than an exception.
        return null;
    }

    public Long getAuditOrNot() {
        return auditOrNot;
    }

    public void setAuditOrNot(Long auditOrNot) {
        this.auditOrNot = auditOrNot;
    }

    public Long getSubmitOrNot() {
        return submitOrNot;
    }

    public void setSubmitOrNot(Long submitOrNot) {
        this.submitOrNot = submitOrNot;
    }

    public Long getApplyAuditFileSubmit() {
        return applyAuditFileSubmit;
    }

    public void setApplyAuditFileSubmit(Long applyAuditFileSubmit) {
        this.applyAuditFileSubmit = applyAuditFileSubmit;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public String getCreateUserName() {
        return createUserName;
    }

    public void setCreateUserName(String createUserName) {
        this.createUserName = createUserName;
    }

    public String getCreateFirstName() {
        return createFirstName;
    }

    public void setCreateFirstName(String createFirstName) {
        this.createFirstName = createFirstName;
    }

    public String getExamPaperStatus() {
        return examPaperStatus;
    }

    public void setExamPaperStatus(String examPaperStatus) {
        this.examPaperStatus = examPaperStatus;
    }

}
