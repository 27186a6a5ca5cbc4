/*
 * An order for a course or a membership. Getters expose the fields a listing reads. Setters fill
 * the fields the client supplies, so payment, paySource, vipType, vipCardId and memberId can be
 * set but not read back here. Money fields use BigDecimal, so amounts keep their exact decimals.
 */
package com.galvedex.yxgj.activity.entity;

import java.math.BigDecimal;

/**
 * 订单
 */
public class Order extends BaseEntity {
    /**
     * Has neither getter nor setter here.
     */
    private Long id;
    private String code; // 订单号
    private String title;
    private String imageUrl;
    private Long createTime;
    private BigDecimal goodsPrice;
    private BigDecimal amount; // 实付金额
    private Long type; // 1课程 2会员
    private Long goodsId;
    private Long goodsCount;
    private String unit;
    /**
     * Boxed, so an order with no status reads null rather than 0, which is the pending-payment
     * value.
     */
    private Long status; // 0待付款 1已支付 2已过期 3已关闭
    private Long payment; // 1支付宝 2微信
    private String paySource;
    private Long vipType; // 1购买 2卡号兑换
    /**
     * Set independently of vipType; nothing here ties a card id to vipType 2.
     */
    private String vipCardId;
    private Long memberId;

    public String getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public BigDecimal getGoodsPrice() {
        return goodsPrice;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public Long getType() {
        return type;
    }

    public Long getGoodsId() {
        return goodsId;
    }

    public Long getGoodsCount() {
        return goodsCount;
    }

    public String getUnit() {
        return unit;
    }

    public Long getStatus() {
        return status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setGoodsPrice(BigDecimal goodsPrice) {
        this.goodsPrice = goodsPrice;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setType(Long type) {
        this.type = type;
    }

    public void setGoodsId(Long goodsId) {
        this.goodsId = goodsId;
    }

    public void setGoodsCount(Long goodsCount) {
        this.goodsCount = goodsCount;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setPayment(Long payment) {
        this.payment = payment;
    }

    public void setPaySource(String paySource) {
        this.paySource = paySource;
    }

    public void setVipType(Long vipType) {
        this.vipType = vipType;
    }

    public void setVipCardId(String vipCardId) {
        this.vipCardId = vipCardId;
    }

    public void setMemberId(Long memberId) {
        this.memberId = memberId;
    }
}
