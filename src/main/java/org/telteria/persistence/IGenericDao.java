package org.telteria.persistence;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.telteria.util.IDataCollection;

/**
 * Persistence contract for entities of type T keyed by PK. Most operations come in matching
 * varargs and Collection pairs.
 */
public interface IGenericDao <T , PK extends Serializable> {
    /**
     * Only the single-entity save returns the key; the batch forms return nothing.
     */
    public PK save (T entity);
    public void save (T... entities);
    public void save (Collection<T> entities);

    /**
     * Update has the same three shapes as save, so a change to one shape should be made to all
     * three.
     */
    public void update (T entity);
    public void update (T... entities);
    public void update (Collection<T> entities);

    /**
     * The three delete overloads mirror save and update.
     */
    public void delete (T entity);

    public void delete (T... entities) ;

    public void delete (Collection<T> entities);

    /**
     * 根据主键值，获取实体
     * @param id
     * @return
     */
    public T get (PK id);

    /**
     * 获取唯一的实体
     * @param parameters
     * @return
     */
    public T get (Parameter... parameters) ;

    /**
     * 获取唯一的实体
     * @param parameters
     * @return
     */
    public T get (Collection<Parameter> parameters);

    /**
     * 获取唯一的实体
     * @param sort 排序
     * @param parameters 条件
     * @return
     */
    public T get (Sort sort, Parameter... parameters);

    /**
     * 获取唯一的实体
     * @param sort 排序
     * @param parameters 条件
     * @return
     */
    public T get (Sort sort, Collection<Parameter> parameters);

    /**
     * 根据主键值，检查实体是否存在
     * @param id
     * @return
     */
    public boolean exists (PK id);

    /**
     * 根据查询条件，检查实体是否存在
     * @param parameters
     * @return
     */
    public boolean exists (Parameter... parameters) ;

    /**
     * 根据查询条件，检查实体是否存在
     * @param parameters
     * @return
     */
    public boolean exists (Collection<Parameter> parameters);

    /**
     * This unsorted list query has no Javadoc of its own; it takes the same conditions as the
     * paged forms below.
     */
    public List<T> find (Parameter... parameters);

    public List<T> find (Collection<Parameter> parameters);

    /**
     * 查询实体集合
     * @param sorts 排序项
     * @param parameters 查询条件
     * @return 集合
     */
    public List<T> find (Collection<Sort> sorts, Parameter... parameters);

    /**
     * 查询实体集合
     * @param sorts 排序项
     * @param parameters 查询条件
     * @return 集合
     */
    public List<T> find (Collection<Sort> sorts, Collection<Parameter> parameters);

    /**
     * 分页查找
     * @param pageNo 第几页
     * @param pageSize 每页多少条
     * @param parameters 查询条件
     * @return 数据集合
     */
    public IDataCollection<T> find (int pageNo, int pageSize, Parameter... parameters);

    /**
     * 分页查找
     * @param pageNo 第几页
     * @param pageSize 每页多少条
     * @param parameters 查询条件
     * @return 数据集合
     */
    public IDataCollection<T> find (int pageNo, int pageSize, Collection<Parameter> parameters);

    /**
     * 分页查找 + 排序
     * @param pageNo 第几页
     * @param pageSize 每页多少条
     * @param sort 排序对象
     * @param parameters 查询条件
     * @return 数据集合
     */
    public IDataCollection<T> find (int pageNo, int pageSize, Sort sort, Parameter... parameters);

    /**
     * 分页查找 + 排序
     * @param pageNo 第几页
     * @param pageSize 每页多少条
     * @param sort 排序对象
     * @param parameters 查询条件
     * @return 数据集合
     */
    public IDataCollection<T> find (int pageNo, int pageSize, Sort sort, Collection<Parameter> parameters);

    /**
     * 分页查找 + 排序
     * @param pageNo 第几页
     * @param pageSize 每页多少条
     * @param sorts 排序对象
     * @param parameters 查询条件
     * @return 数据集合
     */
    public IDataCollection<T> find (int pageNo, int pageSize, Collection<Sort> sorts, Parameter... parameters);

