package org.telteria.persistence.hibernate.dao.impl;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.telteria.persistence.IGenericDao;
import org.telteria.persistence.Operator;
import org.telteria.persistence.Parameter;
import org.telteria.persistence.Sort;
import org.telteria.persistence.hibernate.finder.IFinderArgumentTypeFactory;
import org.telteria.persistence.hibernate.finder.IFinderExecutor;
import org.telteria.persistence.hibernate.finder.IFinderNamingStrategy;
import org.telteria.util.IDataCollection;
import org.telteria.util.ListDataCollection;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.dialect.Dialect;
import org.hibernate.impl.SessionImpl;
import org.hibernate.transform.Transformers;
import org.hibernate.type.Type;
import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

/**
 * Generic DAO for one entity type, built on the Hibernate session provided by Spring's
 * HibernateDaoSupport. It also runs finder methods through mapped named queries. Methods without a
 * Class argument work on type; those taking a Class accept any mapped class.
 */
public class GenericHibernateDaoImpl <T, PK extends Serializable> extends HibernateDaoSupport implements IGenericDao<T, PK>, IFinderExecutor {
    protected Class<T> type;
    private IFinderArgumentTypeFactory argumentTypeFactory;
    private IFinderNamingStrategy namingStrategy;
    //~ ------------------------------------------------------------------------------------------------------------- 构造器
    public GenericHibernateDaoImpl (Class<T> type) {
        // The entity class used by get and as the FROM target of every generated query.
        this.type = type;
    }
    /*~ ----------------------------------------------------------------------------------------------------------------
    interface 实现
    ---------------------------------------------------------------------------------------------------- */
    /**
     * 保存一个实体对象到数据库。
     *
     * @param   o   实体对象
     * @return  该对象的键值
     */
    @SuppressWarnings("unchecked")
    @Override public PK save (T o) {
        // Returns the identifier that Hibernate assigns on save.
        return (PK) getSession ().save (o);
    }

    /**
     * 批量保存多个实体对象到数据库。
     *
     * @param o 实体对象
     * @see #save(Collection)
     */
    @Override public void save (T... o) {
        // Arrays.asList wraps the array without copying it, and the elements are then saved in
        // order.
        save (Arrays.asList (o));
    }

    /**
     * 保存多个实体对象到数据库。
     *
     * @param   o   实体对象
     */
    @Override public void save (Collection<T> o) {
        Session session = getSession ();
        for (T t : o) session.save (t);
    }

    /**
     * 更新特定的对象到数据库。
     *
     * @param   o   数据实体对象
     * @see #update(Collection)
     */
    @Override public void update (T o) {
        getSession ().update (o);
    }

    /**
     * 批量更新多个特定的对象到数据库。
     *
     * @param   o   数据实体对象
     * @see #update(Collection)
     */
    @Override public void update (T... o) {
        update (Arrays.asList (o));
    }

    /**
     * 更新多个特定的对象到数据库。
     *
     * @param   o   数据实体对象
     */
    @Override public void update (Collection<T> o) {
        Session session = getSession ();
        for (T t : o) session.update (t);
    }

    /**
     * 将特定的数据实体对象共 数据库中删除。
     *
     * @param   o   数据实体对象
     * @see #delete(Collection)
     */
    @Override public void delete (T o) {
        getSession ().delete (o);
    }

    /**
     * 将一组特定的数据实体对象共 数据库中删除。
     *
     * @param   o   数据实体对象
     * @see #delete(Collection)
     */
    @Override public void delete (T... o) {
        delete (Arrays.asList (o));
    }

    /**
     * 将特定的数据实体对象共 数据库中删除。
     *
     * @param   o   数据实体对象
     */
    @Override public void delete (Collection<T> o) {
        Session session = getSession ();
        for (T t : o) session.delete (t);
    }

    /**
     * 根据 键值 查找特定的 数据实体对象。
     *
     * @param   id  键值。
     *
     * @return  如果指定的 键值 在数据库中存在，则返回该实体对象；否则返回 null。
     */
    @SuppressWarnings("unchecked")
    @Override public T get (PK id) {
        return (T) getSession ().get (type, id);
    }

    /**
     * 根据 参数 查找特定的 数据实体对象。
     * <p><b>返回数据</b><br />
     *       该方法永远只回返回一条数据。如果查询条件存在多条匹配数据，则只返回第一条。
     * </p>
     *
     * @param   parameters  查询参数
     *
     * @return  符合条件的对象。如果指定的条件在数据在存在，则返回该对象；否则返回 null。
     *
     * @see #get(Sort, Parameter...)
     */
    @SuppressWarnings("unchecked")
    @Override public T get (Parameter... parameters) {
        Query query = buildQuery (type, null, Arrays.asList (parameters));
        // Only one row is fetched. Without a sort, which row comes first is up to the database.
        query.setMaxResults (1);

        List list = query.list ();
        return list.size () > 0 ? (T) list.get (0) : null;
    }

