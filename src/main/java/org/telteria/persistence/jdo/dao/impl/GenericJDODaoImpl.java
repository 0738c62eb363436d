/*
 * Implements the generic DAO contract on JDO through Spring's JdoDaoSupport, for one entity class
 * fixed at construction. Most varargs overloads wrap their arrays with Arrays.asList and hand them
 * to the collection form, and single-Sort overloads wrap the sort the same way. Parameter-based
 * finds build a JDOQL string from toString conditions and bind the values by name through bind,
 * and the paged finds limit rows with setRange. Methods that take query text choose map or array
 * binding by looking for " parameters ". Native SQL goes through executeNative, which pages in
 * memory.
 */
package org.telteria.persistence.jdo.dao.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jdo.JDOHelper;
import javax.jdo.Query;
import javax.jdo.identity.SingleFieldIdentity;

import org.telteria.persistence.IGenericDao;
import org.telteria.persistence.Operator;
import org.telteria.persistence.Parameter;
import org.telteria.persistence.Sort;
import org.telteria.util.IDataCollection;
import org.telteria.util.ListDataCollection;
import org.springframework.orm.ObjectRetrievalFailureException;
import org.springframework.orm.jdo.support.JdoDaoSupport;

@SuppressWarnings ("unchecked")
public class GenericJDODaoImpl<T, PK extends Serializable> extends JdoDaoSupport implements IGenericDao<T, PK> {
    // Entity class of the DAO: the candidate class named in every generated "select from" query,
    // and the class that get(PK) looks up.
    protected Class<T> type;

    // Subclasses pass the entity class because T is erased and cannot be read at run time.
    protected GenericJDODaoImpl (Class<T> type) {
        this.type = type;
    }

    @Override
    public PK save (T object) {
        // The identity is read with JDOHelper.getObjectId from the instance that makePersistent
        // returns, not from the argument.
        Object id = JDOHelper.getObjectId (getJdoTemplate ().makePersistent (object));
        // 单字段主键的标识中取出键值，其它标识本身即为主键
        return (PK) (id instanceof SingleFieldIdentity ? ((SingleFieldIdentity) id).getKeyAsObject () : id);
    }

    @Override
    public void save (Collection<T> objects) {
        getJdoTemplate ().makePersistentAll (objects);
    }

    @Override
    public void save (T... objects) {
        // Arrays.asList wraps the varargs array without copying it; an empty call persists
        // nothing.
        getJdoTemplate ().makePersistentAll (Arrays.asList (objects));
    }

    // Update uses the same makePersistent call as save; JDO makes transient instances persistent
    // and attaches detached ones through that one call.
    @Override
    public void update (T object) {
        getJdoTemplate ().makePersistent (object);
    }

    @Override
    public void update (Collection<T> objects) {
        getJdoTemplate ().makePersistentAll (objects);
    }

    @Override
    public void update (T... objects) {
        getJdoTemplate ().makePersistentAll (Arrays.asList (objects));
    }

    @Override
    public void delete (T object) {
        getJdoTemplate ().deletePersistent (object);
    }

    @Override
    public void delete (Collection<T> objects) {
        getJdoTemplate ().deletePersistentAll (objects);
    }

    @Override
    public void delete (T... objects) {
        getJdoTemplate ().deletePersistentAll (Arrays.asList (objects));
    }

    @Override
    public T get (PK key) {
        // Looks the key up in the entity class through get(Class, Serializable), so a missing key
        // gives null instead of an exception.
        return get (type, key);
    }

    @Override
    public T get (Collection<Parameter> parameters) {
        // Runs the unsorted find, which loads every match; with no order by clause, the datastore
        // decides which match comes first.
        List<T> list = find (parameters);
        if (list != null && list.size () > 0)
            return list.get (0);
        return null;
    }

    @Override
    public T get (Sort sort, Parameter...parameters) {
        return get (sort, Arrays.asList (parameters));
    }

    @Override
    public T get (Sort sort, Collection<Parameter> parameters) {
        List<T> list = find (Arrays.asList (sort), parameters);
        return list == null || list.size () == 0 ? null : list.get (0);
    }

    @Override
    public boolean exists (PK id) {
        // Relies on get returning null for a missing key, because get(Class, Serializable) turns
        // the retrieval failure into null.
        return get (id) != null;
    }

    @Override
    public boolean exists (Parameter... parameters) {
        // Loads all matching rows through find just to test whether there is a first one.
        return get (parameters) != null;
    }

