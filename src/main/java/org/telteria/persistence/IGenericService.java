package org.telteria.persistence;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.telteria.util.IDataCollection;

/**
 * 通用业务接口。
 * @param <T> 业务实体类型
 * @param <PK> 业务实体对象的主键
 */
public interface IGenericService<T, PK extends Serializable> {
    /**
     * 保存一个对象到数据库中
     * @param entity 目标对象
     * @return 对象的主键
     */
    public PK save(T entity);

    /**
     * 保存一组对象到数据库中
     * @param entities 目标对象
     */
    public void save (T... entities);

    /**
     * 保存一组对象到数据库中
     * @param entities 目标对象
     */
    public void save (Collection<T> entities);

    /**
     * 修改数据库中对象的状态
     * @param entity 要修改的目标对象
     */
    public void update (T entity);

    /**
     * 修改数据库中对象的状态
     * @param entities 要修改的目标对象
     */
    public void update (T... entities);

    /**
     * 修改数据库中对象的状态
     * @param entities 要修改的目标对象
     */
    public void update (Collection<T> entities);


    /**
     * 从数据库中删除一个对象
     * @param entity 要删除的目标对象
     */
    public void delete (T entity);

    /**
     * 从数据库中删除一组对象
     * @param entities 要删除的目标对象
     */
    public void delete (T... entities);
    /**
     * 从数据库中删除一组对象
     * @param entities 要删除的目标对象
     */
    public void delete (Collection<T> entities);

    /**
     * 根据主键值，从数据库中获取对象
     * @param id 对象的主键值
     * @return 目标对象
     */
    public T get (PK id);

    /**
     * 根据查询条件，从数据库中获取一个对象
     * @param parameters 查询条件
     * @return 目标对象
     */
    public T get (Parameter... parameters);

    /**
     * 根据查询条件，从数据库中获取一个对象
     * @param parameters 查询条件
     * @return 目标对象
     */
    public T get (Collection<Parameter> parameters);

    /**
     * 根据查询条件，从数据库中获取一个对象
     * @param parameters 查询条件
     * @param sort 排序条件
     * @return 目标对象
     */
    public T get (Sort sort, Parameter... parameters);

    /**
     * 根据查询条件，从数据库中获取一个对象
     * @param parameters 查询条件
     * @param sort 排序条件
     * @return 目标对象
     */
    public T get (Sort sort, Collection<Parameter> parameters);

    /**
     * 根据主键值，检查对象是否存在于数据库中
     * @param id 对象的主键值
     * @return 目标是否存在
     */
    public boolean exists (PK id);

    /**
     * 根据查询条件检查对象是否存在于数据库中
     * @param parameters 查询条件
     * @return 目标是否存在
     */
    public boolean exists (Parameter... parameters);

    /**
     * 根据查询条件检查对象是否存在于数据库中
     * @param parameters 查询条件
     * @return 目标是否存在
     */
    public boolean exists (Collection<Parameter> parameters);

    /**
     * The shown implementation runs this with no conditions, so it returns every entity in the
     * given sort order.
     */
    public List<T> find (Sort... sort);

    /**
     * A List argument selects this overload rather than find(Collection<Sort>, Parameter...),
     * because Java tries overloads without varargs first.
     */
    public List<T> find (List<Sort> sort);

    /**
     * 从数据库中，根据查询条件获取对象集合
     * @param parameters 查询条件
     * @return 查询结果对象的集合
     */
    public List<T> find (Parameter... parameters);

    /**
     * 从数据库中，根据查询条件获取对象集合
     * @param parameters 查询条件
     * @return 查询结果对象的集合
     */
    public List<T> find (Collection<Parameter> parameters);

    /**
     * 从数据库中，根据查询条件获取对象集合
     * @param sorts 排序条件
     * @param parameters 查询条件
     * @return 查询结果对象的集合
     */
    public List<T> find (Collection<Sort> sorts, Parameter... parameters);

    /**
     * 从数据库中，根据查询条件获取对象集合
     * @param sorts 排序条件
     * @param parameters 查询条件
     * @return 查询结果对象的集合
     */
    public List<T> find (Collection<Sort> sorts, Collection<Parameter> parameters);

