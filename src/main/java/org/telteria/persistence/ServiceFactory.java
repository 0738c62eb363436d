/*
 * Keeps the Spring bean factory in a static field when Spring calls setBeanFactory; getBean fails
 * until then.
 */
package org.telteria.persistence;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;

public class ServiceFactory implements BeanFactoryAware {
    private static BeanFactory fac;

    public void setBeanFactory(BeanFactory beanFactory) throws BeansException {
        fac = beanFactory;
    }

    public static  Object getBean(String name) {
        return fac.getBean(name);
    }
}