    @SuppressWarnings("unchecked")
    @Override public T get (Collection<Parameter> parameters) {
        return get (toParameterArray (parameters));
    }

    /**
     * 根据 参数 查找特定的 数据实体对象。
     * <p><b>返回数据</b><br />
     *       该方法永远只回返回一条数据。如果查询条件存在多条匹配数据，则只返回第一条。
     * </p>
     *
     * @param   parameters  查询参数
     * @param   sort        排序
     *
     * @return  符合条件的对象。如果指定的条件在数据在存在，则返回该对象；否则返回 null。
     *
     * @see #get(Parameter...)
     */
    @SuppressWarnings("unchecked")
    @Override public T get (Sort sort, Parameter... parameters) {
        Query query = buildQuery (type, Arrays.asList (sort), Arrays.asList (parameters));
        // With the sort applied, the first row in that order is returned.
        query.setMaxResults (1);

        List list = query.list ();
        return list.size () > 0 ? (T) list.get (0) : null;
    }

    @SuppressWarnings("unchecked")
    @Override public T get (Sort sort, Collection<Parameter> parameters) {
        return get (sort, toParameterArray (parameters));
    }

    /**
     * 判断特定 键值 的数据是否存在。
     *
     * @param   id  键值。
     *
     * @return  如果 键值 存在，则返回 true；否则返回 false。
     */
    @Override public boolean exists (PK id) {
        // This loads the whole entity just to test whether it exists.
        return get (id) != null;
    }

    /**
     * 根据查询条件判断特定的数据是否存在。如果数据存在，则返回真值，否则返回假。
     *
     * @param   parameters  查询参数。
     *
     * @return  如果指定的条件存在，则返回 true；否则返回 false
     *
     * @throws  NullPointerException 如果指定的 <code>parameters</code> 为 null 时
     */
    @Override public boolean exists (Parameter... parameters) {
        // This runs a count query with the same conditions that find would use.
        return getCount (type, Arrays.asList (parameters)) > 0;
    }

    /**
     * 根据查询条件判断特定的数据是否存在。如果数据存在，则返回真值，否则返回假。
     *
     * @param   parameters  查询参数。
     *
     * @return  如果指定的条件存在，则返回 true；否则返回 false
     *
     * @throws  NullPointerException 如果指定的 <code>parameters</code> 为 null 时
     */
    @Override public boolean exists (Collection<Parameter> parameters) {
        return exists (toParameterArray (parameters));
    }

    /**
     * 根据 参数 查找特定的 数据实体对象列表。
     *
     * @param   parameters  查询参数，缺省为查询所有数据。
     *
     * @return  符合条件的对象列表。如果指定的条件在数据在存在，则返回这些对象；否则返回空列表。
     */
    @SuppressWarnings("unchecked")
    @Override public List<T> find (Parameter... parameters) {
        Query query = buildQuery (type, null, Arrays.asList (parameters));
        return query.list ();
    }

    /**
     * 根据 参数 查找特定的 数据实体对象列表。
     *
     * @param   parameters  查询参数，缺省为查询所有数据。
     *
     * @return  符合条件的对象列表。如果指定的条件在数据在存在，则返回这些对象；否则返回空列表。
     */
    @SuppressWarnings("unchecked")
    @Override public List<T> find (Collection<Parameter> parameters) {
        return find (toParameterArray (parameters));
    }

    @SuppressWarnings("unchecked")
    @Override public List<T> find (Collection<Sort> sorts, Parameter... parameters) {
        return find (sorts, Arrays.asList (parameters));
    }

    @SuppressWarnings("unchecked")
    @Override public List<T> find (Collection<Sort> sorts, Collection<Parameter> parameters) {
        return buildQuery (type, sorts, parameters).list ();
    }

    /**
     * 批量查询分页数据
     *
     * @param   pageNo      页号，从 1 开始。
     * @param   pageSize    每页记录数
     * @param   parameters  查询参数，缺省为查询所有数据。
     *
     * @return  符合条件的一页数据。
     */
    @Override public IDataCollection<T> find (int pageNo, int pageSize, Parameter... parameters) {
        return find (pageNo, pageSize, Arrays.asList (parameters));
    }

    /**
     * 批量查询分页数据
     *
     * @param   pageNo      页号，从 1 开始。
     * @param   pageSize    每页记录数
     * @param   parameters  查询参数，缺省为查询所有数据。
     *
     * @return  符合条件的一页数据。
     */
    @Override
    public IDataCollection<T> find (int pageNo, int pageSize, Collection<Parameter> parameters) {
        return find (pageNo, pageSize, (Collection<Sort>) null, parameters);
    }

