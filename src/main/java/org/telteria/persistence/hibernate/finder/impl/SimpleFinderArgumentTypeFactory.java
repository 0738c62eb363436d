/*
 * Implements the argument-type factory with an empty constructor; getArgumentType returns null for
 * every argument it is given.
 */
package org.telteria.persistence.hibernate.finder.impl;

import org.telteria.persistence.hibernate.finder.IFinderArgumentTypeFactory;
import org.hibernate.type.Type;

public class SimpleFinderArgumentTypeFactory implements IFinderArgumentTypeFactory {
    public SimpleFinderArgumentTypeFactory () {
        // do nothing
    }

    @Override
    public Type getArgumentType (Object arg) {
        return null;
    }
}