    /**
     * 分页查找 + 排序
     * @param pageNo 第几页
     * @param pageSize 每页多少条
     * @param sorts 排序对象
     * @param parameters 查询条件
     * @return 数据集合
     */
    public IDataCollection<T> find (int pageNo, int pageSize, Collection<Sort> sorts, Collection<Parameter> parameters);

    /**
     * 执行 HQL 更新
     * @param hql
     * @param parameters
     * @return
     */
    public int executeUpdate (String hql, Parameter... parameters) ;

    /**
     * Collection counterpart of the HQL update above.
     */
    public int executeUpdate (String hql, Collection<Parameter> parameters);

    /**
     * 执行 HQL 查询
     * @param hql
     * @param parameters
     * @return
     */
    @SuppressWarnings ("unchecked")
    public List executeQuery (String hql, Parameter... parameters);

    /**
     * 执行 HQL 查询
     * @param hql
     * @param parameters
     * @return
     */
    public List executeQuery (String hql, Collection<Parameter> parameters);

    /**
     * 分页查询
     * @param pageNo
     * @param pageSize
     * @param hql
     * @param parameters
     * @return
     */
    public IDataCollection executeQuery (int pageNo, int pageSize, String hql,
                                        Parameter... parameters);

    /**
     * 分页查询
     * @param pageNo
     * @param pageSize
     * @param hql
     * @param parameters
     * @return
     */
    public IDataCollection executeQuery (int pageNo, int pageSize, String hql, Collection<Parameter> parameters);

    /**
     * The jpa flag exists only in this array form. Callers holding a collection must convert it
     * first, as GenericServiceSpringImpl does.
     */
    public IDataCollection executeQuery (boolean jpa, int pageNo, int pageSize, String hql,
                                        Parameter... parameters);

    /**
     * Native SQL counterparts of the HQL methods follow; they take the same Parameter conditions.
     */
    public int executeNativeUpdate (String sql, Parameter... parameters);

    public int executeNativeUpdate (String sql, Collection<Parameter> parameters) ;

    /**
     * Each native row is returned as a Map<String, Object>, not as an entity.
     */
    public List<Map<String, Object>> executeNativeQuery (String sql,
                                                         Parameter...parameters);

    public List<Map<String, Object>> executeNativeQuery (String sql,
                                                         Collection<Parameter> parameters);

    /**
     * Paged native query, with pageNo and pageSize meant as in the paged find methods.
     */
    public IDataCollection<Map<String, Object>> executeNativeQuery (
            int pageNo, int pageSize, String sql, Parameter...parameters);

    public IDataCollection<Map<String, Object>> executeNativeQuery (
            int pageNo, int pageSize, String sql,
            Collection<Parameter> parameters);

    /**
     * 根据主键，获取对象
     * @param <C>
     * @param type
     * @param pk
     * @return
     */
    public <C> C get (Class<C> type, Serializable pk);

    /**
     * 保存对象到数据库
     * @param <C>
     * @param type
     * @param entities 目标对象列表
     */
    public <C> void save (Class<C> type, C... entities);

    /**
     * 保存对象到数据库
     * @param <C>
     * @param type
     * @param entities 目标对象列表
     */
    public <C> void save (Class<C> type, Collection<C> entities);

    /**
     * 修改数据库中的记录
     * @param <C>
     * @param type
     * @param entities 要修改的记录集合（操作之前记录已经存在）
     */
    public <C> void update (Class<C> type, C... entities);

    /**
     * 修改数据库中的记录
     * @param <C>
     * @param type
     * @param entities 要修改的记录集合（操作之前记录已经存在）
     */
    public <C> void update (Class<C> type, Collection<C> entities);

    /**
     * Returns one Number instead of a list, from HQL here and from native SQL in the two methods
     * that follow.
     */
    public Number executeScale (String hql, Collection<Parameter> parameters);

    public Number executeScale (String hql, Parameter... parameters);

    public Number executeNativeScale (String sql, Collection<Parameter> parameters);

    public Number executeNativeScale (String sql, Parameter... parameters);
}
