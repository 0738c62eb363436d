package org.telteria.persistence.hibernate.finder;

import org.hibernate.type.Type;

/**
 * 正如 Criteria 接口需要设置各个 Restriction的 value 时需要指定其值的类型一样,
 * 动态查询也需要给其参数设置合适的类型。由于动态查询的参数未知, 即运行期才能得知其类型, 因此我们需要像代理类提供一个工厂方法,
 * 用于给定指定位置参数的类型, 从而有效的把参数注入到查询语句中去。这个工厂的签名就是: <code>getArgumentType</code> 。
 * 这是个通用型的方法, 原始所有参数的类型, 像 <code>String,Long,Integer,Date,Class</code> 这些都要回传给该方法。
 */
public interface IFinderArgumentTypeFactory {
    /**
     * Given one argument value known only at run time, returns the Hibernate Type used to bind it
     * into the dynamic query.
     */
    Type getArgumentType (Object arg);
}
