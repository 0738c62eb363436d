package org.telteria.persistence.hibernate.finder.impl;

import java.lang.reflect.Method;

import org.telteria.persistence.hibernate.finder.IFinderNamingStrategy;

/**
 * Names the query after the entity's simple class name and the method, e.g. "User.findByName".
 */
public class SimpleFinderNamingStrategy implements IFinderNamingStrategy {
    public SimpleFinderNamingStrategy () {
        // do nothing
    }

    @Override
    public String queryNameFromMethod (Class type, Method method) {
        return type.getSimpleName () + "." + method.getName ();
    }
}
