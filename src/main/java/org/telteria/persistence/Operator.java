package org.telteria.persistence;

import java.io.Serializable;

/**
 * 查询操作符类型定义
 */
public enum Operator implements Serializable {
    /**
     * 等于(=)
     */
    EQ,

    /**
     * 不等于(<>)
     */
    NE,

    /**
     * 小于(<)
     */
    LT,

    /**
     * 小于等于(<=)
     */
    LE,

    /**
     * 大于(>)
     */
    GT,

    /**
     * 大于等于(>=)
     */
    GE,

    /**
     * 模糊匹配
     */
    LIKE,

    /**
     * in
     */
    IN,

    /**
     * not in
     */
    NOT_IN,

    /**
     * is null
     */
    IS_NULL,

    /**
     * is not null
     */
    IS_NOT_NULL,

    /**
     * between
     */
    BETWEEN,

    /**
     * 左模糊匹配
     */
    LEFT_LIKE,

    /**
     * 右模糊匹配
     */
    RIGHT_LIKE
}