    /**
     * 批量查询排序的分页数据。
     *
     * @param   pageNo      页号
     * @param   pageSize    每页记录数
     * @param   sort        排序条件
     * @param   parameters  其它参数
     *
     * @return  记录列表
     *
     * @see #find(int, int, Parameter...)
     */
    @Override
    public IDataCollection<T> find (int pageNo, int pageSize, Sort sort, Parameter... parameters) {
        return find (pageNo, pageSize, Arrays.asList (sort), Arrays.asList (parameters));
    }

    /**
     * 批量查询排序的分页数据。
     *
     * @param   pageNo      页号
     * @param   pageSize    每页记录数
     * @param   sort        排序条件
     * @param   parameters  其它参数
     *
     * @return  记录列表
     *
     * @see #find(int, int, Parameter...)
     */
    @Override
    public IDataCollection<T> find (int pageNo, int pageSize, Sort sort, Collection<Parameter> parameters) {
        return find (pageNo, pageSize, sort, toParameterArray (parameters));
    }

    /**
     * 批量查询排序的分页数据。
     *
     * @param   pageNo      页号
     * @param   pageSize    每页记录数
     * @param   sort        排序条件
     * @param   parameters  其它参数
     *
     * @return  记录列表
     *
     * @see #find(int, int, Parameter...)
     */
    @Override
    public IDataCollection<T> find (int pageNo, int pageSize, Collection<Sort> sort, Parameter... parameters) {
        return find (pageNo, pageSize, sort, Arrays.asList (parameters));
    }

    /**
     * 批量查询排序的分页数据。
     *
     * @param   pageNo      页号
     * @param   pageSize    每页记录数
     * @param   sort        排序条件
     * @param   parameters  其它参数
     *
     * @return  记录列表
     *
     * @see #find(int, int, Parameter...)
     */
    @SuppressWarnings("unchecked")
    @Override
    public IDataCollection<T> find (int pageNo, int pageSize, Collection<Sort> sort, Collection<Parameter> parameters) {
        // The total and the page come from two separate queries built from the same conditions.
        int count = getCount (type, parameters);
        Query query = buildQuery (type, pageSize, pageNo, sort, parameters);

        List<T> list = query.list ();
        ListDataCollection<T> ret = new ListDataCollection<> ();
        ret.setData (list);
        ret.setPageNo (pageNo);
        ret.setPageSize (pageSize);
        ret.setTotalRows (count);

        return ret;
    }

    /**
     * HQL 形式执行的 update, delete 语句查询
     *
     * @param   hql         HQL 字符串
     * @param   parameters  其它参数，将按照参数名填充到 HQL 中。
     *
     * @return  和 update, delete 一样的返回值。表示该语句执行后影响的记录数。
     */
    @Override public int executeUpdate (String hql, Parameter... parameters) {
        Query query = getSession ().createQuery (hql);
        setQueryParameters (query, parameters);
        return query.executeUpdate ();
    }

    /**
     * HQL 形式执行的 update, delete 语句查询
     *
     * @param   hql         HQL 字符串
     * @param   parameters  其它参数，将按照参数名填充到 HQL 中。
     *
     * @return  和 update, delete 一样的返回值。表示该语句执行后影响的记录数。
     */
    @Override public int executeUpdate (String hql, Collection<Parameter> parameters) {
        return executeUpdate (hql, toParameterArray (parameters));
    }

    /**
     * HQL 形式执行查询。
     *
     * @param   hql         HQL 字符串。
     * @param   parameters  其它参数，将按照参数名填充到 HQL 中
     *
     * @return  查询结构。
     */
    @SuppressWarnings("unchecked")
    @Override public List executeQuery (String hql, Parameter... parameters) {
        Query query = getSession ().createQuery (hql);
        for (Parameter p : parameters) {
            // Arrays and collections are bound as value lists, the same rule setQueryParameters
            // uses.
            if (isArray (p.value)) {
                query.setParameterList (p.name, toArray (p.value));
            } else if (p.value instanceof Collection) {
                query.setParameterList (p.name, (Collection<?>) p.value);
            } else {
                query.setParameter (p.name, p.value);
            }
        }
        return query.list ();
    }

    /**
     * HQL 形式执行查询。
     *
     * @param   hql         HQL 字符串。
     * @param   parameters  其它参数，将按照参数名填充到 HQL 中
     *
     * @return  查询结构。
     */
    @SuppressWarnings("unchecked")
    @Override public List executeQuery (String hql, Collection<Parameter> parameters) {
        return executeQuery (hql, toParameterArray (parameters));
    }

    /**
     * HQL 形式执行分页查询
     *
     * @param   pageNo      当前页码
     * @param   pageSize    每页记录数
     * @param   hql         HQL 字符串。
     * @param   parameters  其它参数，将按照参数名填充到 HQL 中
     *
     * @return  查询结构。
     */
    @SuppressWarnings("unchecked")
    @Override public IDataCollection executeQuery (int pageNo, int pageSize, String hql, Parameter... parameters) {
        // Uses the checked count, which handles GROUP BY.
        return executeQuery (false, pageNo, pageSize, hql, parameters);
    }