    @Override
    public boolean exists (Collection<Parameter> parameters) {
        return get (parameters) != null;
    }

    @Override
    public T get (Parameter... parameters) {
        return get (Arrays.asList (parameters));
    }

    @Override
    public IDataCollection<T> find (int pageNo, int pageSize, Sort sort, Parameter... parameters) {
        return find (pageNo, pageSize, sort, Arrays.asList (parameters));
    }

    @Override
    public IDataCollection<T> find (int pageNo, int pageSize, Sort sort, Collection<Parameter> parameters) {
        // The same non-null rule applies here: the single sort is wrapped into a one-element list.
        return find (pageNo, pageSize, Arrays.asList (sort), parameters);
    }

    @Override
    public int executeUpdate(String hql, Parameter... parameters) {
        return executeUpdate (hql, Arrays.asList (parameters));
    }

    @Override
    public int executeUpdate (String hql, Collection<Parameter> parameters) {
        Object result;
        // The string is parsed as a single-string JDOQL query; with no parameters it runs as is.
        Query query = getPersistenceManager ().newQuery (hql);
        if (parameters.size () == 0) {
            result = query.execute ();
        } else {
            // Lower-casing lets "PARAMETERS" match too. Because indexOf must be above 0, the
            // keyword needs a space on each side and some text before it. For "delete from Item
            // where qty < q parameters int q" the values go into a map keyed by Parameter.name;
            // without such a clause they go as an array in collection order.
            boolean useMap = hql.toLowerCase ().indexOf (" parameters ") > 0;
            if (useMap) {
                result = query.executeWithMap (asMap (parameters));
            } else {
                result = query.executeWithArray (asArray (parameters));
            }

        }

        // Only a Number result is read as the affected count; a list, null or any other result
        // gives 0.
        if (result instanceof Number) {
            return ((Number)result).intValue ();
        } else {
            return 0;
        }
    }

    @Override
    public List<T> find (Parameter... parameters) {
        return find (Arrays.asList (parameters));
    }

    @Override
    public List<T> find (Collection<Parameter> parameters) {
        // A null sort collection means the query gets no order by clause.
        return find (null, parameters);
    }

    @Override
    public List<T> find (Collection<Sort> sorts, Collection<Parameter> parameters) {
        // Example: Parameter(fieldName "age", operator GT, name "minAge") plus Sort("name", "asc")
        // gives "select from <class> where age > :minAge order by this.name asc", with minAge
        // bound from the map.
        String ql = "select from " + type.getName ();
        // Each Parameter adds one condition, the first after " where " and the rest after " && ";
        // with no parameters the query selects every instance of the class.
        StringBuilder placeholder = new StringBuilder ();
        Map<String, Object> values = new HashMap<String, Object> ();
        for (Parameter parameter : parameters) {
            if (placeholder.length () == 0)
                placeholder.append (" where ");
            else
                placeholder.append (" && ");
            placeholder.append (toString (parameter));
            // Values are keyed by name, so two Parameters with the same name share one map entry,
            // and the later value is bound for both placeholders.
            bind (values, parameter);
        }

        StringBuilder b = new StringBuilder ();
        // Sorts keep the collection's order; the first one is the primary ordering. Fields are
        // qualified with "this.", since a parameter named like the field would shadow it there.
        if (sorts != null && sorts.size () > 0) {
            for (Sort sort : sorts) {
                if (b.length () == 0) {
                    b.append (" order by ");
                } else {
                    b.append (", ");
                }
                b.append ("this.").append (sort.fieldName).append (' ').append (sort.direction);
            }
        }
        ql += placeholder.toString () + b;
        // JdoTemplate.find binds the map entries to the implicit parameters named in the query.
        return (List<T>) getJdoTemplate ().find (ql, values);
    }

    @Override
    public List<T> find (Collection<Sort> sorts, Parameter...parameters) {
        return find (sorts, Arrays.asList (parameters));
    }

    @Override
    public IDataCollection<T> find (int pageNo, int pageSize, Collection<Parameter> parameters) {
        // The cast selects the collection-of-Sort overload, since a bare null would match both the
        // Sort form and the Collection<Sort> form.
        return find (pageNo, pageSize, (Collection<Sort>) null, parameters);
    }

    @Override
    public IDataCollection<T> find (int pageNo, int pageSize, Parameter...parameters) {
        return find (pageNo, pageSize, (Collection<Sort>) null, parameters);
    }

