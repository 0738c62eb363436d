package org.telteria.util;

import java.util.List;

/**
 * 分页查询返回的一页数据
 * @param <T> 数据类型
 */
public interface IDataCollection<T> {
    /**
     * 本页的数据
     */
    List<T> getData ();

    /**
     * 页号，从 1 开始
     */
    int getPageNo ();

    /**
     * 每页记录数
     */
    int getPageSize ();

    /**
     * 符合条件的记录总数
     */
    int getTotalRows ();
}
