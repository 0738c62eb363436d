package org.telteria.persistence.hibernate;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;
import org.telteria.persistence.IGenericService;
import org.telteria.persistence.Operator;
import org.telteria.persistence.Parameter;
import org.telteria.persistence.Person;
import org.telteria.persistence.ServiceFactory;
import org.telteria.util.IDataCollection;

/**
 * GenericServiceSpringImpl over GenericHibernateDaoImpl, wired by hibernate-context.xml; every
 * test runs in a transaction that is rolled back.
 */
public class HibernateServiceTest {
    private static ClassPathXmlApplicationContext context;
    private IGenericService<Person, Long> service;

    @BeforeClass
    public static void loadContext () {
        context = new ClassPathXmlApplicationContext ("hibernate-context.xml");
    }

    @Before
    @SuppressWarnings ("unchecked")
    public void setUp () {
        service = (IGenericService<Person, Long>) ServiceFactory.getBean ("personService");
    }

    private void inTransaction (Runnable body) {
        new TransactionTemplate (context.getBean (PlatformTransactionManager.class)).execute (status -> {
            status.setRollbackOnly ();
            service.save (new Person ("ann", 20), new Person ("bob", 30), new Person ("cid", 40));
            body.run ();
            return null;
        });
    }

    @Test
    public void findsByConditionAndPages () {
        inTransaction (() -> {
            List<Person> older = service.find (new Parameter ("age", 25, Operator.GT));
            assertEquals (2, older.size ());
            IDataCollection<Person> page = service.find (2, 2, new Parameter ("age", 10, Operator.GE));
            assertEquals (3, page.getTotalRows ());
            assertEquals (1, page.getData ().size ());
        });
    }
}
