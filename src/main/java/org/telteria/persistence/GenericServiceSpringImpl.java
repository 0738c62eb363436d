/*
 * Implements the generic service by handing each operation to an injected DAO, with no logic of
 * its own beyond reshaping arguments. Most methods pass their arguments straight through. A few
 * turn a Collection of parameters into an array and reach the DAO through the matching varargs
 * overload. The sort-only finds add an empty condition array. The DAO is the only state and must
 * be injected through setDao before any other call.
 */
package org.telteria.persistence;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.telteria.util.IDataCollection;

/**
 * 通用服务业务实现类，所有操作委托给 DAO.
 * @param <T> 实体类型
 * @param <PK> 主键类型
 */
public class GenericServiceSpringImpl<T, PK extends Serializable> implements IGenericService<T, PK> {

    /**
     * Null until setDao runs; every operation dereferences it, so calling one earlier throws
     * NullPointerException.
     */
    protected IGenericDao<T, PK> dao;

    public IGenericDao<T, PK> getDao () {
        return dao;
    }

    public void setDao (IGenericDao<T, PK> dao) {
        this.dao = dao;
    }

    /**
     * A single entity binds here rather than to the varargs overload, since Java tries fixed-arity
     * methods first; only this form returns the key produced by the DAO.
     */
    public PK save(T o) {
        return dao.save(o);
    }

    public void save (T... o) {
        dao.save(o);
    }

    public void save (Collection<T> o) {
        dao.save(o);
    }

    public void update (T o) {
        dao.update(o);
    }

    public void update(T... o) {
        dao.update(o);
    }

    public void update(Collection<T> o) {
        dao.update(o);
    }

    public void delete(T o) {
        dao.delete(o);
    }

    public void delete(T... o) {
        dao.delete(o);
    }

    public void delete(Collection<T> o) {
        dao.delete(o);
    }

    public T get(PK id) {
        return dao.get(id);
    }

    public T get(Parameter... parameters) {
        return dao.get(parameters);
    }

    /**
     * Converts the collection and goes through get(Parameter...), so this path never reaches the
     * DAO's Collection overload of get.
     */
    public T get(Collection<Parameter> parameters) {
        return get(toParameterArray(parameters));
    }

    public T get(Sort sort, Parameter... parameters) {
        return dao.get(sort, parameters);
    }

    public T get(Sort sort, Collection<Parameter> parameters) {
        return dao.get(sort, parameters);
    }

    public boolean exists(PK id) {
        return dao.exists(id);
    }

    public boolean exists (Parameter... parameters) {
        return dao.exists(parameters);
    }

    public boolean exists (Collection<Parameter> parameters) {
        // Same route as get: converted to an array, then checked through the varargs exists.
        return exists(toParameterArray(parameters));
    }

    /**
     * The varargs array is wrapped as a fixed-size list view; calling with no arguments gives an
     * empty sort list.
     */
    public List<T> find (Sort... sort) {
        return find(Arrays.asList (sort));
    }

    public List<T> find (List<Sort> sort) {
        // An empty Parameter array means this layer adds no conditions; the List is accepted by
        // the DAO's Collection<Sort> overload.
        return dao.find(sort, new Parameter[0]);
    }

    public List<T> find (Parameter... parameters) {
        return dao.find(parameters);
    }

    public List<T> find (Collection<Parameter> parameters) {
        // Converted to an array and sent through find(Parameter...) rather than the DAO's
        // Collection form.
        return find(toParameterArray(parameters));
    }

    public List<T> find (Collection<Sort> s, Parameter... p) {
        return dao.find(s, p);
    }

    public List<T> find (Collection<Sort> s, Collection<Parameter> p) {
        return dao.find(s, p);
    }

    public IDataCollection<T> find (int pageNo, int pageSize, Parameter... p) {
        return dao.find(pageNo, pageSize, p);
    }

    public IDataCollection<T> find (int pageNo, int pageSize, Collection<Parameter> p) {
        return dao.find(pageNo, pageSize, p);
    }

    public IDataCollection<T> find(int pageNo, int pageSize, Sort sort, Parameter... parameters) {
        return dao.find(pageNo, pageSize, sort, parameters);
    }

    public IDataCollection<T> find(int pageNo, int pageSize, Sort sort, Collection<Parameter> parameters) {
        // Re-enters the varargs overload above after conversion instead of calling the DAO's own
        // Collection version.
        return find (pageNo, pageSize, sort, toParameterArray (parameters));
    }

    public IDataCollection<T> find (int pageNo, int pageSize, Collection<Sort> s, Parameter... p) {
        return dao.find(pageNo, pageSize, s, p);
    }