    // fast 为 true 时直接取 COUNT 查询的第一行结果，不检查 GROUP BY
    @Override public IDataCollection executeQuery (boolean fast, int pageNo, int pageSize, String hql, Parameter... parameters) {
        String count_hql;
        // The count query keeps the text after the first " from " and before the first " order by
        // ", both found regardless of letter case. For example, "select u from User u where u.age
        // > :a order by u.name" becomes "SELECT COUNT(*) FROM User u where u.age > :a". The
        // ordering is dropped because a count does not need it.
        int from = hql.toLowerCase ().indexOf (" from ");
        int order = hql.toLowerCase ().indexOf (" order by ");
        if (order < 0) {
            count_hql = "SELECT COUNT(*) FROM " + hql.substring (from + " from ".length ());
        } else {
            count_hql = "SELECT COUNT(*) FROM " + hql.substring (from + " from ".length (), order);
        }
        Query query = getSession ().createQuery (count_hql);
        setQueryParameters (query, parameters);

        // With a GROUP BY, the count query yields one row per group, so the total is the number of
        // rows rather than the first row's value. When fast is true this check is skipped and the
        // first row is always read as the total.
        Matcher matcher = GROUP_BY.matcher (count_hql);
        List list = query.list ();
        int count;
        if (fast) {
            count = list.size () > 0 ? ((Number) list.get (0)).intValue () : 0;
        } else {
            if (matcher.find ()) {
                count = list.size ();
            } else {
                if (list.size () > 0) {
                    count = ((Number) list.get (0)).intValue ();
                } else {
                    count = 0;
                }
            }
        }

        ListDataCollection dc = new ListDataCollection ();
        dc.setPageNo (pageNo);
        dc.setPageSize (pageSize);
        dc.setTotalRows (count);

        // When nothing matches, the page query is skipped and the result carries only a total of
        // 0.
        if (count == 0) return dc;

        query = getSession ().createQuery (hql);
        setQueryParameters (query, parameters);

        // Pages start at 1, and the first row is (pageNo - 1) * pageSize. Page 3 with a page size
        // of 20 starts at row 40.
        query.setFirstResult ((pageNo - 1) * pageSize);
        query.setMaxResults (pageSize);

        dc.setData (query.list ());

        return dc;
    }

    /**
     * HQL 形式执行分页查询
     *
     * @param   pageNo      当前页码
     * @param   pageSize    每页记录数
     * @param   hql         HQL 字符串。
     * @param   parameters  其它参数，将按照参数名填充到 HQL 中
     *
     * @return  查询结构。
     */
    @Override public IDataCollection executeQuery (int pageNo, int pageSize, String hql, Collection<Parameter> parameters) {
        return executeQuery (pageNo, pageSize, hql, toParameterArray (parameters));
    }

    /**
     * SQL 形式执行的 update, delete 语句查询
     *
     * @param   sql         SQL 字符串
     * @param   parameters  其它参数，将按照参数名填充到 SQL 中。
     *
     * @return  和 update, delete 一样的返回值。表示该语句执行后影响的记录数。
     */
    @Override public int executeNativeUpdate (String sql, Parameter... parameters) {
        SQLQuery query = getSession ().createSQLQuery (sql);
        setQueryParameters (query, parameters);
        return query.executeUpdate ();
    }

    /**
     * SQL 形式执行的 update, delete 语句查询
     *
     * @param   sql         SQL 字符串
     * @param   parameters  其它参数，将按照参数名填充到 SQL 中。
     *
     * @return  和 update, delete 一样的返回值。表示该语句执行后影响的记录数。
     */
    @Override public int executeNativeUpdate (String sql, Collection<Parameter> parameters) {
        return executeNativeUpdate (sql, parameters.toArray (new Parameter [parameters.size ()]));
    }

    /**
     * SQL 形式执行 SQL 查询
     *
     * @param   sql         SQL 字符串。
     * @param   parameters  其它参数，将按照参数名填充到 SQL 中
     *
     * @return  查询结构。
     */
    @Override
    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> executeNativeQuery (String sql, Parameter... parameters) {
        SQLQuery query = getSession ().createSQLQuery (sql);

        setQueryParameters (query, parameters);
        // Each row becomes a map from column alias to value.
        query.setResultTransformer (Transformers.ALIAS_TO_ENTITY_MAP);

        return query.list ();
    }

    /**
     * SQL 形式执行 SQL 查询
     *
     * @param   sql         SQL 字符串。
     * @param   parameters  其它参数，将按照参数名填充到 SQL 中
     *
     * @return  查询结构。
     */
    @Override
    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> executeNativeQuery (String sql, Collection<Parameter> parameters) {
        return executeNativeQuery (sql, parameters.toArray (new Parameter [parameters.size ()]));
    }

