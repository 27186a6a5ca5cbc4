/*
 * Holds a member's points record: points earned and used, phone number, baby age, distributor and
 * store ids and names, and several flag and type fields. It is Serializable with a fixed
 * serialVersionUID. id and delFlag are primitive long and memberType and onlineMember are short,
 * so those four read 0 when never set, while the wrapper fields read null. No member does more
 * than get or set.
 */
package com.galvedex.yxgj.activity.entity;

import java.io.Serializable;

public class MemberPoints implements Serializable {
   
    /**
     * A fixed id keeps the serialized form readable after compatible field changes, but changing a
     * field's type still breaks reading older data.
     */
    private static final long serialVersionUID = 1L;

    /**
     * A primitive long, so a record whose id was never set reports 0, not null.
     */
    private long id;

    private Long createTime;

    /**
     * No field holds score minus usedScore. Code that works it out must guard against null in
     * either value; for example, 100 earned and 30 used gives 70.
     */
    private Long score; // 获取积分

    private Long usedScore; // 已使用积分

    private String phoneNumber; // 会员电话

    private Long babyAge; // 宝宝年龄

    private Long distributorId; // 分销商id

    private Long storeId;// 店铺id

    private Long exception;

    private long delFlag;

    /**
     * The setter takes a short, so an int literal needs a cast, as in setMemberType((short) 1).
     */
    private short memberType;

    private short onlineMember; //: 判断是否为线上会员:1是在线会员0是非在线会员

    private String distributorName; // 分销商名称

    private String storeName;// 店铺名称

    public long getId() {
  
        return id;
    }

    public void setId(long id) {
  
        this.id = id;
    }

    public Long getCreateTime() {
  
        return createTime;
    }

    public void setCreateTime(Long createTime) {
  
        this.createTime = createTime;
    }

    public String getPhoneNumber() {
  
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
  
        this.phoneNumber = phoneNumber;
    }

    public Long getBabyAge() {
  
        return babyAge;
    }

    public void setBabyAge(Long babyAge) {
  
        this.babyAge = babyAge;
    }

    public short getMemberType() {
  
        return memberType;
    }

    public void setMemberType(short memberType) {
  
        this.memberType = memberType;
    }

    public short getOnlineMember() {
  
        return onlineMember;
    }

    public void setOnlineMember(short onlineMember) {
  
        this.onlineMember = onlineMember;
    }

    public String getDistributorName() {
  
        return distributorName;
    }

    public void setDistributorName(String distributorName) {
  
        this.distributorName = distributorName;
    }

    public String getStoreName() {
  
        return storeName;
    }

    public void setStoreName(String storeName) {
  
        this.storeName = storeName;
    }

    public Long getException() {
  
        return exception;
    }

    public void setException(Long exception) {
  
        this.exception = exception;
    }

   

    public Long getDistributorId() {
  
        return distributorId;
    }

    public void setDistributorId(Long distributorId) {
  
        this.distributorId = distributorId;
    }

    public Long getStoreId() {
  
        return storeId;
    }

    public void setStoreId(Long storeId) {
  
        this.storeId = storeId;
    }

    public long getDelFlag() {
  
        return delFlag;
    }

    public void setDelFlag(long delFlag) {
  
        this.delFlag = delFlag;
    }

    public Long getScore() {
    
        return score;
    }

    public void setScore(Long score) {
    
        this.score = score;
    }

    public Long getUsedScore() {
    
        return usedScore;
    }

    public void setUsedScore(Long usedScore) {
    
        this.usedScore = usedScore;
    }

}
