/*
 * Maps an entity type and a reflected finder Method to a query name.
 */
package org.telteria.persistence.hibernate.finder;

import java.lang.reflect.Method;

public interface IFinderNamingStrategy {
    String queryNameFromMethod (Class type, Method method);
}