    /**
     * Paged counterparts of the list queries. pageNo picks which page and pageSize sets how many
     * rows each page holds.
     */
    public IDataCollection<T> find (int pageNo, int pageSize, Parameter... parameters);

    public IDataCollection<T> find (int pageNo, int pageSize, Collection<Parameter> parameters);

    public IDataCollection<T> find (int pageNo, int pageSize, Sort sort, Parameter... parameters);

    public IDataCollection<T> find (int pageNo, int pageSize, Sort sort, Collection<Parameter> parameters);

    public IDataCollection<T> find (int pageNo, int pageSize, Collection<Sort> sorts, Parameter... parameters);

    public IDataCollection<T> find (int pageNo, int pageSize, Collection<Sort> sorts, Collection<Parameter> parameters);

    /**
     * Bulk HQL update that runs outside the entity save, update and delete methods.
     */
    public int executeUpdate (String hql, Parameter... parameters);

    public int executeUpdate (String hql, Collection<Parameter> parameters);

    /**
     * The result stays a raw List because an HQL projection need not produce T.
     */
    @SuppressWarnings ("unchecked")
    public List executeQuery (String hql, Parameter... parameters);

    public List executeQuery (String hql, Collection<Parameter> parameters);

    public IDataCollection executeQuery (int pageNo, int pageSize, String hql, Parameter... parameters);

    public IDataCollection executeQuery (int pageNo, int pageSize, String hql, Collection<Parameter> parameters);

    /**
     * The jpa flag is only passed through to the DAO; the collection form below is converted to an
     * array first.
     */
    public IDataCollection executeQuery (boolean jpa, int pageNo, int pageSize, String hql, Parameter... parameters);

    public IDataCollection executeQuery (boolean jpa, int pageNo, int pageSize, String hql, Collection<Parameter> parameters);

    /**
     * Native SQL updates, which bypass the HQL layer.
     */
    public int executeNativeUpdate (String sql, Parameter... parameters);

    public int executeNativeUpdate (String sql, Collection<Parameter> parameters);

    public List<Map<String, Object>> executeNativeQuery (String sql, Parameter...parameters);

    public List<Map<String, Object>> executeNativeQuery (String sql, Collection<Parameter> parameters);

    /**
     * The paged native query returns rows as maps, not entities.
     */
    public IDataCollection<Map<String, Object>> executeNativeQuery (int pageNo, int pageSize, String sql, Parameter...parameters);

    public IDataCollection<Map<String, Object>> executeNativeQuery (int pageNo, int pageSize, String sql, Collection<Parameter> parameters);

    /**
     * 根据主键，获取对象
     * @param <C> 要获取的对象的类型
     * @param type
     * @param pk 主键
     * @return 目标对象
     */
    public <C> C get (Class<C> type, Serializable pk);

    /**
     * 保存对象到数据库
     * @param <C> 对象类型
     * @param type 对象类型
     * @param entities 目标对象列表
     */
    public <C> void save (Class<C> type, C... entities);

    /**
     * 保存对象到数据库
     * @param <C> 对象类型
     * @param type 对象类型
     * @param entities 目标对象列表
     */
    public <C> void save (Class<C> type, Collection<C> entities);

    /**
     * 修改数据库中的记录
     * @param <C>
     * @param type 对象类型
     * @param entities 要修改的记录集合（操作之前记录已经存在）
     */
    public <C> void update (Class<C> type, C... entities);

    /**
     * 修改数据库中的记录
     * @param <C>
     * @param type 对象类型
     * @param entities 要修改的记录集合（操作之前记录已经存在）
     */
    public <C> void update (Class<C> type, Collection<C> entities);

    /**
     * Returns a single Number, from HQL here and from native SQL in the forms below.
     */
    public Number executeScale (String hql, Collection<Parameter> parameters);

    public Number executeScale (String hql, Parameter... parameters);

    public Number executeNativeScale (String sql, Collection<Parameter> parameters);

    public Number executeNativeScale (String sql, Parameter... parameters);
}
