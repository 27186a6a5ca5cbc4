/*
 * Has the same shape for CompetitionMember rows: the rows, a separately stored rowAmount and a
 * header list.
 */
package com.galvedex.yxgj.activity.entity;

import java.util.List;

public class CompetitionMemberList extends BaseEntity  {

    private List<CompetitionMember> list;

    private long rowAmount;

    /**
     * A raw List, so its elements are unchecked Objects.
     */
    private List header;

    public List<CompetitionMember> getList() {
        return list;
    }

    public void setList(List<CompetitionMember> list) {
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
