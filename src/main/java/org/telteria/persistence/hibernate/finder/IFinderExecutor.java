/*
 * Runs the query behind a reflected finder Method with the given arguments, returning either a
 * List or an Iterator.
 */
package org.telteria.persistence.hibernate.finder;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

public interface IFinderExecutor<T> {
    List<T> executeFinder (Method method, Object...queryArgs);
    Iterator<T> iterateFinder (Method method, Object...queryArgs);
}
