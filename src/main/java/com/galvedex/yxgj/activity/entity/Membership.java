/*
 * Read-only membership tier, holding its id, name, monthly and yearly fee, and grade, and exposing
 * them through getters only.
 */
package com.galvedex.yxgj.activity.entity;

import java.math.BigDecimal;

/**
 * 会员权益
 */
public class Membership extends BaseEntity {
    private Long id;
    private String name;
    /**
     * BigDecimal keeps fees exact, without the rounding a double would bring.
     */
    private BigDecimal feePerMonth;
    private BigDecimal feePerYear;
    /**
     * Boxed Long, so an unset grade reads as null rather than zero.
     */
    private Long grade; // 会员等级

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public BigDecimal getFeePerMonth() {
        return feePerMonth;
    }

    public BigDecimal getFeePerYear() {
        return feePerYear;
    }

    public Long getGrade() {
        return grade;
    }
}
