package org.telteria.persistence.jdo.dao.impl;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jdo.Query;

import org.telteria.persistence.IGenericDao;
import org.telteria.persistence.Parameter;
import org.telteria.persistence.Sort;
import org.telteria.util.IDataCollection;
import org.telteria.util.ListDataCollection;
import org.springframework.orm.jdo.support.JdoDaoSupport;

/**
 * Generic DAO over Spring's JDO support; built queries take the form "select from <class name>",
 * with optional where and order by clauses.
 */
@SuppressWarnings ("unchecked")
public class GenericJDODaoImpl<T, PK extends Serializable> extends JdoDaoSupport implements IGenericDao<T, PK> {
    protected Class<T> type;

    // The class named in every built query and used for lookups by key.
    protected GenericJDODaoImpl (Class<T> type) {
        this.type = type;
    }

    @Override
    public PK save (T object) {
        getJdoTemplate ().makePersistent (object);
        return null;
    }

    @Override
    public void save (Collection<T> objects) {
        getJdoTemplate ().makePersistentAll (objects);
    }

    @Override
    public void save (T... objects) {
        getJdoTemplate ().makePersistentAll (Arrays.asList (objects));
    }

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
        return (T) getJdoTemplate ().getObjectById (type, key);
    }

    @Override
    public T get (Collection<Parameter> parameters) {
        // No ordering is applied, so this returns an unspecified first match, or null when nothing
        // matches.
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
        // The single sort becomes a one-element list; returns the first row in that order, or null
        // on an empty result.
        List<T> list = find (Arrays.asList (sort), parameters);
        return list == null || list.size () == 0 ? null : list.get (0);
    }

    @Override
    public boolean exists (PK id) {
        return get (id) != null;
    }

    @Override
    public boolean exists (Parameter... parameters) {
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
        return find (pageNo, pageSize, Arrays.asList (sort), parameters);
    }

    @Override
    public int executeUpdate(String hql, Parameter... parameters) {
        return executeUpdate (hql, Arrays.asList (parameters));
    }

    @Override
    public int executeUpdate (String hql, Collection<Parameter> parameters) {
        Object result;
        Query query = getPersistenceManager ().newQuery (hql);
        // With no parameters the query runs without any bound values.
        if (parameters.size () == 0) {
            result = query.execute ();
        } else {
            // Named binding is used only when the lowercased query contains " parameters " after
            // its first character. Otherwise values bind by position in the collection's iteration
            // order.
            boolean useMap = hql.toLowerCase ().indexOf (" parameters ") > 0;
            if (useMap) {
                result = getPersistenceManager ().newQuery (hql).executeWithMap (asMap (parameters));
            } else {
                result = getPersistenceManager ().newQuery (hql).executeWithArray (asArray (parameters));
            }

        }

        // A result that is not a Number yields 0.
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
        return find (null, parameters);
    }

    @Override
    public List<T> find (Collection<Sort> sorts, Collection<Parameter> parameters) {
        // Example: Parameter(fieldName "age", operator GT, name "minAge") plus Sort("name", "asc")
        // gives "select from <class> where age > minAge order by name asc", with minAge bound from
        // the map.
        String ql = "select from " + type.getName ();
        StringBuilder placeholder = new StringBuilder ();
        Map<String, Object> values = new HashMap<String, Object> ();
        // Conditions are joined with && in iteration order. An empty collection adds no where
        // clause, so every instance matches.
        for (Parameter parameter : parameters) {
            if (placeholder.length () == 0)
                placeholder.append (" where ");
            else
                placeholder.append (" && ");
            placeholder.append (toString (parameter));
            // Values are keyed by name, so a repeated name keeps only its last value.
            values.put (parameter.name, parameter.value);
        }

        StringBuilder b = new StringBuilder ();
        // Sorts keep the collection's order; the first one is the primary ordering.
        if (sorts != null && sorts.size () > 0) {
            for (Sort sort : sorts) {
                if (b.length () == 0) {
                    b.append (" order by ");
                } else {
                    b.append (", ");
                }
                b.append (sort.fieldName).append (' ').append (sort.direction);
            }
        }
        ql += placeholder.toString () + b;
        return (List<T>) getJdoTemplate ().find (ql, values);
    }

    @Override
    public List<T> find (Collection<Sort> sorts, Parameter...parameters) {
        return find (sorts, Arrays.asList (parameters));
    }

    @Override
    public IDataCollection<T> find (int pageNo, int pageSize, Collection<Parameter> parameters) {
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
        // HashSet iteration order is unspecified, so the names in the declared parameter list may
        // appear in any order. Binding goes through the map by name.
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
                b.append (sort.fieldName).append (' ').append (sort.direction);
            }
        }
        ql += placeholder.toString () + b;
        Map<String, Object> map = new HashMap<String, Object> ();
        // Declares each parameter name after the filter and ordering, and maps it to its value for
        // executeWithMap.
        if (values.size () > 0) {
            ql += "parameters ";
            int index = 0;
            for (Parameter p : values) {
                if (index != 0) {
                    ql += ", ";
                }
                ql += p.name;
                map.put (p.name, p.value);
                index ++;
            }
        }

        Query query = getPersistenceManager ().newQuery (ql);
        // Page numbers start at 1. pageNo 3, pageSize 10 gives start 20 and end 29. For pageNo 1,
        // end is 9 and is raised to 10. A pageNo of 0 or less clamps start to 0.
        int start = (pageNo - 1) * pageSize;
        if (start < 0) start = 0;
        int end = pageNo * pageSize - 1;
        if (end < pageSize)
            end = pageSize;
        query.setRange (start, end);

        List<T> list = (List<T>) query.executeWithMap (map);
        // The page is returned with the requested page number and size, even when fewer rows come
        // back.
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
        if (parameters.size () == 0) {
            return (List) getPersistenceManager ().newQuery (jdoQL).execute ();
        } else {
            // This check is case-sensitive, unlike executeUpdate. An upper-case " PARAMETERS "
            // falls back to positional binding.
            boolean useMap = jdoQL.indexOf (" parameters ") > 0;
            if (useMap) {
                Map<String, Object> map = new HashMap<String, Object> (parameters.size ());
                for (Parameter p : parameters) {
                    map.put (p.name, p.value);
                }
                return (List) getPersistenceManager ().newQuery (jdoQL).executeWithMap (map);
            } else {
                // Positional values follow the collection's iteration order, and names are
                // ignored.
                Object[] values = new Object[parameters.size ()];
                int index = 0;
                for (Parameter p : parameters) {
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
        // Same parameter-style detection as the unpaged executeQuery.
        boolean useMap = jdoQL.indexOf (" parameters ") > 0;

        List data;
        // Same paging arithmetic as the paged find. The range is set before execution, so it
        // applies to both binding styles.
        int start = (pageNo - 1) * pageSize;
        if (start < 0) start = 0;
        int end = pageNo * pageSize - 1;
        if (end < pageSize)
            end = pageSize;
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
        return null;
    }

    // Renders one condition, with fieldName on the left and the parameter name as the placeholder.
    // BETWEEN refers to the name with "1" and "2" appended. IS_NULL and IS_NOT_NULL use no
    // placeholder. Any other operator yields an empty string.
    protected String toString (Parameter p) {
        switch (p.operator) {
            case BETWEEN:
                return p.fieldName + " between " + p.name + "1 AND " + p.name + "2";
            case EQ:
                return p.fieldName + " == " + p.name;
            case NE:
                return p.fieldName + " <> " + p.name;
            case LT:
                return p.fieldName + " < " + p.name;
            case LE:
                return p.fieldName + " <= " + p.name;
            case GT:
                return p.fieldName + " > " + p.name;
            case GE:
                return p.fieldName + " >= " + p.name;
            case IN:
                return p.fieldName + " in (" + p.name + ")";
            case NOT_IN:
                return p.fieldName + " not in (" + p.name + ")";
            case IS_NULL:
                return p.fieldName + " is null";
            case IS_NOT_NULL:
                return p.fieldName + " is not null";
            case LIKE:
                return p.fieldName + " like " + p.name;
            default:
                break;
        }
        return "";
    }

    // Keys are parameter names; a later duplicate name replaces an earlier one.
    private Map<String, Object> asMap (Collection<Parameter> parameters) {
        Map<String, Object> map = new HashMap<String, Object> (parameters.size ());
        for (Parameter p : parameters) {
            map.put (p.name, p.value);
        }
        return map;
    }

    // Keeps only the values, in the collection's iteration order.
    private Object[] asArray (Collection<Parameter> parameters) {
        Object[] array = new Object[parameters.size ()];
        int index = 0;
        for (Parameter p : parameters) {
            array[index ++] = p.value;
        }
        return array;
    }

    @Override
    public int executeNativeUpdate(String sql, Parameter... parameters) {
        return 0;
    }

    @Override
    public int executeNativeUpdate(String sql, Collection<Parameter> parameters) {
        return 0;
    }

    @Override
    public List<Map<String, Object>> executeNativeQuery(String sql, Parameter... parameters) {
        return null;
    }

    @Override
    public List<Map<String, Object>> executeNativeQuery(String sql, Collection<Parameter> parameters) {
        return null;
    }

    @Override
    public IDataCollection<Map<String, Object>> executeNativeQuery(int pageNo, int pageSize, String sql, Parameter... parameters) {
        return null;
    }

    @Override
    public IDataCollection<Map<String, Object>> executeNativeQuery(int pageNo, int pageSize, String sql, Collection<Parameter> parameters) {
        return null;
    }

    @Override
    public <C> C get (Class<C> type, Serializable pk) {
        return null;
    }

    @Override
    public <C> void save (Class<C> type, C... instances) {
    }

    @Override
    public <C> void save (Class<C> type, Collection<C> instances) {
    }

    @Override
    public <C> void update (Class<C> type, C... instances) {
    }

    @Override
    public <C> void update (Class<C> type, Collection<C> instances) {
    }

    @Override
    public Number executeScale (String hql, Collection<Parameter> parameters) {
        return null;
    }

    @Override
    public Number executeScale (String hql, Parameter... parameters) {
        return null;
    }

    @Override
    public Number executeNativeScale (String sql, Collection<Parameter> parameters) {
        return null;
    }

    @Override
    public Number executeNativeScale (String sql, Parameter... parameters) {
        return null;
    }

    @Override
    public List<T> executeQuery (String jdoQL, Parameter...parameters) {
        return this.executeQuery (jdoQL, Arrays.asList (parameters));
    }
}