    @Override
    public IDataCollection<T> find (int pageNo, int pageSize, Collection<Sort> sorts, Collection<Parameter> parameters) {
        String ql = "select from " + type.getName ();
        StringBuilder placeholder = new StringBuilder ();
        // The placeholders are implicit parameters, bound through the map by name.
        Set<Parameter> values = new HashSet<Parameter> ();
        for (Parameter parameter : parameters) {
            if (placeholder.length () == 0)
                placeholder.append (" where ");
            else
                placeholder.append (" && ");
            placeholder.append (toString (parameter));
            values.add (parameter);
        }
        StringBuilder b = new StringBuilder ();
        if (sorts != null && sorts.size () > 0) {
            for (Sort sort : sorts) {
                if (b.length () == 0) {
                    b.append (" order by ");
                } else {
                    b.append (", ");
                }
                b.append ("this.").append (sort.fieldName).append (' ').append (sort.direction);
            }
        }
        ql += placeholder.toString () + b;
        Map<String, Object> map = new HashMap<String, Object> ();
        // Binding waits until after the loop and reads the set; because values go in by name, the
        // set's iteration order does not matter.
        for (Parameter p : values) {
            bind (map, p);
        }

        Query query = getPersistenceManager ().newQuery (ql);
        // Page numbers start at 1, and JDO's end is exclusive. pageNo 3, pageSize 10 gives start 20
        // and end 30. A pageNo of 0 or less clamps start to 0 and end to pageSize.
        int start = (pageNo - 1) * pageSize;
        if (start < 0) start = 0;
        int end = pageNo * pageSize;
        if (end < pageSize)
            end = pageSize;
        // setRange limits the rows in the datastore query itself, whereas the native paged query
        // slices in memory.
        query.setRange (start, end);

        List<T> list = (List<T>) query.executeWithMap (map);
        // No total row count is set here, unlike the native paged result.
        ListDataCollection<T> dc = new ListDataCollection<T> ();
        dc.setData (list);
        dc.setPageNo (pageNo);
        dc.setPageSize (pageSize);
        return dc;
    }

    @Override
    public IDataCollection<T> find (int pageNo, int pageSize, Collection<Sort> sorts, Parameter...parameters) {
        return find (pageNo, pageSize, sorts, Arrays.asList (parameters));
    }

    @Override
    public List<T> executeQuery (String jdoQL, Collection<Parameter> parameters) {
        // With an empty collection the query runs with no values at all.
        if (parameters.size () == 0) {
            return (List) getPersistenceManager ().newQuery (jdoQL).execute ();
        } else {
            // Unlike executeUpdate, the " parameters " test here is case-sensitive, so an
            // upper-case PARAMETERS clause takes the array path.
            boolean useMap = jdoQL.indexOf (" parameters ") > 0;
            if (useMap) {
                Map<String, Object> map = new HashMap<String, Object> (parameters.size ());
                for (Parameter p : parameters) {
                    // Values are put as given: unlike bind, a BETWEEN array is not split and
                    // null-check parameters are still added.
                    map.put (p.name, p.value);
                }
                return (List) getPersistenceManager ().newQuery (jdoQL).executeWithMap (map);
            } else {
                Object[] values = new Object[parameters.size ()];
                int index = 0;
                for (Parameter p : parameters) {
                    // Positional values follow the collection's iteration order, which must match
                    // the order of the query's declared parameters.
                    values[index ++] = p.value;
                }
                return (List) getPersistenceManager ().newQuery (jdoQL).executeWithArray (values);
            }
        }
    }

    @Override
    public IDataCollection executeQuery (int pageNo, int pageSize, String hql, Parameter... parameters) {
        return executeQuery (pageNo, pageSize, hql, Arrays.asList (parameters));
    }

    @Override
    public IDataCollection executeQuery (int pageNo, int pageSize, String jdoQL, Collection<Parameter> parameters) {
        Query q = getPersistenceManager ().newQuery (jdoQL);
        // The " parameters " test is case-sensitive here as well. There is no empty-parameter
        // shortcut, so an empty collection runs with an empty array or map.
        boolean useMap = jdoQL.indexOf (" parameters ") > 0;

        List data;
        int start = (pageNo - 1) * pageSize;
        if (start < 0) start = 0;
        int end = pageNo * pageSize;
        if (end < pageSize)
            end = pageSize;
        // The range arithmetic is the same as in the paged find: pageNo 2 and pageSize 20 select
        // rows 20 up to 40.
        q.setRange (start, end);

        if (useMap) {
            data = (List) q.executeWithMap (asMap (parameters));
        } else {
            data = (List) q.executeWithArray (asArray (parameters));
        }
        ListDataCollection ldc = new ListDataCollection ();
        ldc.setData (data);
        ldc.setPageSize (pageSize);
        ldc.setPageNo (pageNo);
        return ldc;
    }

