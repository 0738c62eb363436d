/*
 * Holds one query condition: a field, a named placeholder, the bound value and an operator.
 * toString renders it as a query fragment that refers to the placeholder by name.
 */
package org.telteria.persistence;

import java.io.Serializable;

public class Parameter implements Serializable {

    /**
     * 字段名称
     */
    public final String fieldName;

    /**
     * 参数名称
     */
    public final String name;

    /**
     * 参数值
     */
    public final Object value;

    /**
     * 操作类型
     */
    public final Operator operator;

    /**
     * 字段名称与参数名称相同
     */
    public Parameter (String name, Object value, Operator operator) {
        this.name = name;
        this.value = value;
        this.operator = operator;
        // The placeholder takes the field's name, so ("age", 18, GT) renders "age > :age".
        this.fieldName = name;
    }

    /**
     * A distinct name lets two conditions on one field bind separate placeholders.
     */
    public Parameter (String fieldName, String name, Object value,
                      Operator operator) {
        this.fieldName = fieldName;
        this.name = name;
        this.value = value;
        this.operator = operator;
    }

    @Override
    public String toString () {
        switch (operator) {
        case BETWEEN:
            // Both placeholders are derived by suffixing 1 and 2: field d gives "d between :d1 AND
            // :d2".
            return fieldName + " between :" + name + "1 AND :" + name + "2";
        case EQ:
            return fieldName + " = :" + name;
        case NE:
            return fieldName + " <> :" + name;
        case LT:
            return fieldName + " < :" + name;
        case LE:
            return fieldName + " <= :" + name;
        case GT:
            return fieldName + " > :" + name;
        case GE:
            return fieldName + " >= :" + name;
        case IN:
            return fieldName + " in (:" + name + ")";
        case NOT_IN:
            return fieldName + " not in (:" + name + ")";
        case IS_NULL:
            return fieldName + " is null";
        case IS_NOT_NULL:
            return fieldName + " is not null";
        // All three like forms render the same text, so no wildcard is added here.
        case LIKE:
        case LEFT_LIKE:
        case RIGHT_LIKE:
            return fieldName + " like :" + name;
        default:
            return "";
        }
    }
}
