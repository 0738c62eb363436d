/*
 * Service calls go straight to the personService bean, while the finder call on personDao is
 * wrapped in a TransactionTemplate built from the context's transaction manager. Nothing is rolled
 * back, so the saved rows stay in whatever store the context configures.
 */
package org.telteria.persistence.example;

import static org.telteria.persistence.Person.names;

import java.util.List;

import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;
import org.telteria.persistence.IGenericService;
import org.telteria.persistence.Operator;
import org.telteria.persistence.Parameter;
import org.telteria.persistence.Person;
import org.telteria.persistence.PersonDao;
import org.telteria.persistence.ServiceFactory;
import org.telteria.persistence.Sort;
import org.telteria.util.IDataCollection;

/**
 * 示例: hibernate-context.xml 装配 Hibernate 端，保存命令行给出的名字 (年龄 20, 30, 40 ...)，
 * 然后打印条件查询、分页及 finder 方法的结果。
 */
public class Example {
    @SuppressWarnings ("unchecked")
    public static void main (String [] args) {
        String [] names = args.length > 0 ? args : new String [] {"ann", "bob", "cid", "dee"};
        ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext ("hibernate-context.xml");
        IGenericService<Person, Long> service = (IGenericService<Person, Long>) ServiceFactory.getBean ("personService");
        for (int i = 0; i < names.length; i++) {
            // Ages step by ten from 20, so the default names get ann 20, bob 30, cid 40 and dee
            // 50.
            service.save (new Person (names [i], 20 + 10 * i));
        }

        System.out.println ("age >= 30: " + names (service.find (new Parameter ("age", 30, Operator.GE))));
        // Page 1 of size 2 under a descending name sort; with the default names that is dee and
        // cid, of 4 rows.
        IDataCollection<Person> page = service.find (1, 2, new Sort ("name", Sort.Direction.DESC));
        System.out.println ("page 1 by name desc: " + names (page.getData ()) + " of " + page.getTotalRows ());
        PersonDao dao = (PersonDao) ServiceFactory.getBean ("personDao");
        List<Person> found = new TransactionTemplate (context.getBean (PlatformTransactionManager.class))
                .execute (status -> dao.findByName (names [0]));
        // found.get (0) needs at least one match, which holds because names [0] was saved above.
        System.out.println ("findByName (" + names [0] + "): " + found.get (0).getName () + ", age " + found.get (0).getAge ());
        context.close ();
    }
}
