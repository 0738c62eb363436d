/*
 * Entity shared by the Hibernate and JDO tests and the example, holding a generated Long id, a
 * name and an Integer age that may be null, plus a helper that turns result lists into strings
 * tests can compare.
 */
package org.telteria.persistence;

import java.util.List;
import java.util.stream.Collectors;

import javax.jdo.annotations.IdGeneratorStrategy;
import javax.jdo.annotations.PersistenceCapable;
import javax.jdo.annotations.Persistent;
import javax.jdo.annotations.PrimaryKey;

/**
 * 测试实体: Hibernate 由 Person.hbm.xml 映射, JDO 由注解映射并经 DataNucleus 增强
 */
@PersistenceCapable
public class Person {
    /**
     * Null on a new instance until the store assigns it on save; the JDO test checks that the
     * entity then carries the same key that save returned.
     */
    @PrimaryKey
    @Persistent (valueStrategy = IdGeneratorStrategy.IDENTITY)
    private Long id;
    private String name;
    private Integer age;

    public Person () {
    }

    public Person (String name, Integer age) {
        this.name = name;
        this.age = age;
    }

    public Long getId () {
        return id;
    }

    public void setId (Long id) {
        this.id = id;
    }

    public String getName () {
        return name;
    }

    public void setName (String name) {
        this.name = name;
    }

    public Integer getAge () {
        return age;
    }

    public void setAge (Integer age) {
        this.age = age;
    }

    /**
     * 以逗号连接的名字, 供测试与示例比较和打印
     */
    public static String names (List<Person> people) {
        return people.stream ().map (Person::getName).collect (Collectors.joining (","));
    }
}