    @Override
    public IDataCollection executeQuery(boolean native_query, int pageNo, int pageSize, String hql, Parameter... parameters) {
        // true runs the text as SQL with in-memory paging; false runs it as JDOQL with setRange.
        return native_query ? executeNativeQuery (pageNo, pageSize, hql, parameters) : executeQuery (pageNo, pageSize, hql, parameters);
    }

    // Renders one condition in JDOQL, with fieldName on the left and the parameter name as an
    // implicit parameter. BETWEEN refers to the name with "1" and "2" appended. IS_NULL and
    // IS_NOT_NULL use no placeholder. LIKE, LEFT_LIKE and RIGHT_LIKE take a plain text fragment,
    // matched as contains, starts with and ends with.
    protected String toString (Parameter p) {
        switch (p.operator) {
            case BETWEEN:
                // For fieldName "age" and name "a" this gives "(age >= :a1 && age <= :a2)", which
                // matches the keys that bind puts.
                return "(" + p.fieldName + " >= :" + p.name + "1 && " + p.fieldName + " <= :" + p.name + "2)";
            case EQ:
                return p.fieldName + " == :" + p.name;
            case NE:
                return p.fieldName + " != :" + p.name;
            case LT:
                return p.fieldName + " < :" + p.name;
            case LE:
                return p.fieldName + " <= :" + p.name;
            case GT:
                return p.fieldName + " > :" + p.name;
            case GE:
                return p.fieldName + " >= :" + p.name;
            case IN:
                // The bound value must be a collection, since JDOQL calls contains on it; for name
                // "ids" and field "id" this gives ":ids.contains (id)".
                return ":" + p.name + ".contains (" + p.fieldName + ")";
            case NOT_IN:
                return "!:" + p.name + ".contains (" + p.fieldName + ")";
            case IS_NULL:
                return p.fieldName + " == null";
            case IS_NOT_NULL:
                return p.fieldName + " != null";
            case LIKE:
                return p.fieldName + ".indexOf (:" + p.name + ") >= 0";
            case LEFT_LIKE:
                return p.fieldName + ".startsWith (:" + p.name + ")";
            case RIGHT_LIKE:
                return p.fieldName + ".endsWith (:" + p.name + ")";
            // An operator with no case renders as an empty string, while bind still puts its
            // value.
            default:
                break;
        }
        return "";
    }

    // Puts the values that toString's placeholders refer to: BETWEEN's two bounds under name + "1"
    // and name + "2", nothing for the null checks.
    private void bind (Map<String, Object> map, Parameter p) {
        if (p.operator == Operator.BETWEEN) {
            // BETWEEN's value must be an Object array that holds at least the lower bound and then
            // the upper bound.
            Object [] values = (Object []) p.value;
            map.put (p.name + "1", values[0]);
            map.put (p.name + "2", values[1]);
        } else if (p.operator != Operator.IS_NULL && p.operator != Operator.IS_NOT_NULL) {
            map.put (p.name, p.value);
        }
    }

    private Map<String, Object> asMap (Collection<Parameter> parameters) {
        // Every parameter's value is put under its name as given, without bind's BETWEEN split or
        // null-check skip; when names repeat, the last value is kept.
        Map<String, Object> map = new HashMap<String, Object> (parameters.size ());
        for (Parameter p : parameters) {
            map.put (p.name, p.value);
        }
        return map;
    }

    private Object[] asArray (Collection<Parameter> parameters) {
        // Values are placed in the collection's iteration order.
        Object[] array = new Object[parameters.size ()];
        int index = 0;
        for (Parameter p : parameters) {
            array[index ++] = p.value;
        }
        return array;
    }

    // Native SQL with the Parameters bound by name; rows come back as resultClass when one is given.
    private Object executeNative (String sql, Collection<Parameter> parameters, Class resultClass) {
        // "javax.jdo.query.SQL" is JDO's language name for native SQL, so the text is sent as SQL
        // rather than parsed as JDOQL.
        Query query = getPersistenceManager ().newQuery ("javax.jdo.query.SQL", sql);
        // With Map.class each row comes back as a Map of its columns; with null the result is left
        // as the query returns it.
        if (resultClass != null) query.setResultClass (resultClass);
        return query.executeWithMap (asMap (parameters));
    }

