/*
 * Profile and certification data of a member. Getters cover almost every field, while setters
 * exist only for the editable profile and certification fields. A Member filled from scratch
 * through those setters therefore carries hospital as an id but leaves province, city and every
 * name field such as hospitalName null. id is the reverse case: it can be set but has no getter,
 * so code that needs the id must keep it itself.
 */
package com.galvedex.yxgj.activity.entity;

/**
 * 会员信息
 */
public class Member extends BaseEntity {
    private Long id;
    private String firstName; // 昵称/姓名
    private String phoneNumber;
    private String avatarUrl; // 头像相对地址
    /**
     * Boxed, so a missing grade reads as null, which is not the same as 0.
     */
    private Long grade; // 会员等级, 0-非会员
    private Long endDateTime; // 会员到期时间
    private Long gender; // 性别 1男 2女
    private String idCard; // 身份证号
    private String idCardFrontUrl; // 身份证照片
    /**
     * Stored as an id with no name field beside it, unlike title, whose display text is titleName.
     */
    private Long type; // 职业
    private Long title; // 职称
    private String titleName;
    private Long hospital; // 医院id
    private String hospitalName;
    private Long province;
    private String provinceName;
    private Long city;
    private String cityName;
    private String unit; // 工作单位
    private String certificateUrl; // 资格证书照片
    private Long auditState; // 认证状态 0未提交 1待审核 2已认证 3驳回

    public String getFirstName() {
        return firstName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public Long getGrade() {
        return grade;
    }

    public Long getEndDateTime() {
        return endDateTime;
    }

    public Long getGender() {
        return gender;
    }

    public String getIdCard() {
        return idCard;
    }

    public String getIdCardFrontUrl() {
        return idCardFrontUrl;
    }

    public Long getType() {
        return type;
    }

    public Long getTitle() {
        return title;
    }

    public String getTitleName() {
        return titleName;
    }

    public Long getHospital() {
        return hospital;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public Long getProvince() {
        return province;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public Long getCity() {
        return city;
    }

    public String getCityName() {
        return cityName;
    }

    public String getUnit() {
        return unit;
    }

    public String getCertificateUrl() {
        return certificateUrl;
    }

    public Long getAuditState() {
        return auditState;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setGender(Long gender) {
        this.gender = gender;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public void setIdCardFrontUrl(String idCardFrontUrl) {
        this.idCardFrontUrl = idCardFrontUrl;
    }

    public void setType(Long type) {
        this.type = type;
    }

    public void setTitle(Long title) {
        this.title = title;
    }

    /**
     * Sets only the id; hospitalName, province and city keep whatever they held, null on a new
     * object.
     */
    public void setHospital(Long hospital) {
        this.hospital = hospital;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setCertificateUrl(String certificateUrl) {
        this.certificateUrl = certificateUrl;
    }

    /**
     * Boxed: null means no state was given, which differs from 0.
     */
    public void setAuditState(Long auditState) {
        this.auditState = auditState;
    }
}