    /**
     * SQL 形式执行分页查询
     *
     * @param   pageNo      当前页码
     * @param   pageSize    每页记录数
     * @param   sql         SQL 字符串。
     * @param   parameters  其它参数，将按照参数名填充到 SQL 中
     *
     * @return  查询结构。
     */
    @Override
    @SuppressWarnings("unchecked")
    public IDataCollection<Map<String, Object>> executeNativeQuery (int pageNo, int pageSize, String sql, Parameter... parameters) {
        ListDataCollection<Map<String, Object>> dc = new ListDataCollection<> ();
        dc.setPageNo (pageNo);
        dc.setPageSize (pageSize);
        // The given SQL is wrapped as a derived table, so any native select can be counted without
        // parsing it.
        String count_sql = "SELECT COUNT(*) FROM (" + sql + ")";

        Dialect dialect = ((SessionImpl) getSession ()).getFactory ().getDialect ();
        String dbType = dialect.getClass ().getName ().toLowerCase ();
        // The dialect class name is matched without regard to case. For PostgreSQL the derived
        // table gets an alias, which that database requires.
        if (dbType.indexOf ("postgres") != -1) {
            count_sql += " as _count";
        }
        // The same parameters are bound to both the count query and the page query.
        int count = executeNativeScale (count_sql, parameters).intValue ();

        dc.setTotalRows (count);
        if (count == 0) return dc;

        SQLQuery query = getSession ().createSQLQuery (sql);

        // Paging is 1-based here too: page 2 with a page size of 50 starts at row 50.
        int start = (pageNo - 1) * pageSize;
        query.setFirstResult (start);
        query.setMaxResults (pageSize);

        query.setResultTransformer (Transformers.ALIAS_TO_ENTITY_MAP);

        setQueryParameters (query, parameters);

        List list = query.list ();
        dc.setData (list);

        return dc;
    }

    /**
     * SQL 形式执行分页查询
     *
     * @param   pageNo      当前页码
     * @param   pageSize    每页记录数
     * @param   sql         SQL 字符串。
     * @param   parameters  其它参数，将按照参数名填充到 SQL 中
     *
     * @return  查询结构。
     */
    @SuppressWarnings("unchecked")
    @Override public IDataCollection<Map<String, Object>> executeNativeQuery (int pageNo, int pageSize, String sql, Collection<Parameter> parameters) {
        return executeNativeQuery (pageNo, pageSize, sql, parameters.toArray (new Parameter [parameters.size ()]));
    }

    @SuppressWarnings("unchecked")
    @Override public <C> C get (Class<C> type, Serializable pk) {
        return (C) getSession ().get (type, pk);
    }

    @Override public <C> void save (Class<C> type, C... instances) {
        for (C c : instances) {
            getSession ().save (c);
        }
    }

    @Override public <C> void save (Class<C> type, Collection<C> instances) {
        for (C c : instances) {
            getSession ().save (c);
        }
    }

    @Override public <C> void update (Class<C> type, C... instances) {
        Session session = getSession ();
        for (C c : instances) {
            session.update (c);
        }
    }

    @Override public <C> void update (Class<C> type, Collection<C> instances) {
        Session session = getSession ();
        for (C c : instances) {
            session.update (c);
        }
    }

    @SuppressWarnings("unchecked")
    @Override public Number executeScale (String hql, Collection<Parameter> parameters) {
        return executeScale (hql, parameters.toArray (new Parameter [parameters.size ()]));
    }

    @SuppressWarnings("unchecked")
    @Override public Number executeScale (String hql, Parameter... parameters) {
        Query query = getSession ().createQuery (hql);
        setQueryParameters (query, parameters);
        List list = query.list ();
        // An empty result yields 0 instead of null.
        return list.size () == 0 ? 0 : (Number) list.get (0);
    }

    @SuppressWarnings("unchecked")
    @Override public Number executeNativeScale (String sql, Collection<Parameter> parameters) {
        return executeNativeScale (sql, parameters.toArray (new Parameter [parameters.size ()]));
    }

    @Override public Number executeNativeScale (String sql, Parameter... parameters) {
        Query query = getSession ().createSQLQuery (sql);
        setQueryParameters (query, parameters);
        List list = query.list ();
        // An empty result yields 0 instead of null.
        return list.size () == 0 ? 0 : (Number) list.get (0);
    }