    @Override
    public int executeNativeUpdate(String sql, Parameter... parameters) {
        return executeNativeUpdate (sql, Arrays.asList (parameters));
    }

    @Override
    public int executeNativeUpdate(String sql, Collection<Parameter> parameters) {
        // The result must be a Number, and its int value is returned as the affected row count.
        return ((Number) executeNative (sql, parameters, null)).intValue ();
    }

    @Override
    public List<Map<String, Object>> executeNativeQuery(String sql, Parameter... parameters) {
        return executeNativeQuery (sql, Arrays.asList (parameters));
    }

    @Override
    public List<Map<String, Object>> executeNativeQuery(String sql, Collection<Parameter> parameters) {
        return (List<Map<String, Object>>) executeNative (sql, parameters, Map.class);
    }

    @Override
    public IDataCollection<Map<String, Object>> executeNativeQuery(int pageNo, int pageSize, String sql, Parameter... parameters) {
        return executeNativeQuery (pageNo, pageSize, sql, Arrays.asList (parameters));
    }

    @Override
    public IDataCollection<Map<String, Object>> executeNativeQuery(int pageNo, int pageSize, String sql, Collection<Parameter> parameters) {
        // DataNucleus ignores setRange on SQL, so all rows are read, counted and sliced to the page.
        List<Map<String, Object>> rows = executeNativeQuery (sql, parameters);
        // With 25 rows, pageNo 3 and pageSize 10 give start 20 and end 25, so the page has 5 rows.
        // pageNo 4 gives start 25 and an empty page, and pageNo 0 starts at row 0.
        int start = Math.min (Math.max ((pageNo - 1) * pageSize, 0), rows.size ());
        ListDataCollection<Map<String, Object>> dc = new ListDataCollection<Map<String, Object>> ();
        // The page is copied into a new ArrayList so that it does not stay a view over the full
        // row list.
        dc.setData (new ArrayList<Map<String, Object>> (rows.subList (start, Math.min (start + pageSize, rows.size ()))));
        dc.setPageNo (pageNo);
        dc.setPageSize (pageSize);
        // totalRows is the count of all rows the SQL returned, not just those on the page.
        dc.setTotalRows (rows.size ());
        return dc;
    }

    @Override
    public <C> C get (Class<C> type, Serializable pk) {
        try {
            return (C) getJdoTemplate ().getObjectById (type, pk);
        } catch (ObjectRetrievalFailureException e) {
            // 主键不存在时返回 null，与 Hibernate 的 get 一致
            return null;
        }
    }

    @Override
    public <C> void save (Class<C> type, C... instances) {
        save (type, Arrays.asList (instances));
    }

    @Override
    public <C> void save (Class<C> type, Collection<C> instances) {
        // The instances go to makePersistentAll as one batch, as in the entity-typed save.
        getJdoTemplate ().makePersistentAll (instances);
    }

    @Override
    public <C> void update (Class<C> type, C... instances) {
        update (type, Arrays.asList (instances));
    }

    @Override
    public <C> void update (Class<C> type, Collection<C> instances) {
        getJdoTemplate ().makePersistentAll (instances);
    }

    @Override
    public Number executeScale (String hql, Collection<Parameter> parameters) {
        // A lone aggregate comes back as the value itself, anything else as a list of rows.
        Object result = getPersistenceManager ().newQuery (hql).executeWithMap (asMap (parameters));
        // A list [42] gives 42 and an empty list gives 0; a null result also gives 0, and anything
        // else is cast to Number.
        return result instanceof List ? first ((List) result) : result == null ? 0 : (Number) result;
    }

    @Override
    public Number executeScale (String hql, Parameter... parameters) {
        return executeScale (hql, Arrays.asList (parameters));
    }

    @Override
    public Number executeNativeScale (String sql, Collection<Parameter> parameters) {
        // Rows come back with no result class; the first row must itself be a Number, such as a
        // lone count column.
        return first ((List) executeNative (sql, parameters, null));
    }

    @Override
    public Number executeNativeScale (String sql, Parameter... parameters) {
        return executeNativeScale (sql, Arrays.asList (parameters));
    }

    // The first row's Number, or 0 when there is no row.
    private Number first (List list) {
        return list.size () == 0 ? 0 : (Number) list.get (0);
    }

    @Override
    public List<T> executeQuery (String jdoQL, Parameter...parameters) {
        return this.executeQuery (jdoQL, Arrays.asList (parameters));
    }
}
