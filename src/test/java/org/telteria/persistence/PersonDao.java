package org.telteria.persistence;

import java.util.Iterator;
import java.util.List;

/**
 * 带 finder 方法的 DAO 接口，由 FinderIntroductionAdvisor 代理
 */
public interface PersonDao extends IGenericDao<Person, Long> {
    List<Person> findByName (String name);

    Iterator<Person> iterateOlderThan (Integer age);
}