    /*~ ----------------------------------------------------------------------------------------------------------------
    protected
    ---------------------------------------------------------------------------------------------------- */
    /**
     * 根据 hibernate 语法，将 create/list 的 list 转换为数据表形式的 List。
     * hibernate 返回的 list 中，有可能每一条数据是数组形式的，有可能是单个数据形式的。
     * 因此需要进行二次转换。
     *
     * @param   list    create.list() 直接得到的 List
     * @param   aliases 别名
     *
     * @return  转换后的 List
     */
    @SuppressWarnings({"unchecked", "SuspiciousMethodCalls"})
    protected List<Map<String, Object>> convertList (List list, String [] aliases) {
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>> ();
        // A null or empty alias array falls back to index keys.
        boolean useAlias = aliases != null && aliases.length > 0;
        for (Object row : list) {
            Class c = row.getClass ();

            Map<String, Object> map = new HashMap<String, Object> ();

            // An array row becomes one map entry per column, keyed by alias or by index ("0", "1",
            // ...). Null columns are left out, so containsKey is false for them. When aliases are
            // given, there must be at least as many as there are columns in each row.
            if (c.isArray ()) {
                int length = Array.getLength (row);
                for (int i = 0; i < length; i++) {
                    String key = useAlias ? aliases [i] : String.valueOf (i);
                    Object value = Array.get (row, i);
                    if (value != null) {
                        map.put (key, value);
                    }
                }
            } else {
                // A scalar row is stored under the first alias, or under "0" when there are no
                // aliases.
                map.put (useAlias ? aliases [0] : "0", row);
            }
            data.add (map);
        }
        return data;
    }

    /**
     * 构建查询。
     *
     * @param   type        查询的数据类型
     * @param   sort        排序字段
     * @param   parameters  查询参数
     *
     * @return  构造的 Query
     */
    protected Query buildQuery (Class type, Collection<Sort> sort, Collection<Parameter> parameters) {
        return buildQuery (type, -1, -1, sort, parameters);
    }

    /**
     * 构建查询。
     *
     * @param   type        查询的数据类型
     * @param   pageSize    每页记录数
     * @param   pageNo      页号
     * @param   sort        排序条件
     * @param   parameters  查询参数
     *
     * @return  构造的 Query
     */
    protected Query buildQuery (Class type, int pageSize, int pageNo, Collection<Sort> sort, Collection<Parameter> parameters) {
        Map<String, Object> map = new HashMap<String, Object> ();

        StringBuilder builder = new StringBuilder ();
        // The entity is always aliased as "t", which matches the prefix passed to buildWhere.
        builder.append ("FROM ").append (type.getName ()).append (" AS t");

        // An empty parameter collection adds no WHERE clause, so every row matches. The collection
        // itself must not be null.
        if (parameters.size () > 0) {
            builder.append (" WHERE ");
            builder.append (buildWhere ("t", map, parameters));
        }

        // Sort field names and directions are written into the HQL text exactly as given, without
        // the "t." prefix.
        if (sort != null && sort.size () > 0) {
            builder.append (" ORDER BY ");
            int index = 0;
            for (Sort s : sort) {
                if (index > 0) builder.append (", ");
                builder.append (s.fieldName).append (" ").append (s.direction);
                index++;
            }
        }

        Query query = getSession ().createQuery (builder.toString ());
        setQueryParameters (query, map);

        // Paging applies only when neither value is -1. The overload without paging passes -1 for
        // both.
        if (pageSize != -1 && pageNo != -1) {
            int first = (pageNo - 1) * pageSize;
            query.setFirstResult (first);
            query.setMaxResults (pageSize);
        }

        return query;
    }

    /**
     * 获取数据总数
     *
     * @param   type        数据类型
     * @param   parameters  查询参数
     *
     * @return  数据总数
     */
    @SuppressWarnings("unchecked")
    protected int getCount (Class type, Collection<Parameter> parameters) {
        StringBuilder builder = new StringBuilder ();
        Map<String, Object> map = new HashMap<String, Object> ();

        builder.append ("SELECT count(*) FROM ").append (type.getName ()).append (" AS t");
        if (parameters.size () > 0) {
            builder.append (" WHERE ").append (buildWhere ("t", map, parameters));
        }

        Query query = getSession ().createQuery (builder.toString ());
        setQueryParameters (query, map);

        List list = query.list ();
        Matcher m = GROUP_BY.matcher (builder);
        // A GROUP BY in the statement, or more than one result row, makes the row count the total.
        // Otherwise the single row holds the count value itself.
        return m.find () ? list.size () : list.size () > 1 ? list.size () : ((Number) list.get (0)).intValue ();
    }

