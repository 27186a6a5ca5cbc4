/*
 * Holds one page of MemberPoints rows with a total row count and a raw header list, and inherits
 * the members of BaseEntity.
 */
package com.galvedex.yxgj.activity.entity;

import java.util.List;

public class MemberPointsList extends BaseEntity {
  
    private List<MemberPoints> list;

    /**
     * This starts at 0, unlike PagedList, where the count starts at -1.
     */
    private long rowAmount;

    /**
     * This is a raw List, so elements come back as Object and must be cast.
     */
    private List header;

    public List<MemberPoints> getList() {
  
        return list;
    }

    public void setList(List<MemberPoints> list) {
  
        this.list = list;
    }

    public long getRowAmount() {
  
        return rowAmount;
    }

    public void setRowAmount(long rowAmount) {
  
        this.rowAmount = rowAmount;
    }

    public List getHeader() {
  
        return header;
    }

    public void setHeader(List header) {
  
        this.header = header;
    }

}
