/*
 * Wraps one set of CompetitionExaminationMember rows together with a separate rowAmount count and
 * a header list. rowAmount is stored independently, so it need not equal list.size().
 */
package com.galvedex.yxgj.activity.entity;

import java.util.List;

public class CompetitionExaminationMemberList extends BaseEntity {

        private List<CompetitionExaminationMember> list;

        private long rowAmount;

        /**
         * A raw List, so elements come back as Object and need casting.
         */
        private List header;


    public List<CompetitionExaminationMember> getList() {
        return list;
    }

    public void setList(List<CompetitionExaminationMember> list) {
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
