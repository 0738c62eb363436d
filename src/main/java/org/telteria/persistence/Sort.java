/*
 * Holds one ordering term: a field name with an ascending or descending direction, both fixed at
 * construction.
 */
package org.telteria.persistence;

import java.io.Serializable;

/**
 * 排序参数对象封装
 */
public class Sort implements Serializable {

    public static enum Direction implements Serializable {
        ASC, DESC;
    }

    /**
     * 字段
     */
    public final String fieldName;

    /**
     * 排序方法
     */
    public final Direction direction;

    public Sort (String fieldName, Direction dir) {
        this.fieldName = fieldName;
        this.direction = dir;
    }
}