    public IDataCollection<T> find (int pageNo, int pageSize, Collection<Sort> s, Collection<Parameter> p) {
        return dao.find(pageNo, pageSize, s, p);
    }

    public int executeUpdate (String hql, Parameter... parameters) {
        return dao.executeUpdate(hql, parameters);
    }

    public int executeUpdate (String hql, Collection<Parameter> parameters) {
        return dao.executeUpdate(hql, parameters);
    }

    @SuppressWarnings ("unchecked")
    public List executeQuery (String hql, Parameter... parameters) {

        return dao.executeQuery(hql, parameters);
    }

    @SuppressWarnings ("unchecked")
    public List executeQuery (String hql, Collection<Parameter> parameters) {
        return dao.executeQuery(hql, parameters);
    }

    @SuppressWarnings("unchecked")
    public IDataCollection executeQuery (int pageNo, int pageSize, String hql, Parameter... parameters) {
        return dao.executeQuery(pageNo, pageSize, hql, parameters);
    }

    @SuppressWarnings("unchecked")
    public IDataCollection executeQuery (boolean jpa, int pageNo, int pageSize, String hql, Parameter... parameters) {
        return dao.executeQuery(jpa, pageNo, pageSize, hql, parameters);
    }

    @SuppressWarnings("unchecked")
    public IDataCollection executeQuery (int pageNo, int pageSize, String hql, Collection<Parameter> parameters) {
        return dao.executeQuery(pageNo, pageSize, hql, parameters);
    }

    @SuppressWarnings("unchecked")
    public IDataCollection executeQuery (boolean jpa, int pageNo, int pageSize, String hql, Collection<Parameter> parameters) {
        // The DAO declares the jpa flag only with varargs parameters, so the collection has to be
        // turned into an array here.
        return dao.executeQuery(jpa, pageNo, pageSize, hql, toParameterArray(parameters));
    }

    public int executeNativeUpdate (String sql, Parameter... parameters) {
        return dao.executeNativeUpdate(sql, parameters);
    }

    public int executeNativeUpdate (String sql, Collection<Parameter> parameters) {
        return dao.executeNativeUpdate(sql, parameters);
    }

    public List<Map<String, Object>> executeNativeQuery (String sql, Parameter... parameters) {
        return dao.executeNativeQuery(sql, parameters);
    }

    public List<Map<String, Object>> executeNativeQuery (String sql, Collection<Parameter> parameters) {
        return dao.executeNativeQuery(sql, parameters);
    }

    public IDataCollection<Map<String, Object>> executeNativeQuery (int pageNo, int pageSize, String sql, Parameter... parameters) {
        return dao.executeNativeQuery(pageNo, pageSize, sql, parameters);
    }

    public IDataCollection<Map<String, Object>> executeNativeQuery (int pageNo, int pageSize, String sql, Collection<Parameter> parameters) {
        return dao.executeNativeQuery(pageNo, pageSize, sql, parameters);
    }

    /**
     * Works on any entity class, not only T, with a caller-supplied key; the class is passed to
     * the DAO unchanged.
     */
    public <C> C get (Class<C> type, Serializable pk) {
        return dao.get (type, pk);
    }

    /**
     * Lets one service write entities of other types as well; the type token goes with the
     * instances to the DAO.
     */
    public <C> void save (Class<C> type, C... instances) {
        dao.save(type, instances);
    }

    public <C> void save (Class<C> type, Collection<C> instances) {
        dao.save(type, instances);
    }

    public <C> void update (Class<C> type, C... instances) {
        dao.update(type, instances);
    }

    public <C> void update (Class<C> type, Collection<C> instances) {
        dao.update(type, instances);
    }

    public Number executeScale (String hql, Collection<Parameter> parameters) {
        return dao.executeScale(hql, parameters);
    }

    public Number executeScale (String hql, Parameter... parameters) {
        return dao.executeScale(hql, parameters);
    }

    public Number executeNativeScale (String sql, Collection<Parameter> parameters) {
        return dao.executeNativeScale(sql, parameters);
    }

    public Number executeNativeScale (String sql, Parameter... parameters) {
        return dao.executeNativeScale(sql, parameters);
    }

    /**
     * Sizing the array to the collection lets toArray fill and return that same array. For
     * example, two conditions give a length-2 array, and an empty collection gives a zero-length
     * array, meaning no conditions. A null collection throws NullPointerException.
     */
    private Parameter[] toParameterArray (Collection<Parameter> coll) {
        Parameter[] array = new Parameter[coll.size()];
        return coll.toArray(array);
    }
}
