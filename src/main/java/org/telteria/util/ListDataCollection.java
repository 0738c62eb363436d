/*
 * Mutable holder for one page of results: setters store values as given and getters return them,
 * with nothing tying totalRows to the size of data or checking pageNo.
 */
package org.telteria.util;

import java.util.List;

/**
 * 以 List 保存数据的 IDataCollection
 * @param <T> 数据类型
 */
public class ListDataCollection<T> implements IDataCollection<T> {
    /**
     * Keeps the list reference handed to setData, not a copy, and stays null until set.
     */
    private List<T> data;
    private int pageNo;
    private int pageSize;
    private int totalRows;

    @Override public List<T> getData () {
        return data;
    }

    public void setData (List<T> data) {
        this.data = data;
    }

    @Override public int getPageNo () {
        return pageNo;
    }

    public void setPageNo (int pageNo) {
        this.pageNo = pageNo;
    }

    @Override public int getPageSize () {
        return pageSize;
    }

    public void setPageSize (int pageSize) {
        this.pageSize = pageSize;
    }

    @Override public int getTotalRows () {
        return totalRows;
    }

    public void setTotalRows (int totalRows) {
        this.totalRows = totalRows;
    }
}
