/*
 * A generic page container that holds the rows of one page, a raw header list and the total row
 * count. rowAmount starts at -1 rather than 0.
 */
package com.galvedex.yxgj.activity.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Serializing an instance only works if the list, the header and their elements are serializable
 * as well.
 */
public class PagedList<T> implements Serializable {
   
    private static final long serialVersionUID = 1L;

    private List<T> list;

    private List header;

    /**
     * -1 until setRowAmount is called, so reading -1 tells a caller that no count was set, unlike
     * an empty result of 0.
     */
    private long rowAmount = -1;

    public List<T> getList() {
  
        return list;
    }

    public void setList(List<T> list) {
  
        this.list = list;
    }

    public List getHeader() {
  
        return header;
    }

    public void setHeader(List header) {
  
        this.header = header;
    }

    public long getRowAmount() {
  
        return rowAmount;
    }

    public void setRowAmount(long rowAmount) {
  
        this.rowAmount = rowAmount;
    }

}