    /**
     * Matches GROUP BY with any surrounding whitespace and any letter case. It is used to
     * recognise grouped count queries, whose results have one row per group.
     */
    protected static final Pattern GROUP_BY = Pattern.compile ("\\s+GROUP\\s+BY\\s+", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
    /**
     * 构造 WHERE 语句。
     *
     * @param   prefix      表的前缀。通常是形如 "T" 这样的字符串。前缀和字段名用点号相连
     * @param   map         参数表
     * @param   parameters  参数
     *
     * @return  构造的 where 语句。
     */
    protected StringBuilder buildWhere (String prefix, Map<String, Object> map, Collection<Parameter> parameters) {
        StringBuilder builder = new StringBuilder ();
        if (parameters.size () != 0) {
            for (Parameter p : parameters) {

                // Conditions are only ever joined with AND.
                if (builder.length () > 0) builder.append (" AND ");
                // A null or blank prefix leaves field names unqualified.
                if (prefix != null && prefix.trim ().length () != 0) {
                    builder.append (prefix).append ('.');
                }

                // The condition text comes from the Parameter's own string form. The keys put into
                // map below must match the placeholder names that text contains.
                builder.append (p);

                // The LIKE variants add wildcards to the value. For "ab", LIKE binds "%ab%",
                // LEFT_LIKE binds "ab%" and RIGHT_LIKE binds "%ab".
                if (p.operator == Operator.LIKE) {
                    map.put (p.name, "%" + p.value + '%');
                } else if (p.operator == Operator.LEFT_LIKE) {
                    map.put (p.name, p.value + "%");
                } else if (p.operator == Operator.RIGHT_LIKE) {
                    map.put (p.name, "%" + p.value);
                } else if (p.operator == Operator.BETWEEN) {
                    // BETWEEN needs an Object[] holding at least two bounds. They are bound under
                    // the name with "1" and "2" appended, e.g. "age1" and "age2".
                    Object [] values = (Object []) p.value;
                    map.put (p.name + "1", values[0]);
                    map.put (p.name + "2", values[1]);
                } else if (p.operator == Operator.IS_NOT_NULL || p.operator == Operator.IS_NULL) {
                    // 空值判断不需要绑定参数
                } else {
                    // Parameters that share a name share one map entry, so the value put last is
                    // the one bound.
                    map.put (p.name, p.value);
                }
            }
        }

        return builder;
    }

    /**
     * 设置查询参数。
     *
     * @param   query   查询对象
     * @param   map     参数表
     */
    @SuppressWarnings({"SuspiciousMethodCalls", "unchecked"})
    protected void setQueryParameters (Query query, Map<String, Object> map) {
        for (String name : map.keySet ()) {
            Object value = map.get (name);
            // Arrays and collections are bound as value lists, as an IN clause expects. Any other
            // value, including null, is bound as a single value.
            if (isArray (value)) {
                query.setParameterList (name, toArray (value));
            } else if (value instanceof Collection) {
                query.setParameterList (name, (Collection<?>) value);
            } else {
                query.setParameter (name, value);
            }

        }
    }

    protected void setQueryParameters (Query query, Parameter... parameters) {
        for (Parameter p : parameters) {
            if (isArray (p.value)) {
                query.setParameterList (p.name, toArray (p.value));
            } else if (p.value instanceof Collection) {
                query.setParameterList (p.name, (Collection<?>) p.value);
            } else {
                query.setParameter (p.name, p.value);
            }
        }
    }

    /*~ ----------------------------------------------------------------------------------------------------------------
    generic finder
    ---------------------------------------------------------------------------------------------------- */
    /**
     * 通过泛型带来的 Finder 功能执行查询
     *
     * @param   method      查询方法（泛型带来的特殊方法）
     * @param   queryArgs   查询参数
     *
     * @return  查询结果
     */
    @SuppressWarnings("unchecked")
    @Override
    public List executeFinder (Method method, Object... queryArgs) {
        Query namedQuery = prepareQuery (method, queryArgs);
        return namedQuery.list ();
    }

    /**
     * 通过泛型带来的 Finder 功能执行查询（使用 iterate）机制
     *
     * @param   method      查询方法（泛型带来的特殊方法）
     * @param   queryArgs   查询参数
     *
     * @return  查询结果
     */
    @SuppressWarnings("unchecked")
    @Override
    public Iterator iterateFinder (Method method, Object... queryArgs) {
        Query namedQuery = prepareQuery (method, queryArgs);
        // iterate returns results through the iterator, loading each entity as it is reached
        // rather than all at once.
        return namedQuery.iterate ();
    }

    /**
     * 从指定的 Method 中获得 Query 对象。
     *
     * @param   method      查询方法
     * @param   queryArgs   查询参数
     *
     * @return  查询结构
     */
    private Query prepareQuery (Method method, Object... queryArgs) {
        // The naming strategy maps the entity type and the finder method to the name of a mapped
        // query. Both it and the argument type factory must be set before any finder call.
        String queryName = getNamingStrategy ().queryNameFromMethod (type, method);
        Query namedQuery = getSession ().getNamedQuery (queryName);
        String [] namedParameters = namedQuery.getNamedParameters ();
        // When the named query declares no named parameters, the arguments are bound by position:
        // argument i goes to placeholder i.
        if (namedParameters.length == 0) {// positional parameters case
            setPositionalParams (namedQuery, queryArgs);
        } else { // named parameters case
            setNamedParams (namedQuery, namedParameters, queryArgs);
        }
        return namedQuery;
    }

    private void setPositionalParams (Query namedQuery, Object... queryArgs) {
        if (queryArgs != null) {
            for (int i = 0; i < queryArgs.length; i++) {
                Object arg = queryArgs [i];
                // When the factory returns a type, the value is bound with that type; otherwise
                // Hibernate infers the type from the value. Positional binding has no separate
                // handling for collections.
                Type argType = getArgumentTypeFactory ().getArgumentType (arg);
                if (argType != null) {
                    namedQuery.setParameter (i, arg, argType);
                } else {
                    namedQuery.setParameter (i, arg);
                }
            }
        }
    }

    /**
     * Argument i binds to the i-th name returned by getNamedParameters. The argument order must
     * therefore follow that array, and there must be no more arguments than names. A type from the
     * factory takes precedence; a collection without one is bound as a value list.
     */
    private void setNamedParams (Query namedQuery, String [] namedParameters, Object [] queryArgs) {
        if (queryArgs != null) {
            for (int i = 0; i < queryArgs.length; i++) {
                Object arg = queryArgs [i];
                Type argType = getArgumentTypeFactory ().getArgumentType (arg);
                if (argType != null) {
                    namedQuery.setParameter (namedParameters [i], arg, argType);
                } else if (arg instanceof Collection<?>) {
                    namedQuery.setParameterList (namedParameters [i], (Collection<?>) arg);
                } else {
                    namedQuery.setParameter (namedParameters [i], arg);
                }
            }
        }
    }

    /*~ ----------------------------------------------------------------------------------------------------------------
    getter / setter...
    ---------------------------------------------------------------------------------------------------- */

    public IFinderNamingStrategy getNamingStrategy () {
        return namingStrategy;
    }

    public void setNamingStrategy (IFinderNamingStrategy namingStrategy) {
        this.namingStrategy = namingStrategy;
    }

    public IFinderArgumentTypeFactory getArgumentTypeFactory () {
        return argumentTypeFactory;
    }

    public void setArgumentTypeFactory (IFinderArgumentTypeFactory argumentTypeFactory) {
        this.argumentTypeFactory = argumentTypeFactory;
    }

    private boolean isArray (Object value) {
        if (value == null) return false;
        Class<?> c = value.getClass ();

        return c.isArray ();
    }

    /**
     * setParameterList takes an Object[] or a Collection. A primitive array cannot be cast to
     * Object[], so each primitive kind is boxed element by element. A non-array value becomes a
     * one-element array, and an Object[] is returned as it is.
     */
    private Object [] toArray (Object value) {
        if (! isArray (value)) {
            return new Object [] {value};
        }

        if (value instanceof long []) {
            long [] arr = (long []) value;
            Long [] ret = new Long [arr.length];
            for (int i = 0; i < arr.length; i++) {
                ret [i] = arr [i];
            }
            return ret;
        }

        if (value instanceof int []) {
            int [] arr = (int []) value;
            Integer [] ret = new Integer [arr.length];
            for (int i = 0; i < arr.length; i++) {
                ret [i] = arr [i];
            }
            return ret;
        }

        if (value instanceof byte []) {
            byte [] arr = (byte []) value;
            Byte [] ret = new Byte [arr.length];
            for (int i = 0; i < arr.length; i++) {
                ret [i] = arr [i];
            }
            return ret;
        }

        if (value instanceof short []) {
            short [] arr = (short []) value;
            Short [] ret = new Short [arr.length];
            for (int i = 0; i < arr.length; i++) {
                ret [i] = arr [i];
            }
            return ret;
        }

        if (value instanceof char []) {
            char [] arr = (char []) value;
            Character [] ret = new Character [arr.length];
            for (int i = 0; i < arr.length; i++) {
                ret [i] = arr [i];
            }
            return ret;
        }

        if (value instanceof boolean []) {
            boolean [] arr = (boolean []) value;
            Boolean [] ret = new Boolean [arr.length];
            for (int i = 0; i < arr.length; i++) {
                ret [i] = arr [i];
            }
            return ret;
        }

        if (value instanceof float []) {
            float [] arr = (float []) value;
            Float [] ret = new Float [arr.length];
            for (int i = 0; i < arr.length; i++) {
                ret [i] = arr [i];
            }
            return ret;
        }

        if (value instanceof double []) {
            double [] arr = (double []) value;
            Double [] ret = new Double [arr.length];
            for (int i = 0; i < arr.length; i++) {
                ret [i] = arr [i];
            }
            return ret;
        }

        return (Object []) value;
    }

    private Parameter [] toParameterArray (Collection<Parameter> coll) {
        // Presizing the array lets toArray fill and return this same array.
        Parameter [] array = new Parameter [coll.size ()];
        return coll.toArray (array);
    }
}
