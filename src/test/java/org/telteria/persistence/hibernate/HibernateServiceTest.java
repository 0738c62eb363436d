/*
 * Exercises the service against the store set up by hibernate-context.xml: condition lists with
 * each Operator, sorted and paged lists, HQL and native SQL updates, queries and scalars,
 * class-qualified saves and the name-routed finder methods. The context is loaded once per class
 * and the service bean fetched through ServiceFactory before each test. Only
 * savesUpdatesAndDeletesDetachedEntities runs outside inTransaction, so it must remove what it
 * saves.
 */
package org.telteria.persistence.hibernate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.telteria.persistence.Person.names;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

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
import org.telteria.persistence.PersonDao;
import org.telteria.persistence.ServiceFactory;
import org.telteria.persistence.Sort;
import org.telteria.util.IDataCollection;

/**
 * GenericServiceSpringImpl over the finder proxy of GenericHibernateDaoImpl, wired by
 * hibernate-context.xml. Most tests run in a rolled back transaction over ann 20, bob 30, cid 40
 * and dee with no age.
 */
public class HibernateServiceTest {
    /**
     * Static so loadContext builds it once and every test shares it.
     */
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

    /**
     * Rollback is requested before seeding, so the seeded rows and any change made by body are
     * discarded when execute returns; seeding uses both the varargs and the list form of save.
     */
    private void inTransaction (Runnable body) {
        new TransactionTemplate (context.getBean (PlatformTransactionManager.class)).execute (status -> {
            status.setRollbackOnly ();
            service.save (new Person ("ann", 20), new Person ("bob", 30), new Person ("cid", 40));
            service.save (Arrays.asList (new Person ("dee", null)));
            body.run ();
            return null;
        });
    }

    /**
     * Sorting by name gives the joined names a fixed order to compare against.
     */
    private List<Person> find (Parameter... parameters) {
        return service.find (Arrays.asList (new Sort ("name", Sort.Direction.ASC)), parameters);
    }

    @Test
    public void serviceFactoryGivesTheContextBean () {
        assertSame (context.getBean ("personService"), ServiceFactory.getBean ("personService"));
    }

    @Test
    public void findsByConditionAndPages () {
        inTransaction (() -> {
            // age > 25 matches bob and cid; dee's null age matches no comparison.
            List<Person> older = service.find (new Parameter ("age", 25, Operator.GT));
            assertEquals (2, older.size ());
            // Three rows have age >= 10, so page 2 of size 2 holds only the third while totalRows
            // still counts all three.
            IDataCollection<Person> page = service.find (2, 2, new Parameter ("age", 10, Operator.GE));
            assertEquals (3, page.getTotalRows ());
            assertEquals (1, page.getData ().size ());
        });
    }

    @Test
    public void savesUpdatesAndDeletesDetachedEntities () {
        Person eve = new Person ("eve", 50);
        Long id = service.save (eve);
        Person fay = new Person ("fay", 60);
        Person gus = new Person ("gus", 70);
        service.save (fay, gus);
        eve.setAge (51);
        service.update (eve);
        fay.setAge (61);
        gus.setAge (71);
        service.update (fay, gus);
        assertEquals (Integer.valueOf (51), service.get (id).getAge ());
        // IN also takes a primitive int array as its value.
        assertEquals ("fay,gus", names (find (new Parameter ("age", new int [] {61, 71}, Operator.IN))));
        service.delete (eve);
        service.delete (fay, gus);
        assertFalse (service.exists (id));
        assertNull (service.get (id));
        // An empty Parameter array applies no condition, so this counts every row.
        assertEquals (0, service.find (new Parameter [0]).size ());
    }

    @Test
    public void getsAndChecksByKeyAndConditions () {
        inTransaction (() -> {
            Person bob = service.get (new Parameter ("name", "bob", Operator.EQ));
            // The key lookup returns the very instance loaded by the condition lookup, as both run
            // in the same transaction.
            assertSame (bob, service.get (bob.getId ()));
            assertTrue (service.exists (bob.getId ()));
            assertFalse (service.exists (-1L));
            // With a sort, get returns the first match in that order: cid, the oldest.
            assertEquals ("cid", service.get (new Sort ("age", Sort.Direction.DESC),
                    new Parameter ("age", 0, Operator.GT)).getName ());
            assertTrue (service.exists (Arrays.asList (new Parameter ("age", 40, Operator.GE))));
            assertFalse (service.exists (new Parameter ("age", 40, Operator.GT)));
            // A condition matching nothing gives null rather than an exception.
            assertNull (service.get (new Parameter ("name", "zed", Operator.EQ)));
        });
    }

    @Test
    public void eachOperatorRendersAndBinds () {
        inTransaction (() -> {
            assertEquals ("ann", names (find (new Parameter ("age", 20, Operator.EQ))));
            // NE leaves out dee as well, since her null age matches neither side of the
            // comparison.
            assertEquals ("ann,cid", names (find (new Parameter ("age", 30, Operator.NE))));
            assertEquals ("ann", names (find (new Parameter ("age", 30, Operator.LT))));
            assertEquals ("ann,bob", names (find (new Parameter ("age", 30, Operator.LE))));
            assertEquals ("bob,cid", names (find (new Parameter ("age", 30, Operator.GE))));
            // LIKE matches the value anywhere in the name, LEFT_LIKE at its start and RIGHT_LIKE
            // at its end, so "b" picks bob and "n" picks ann.
            assertEquals ("cid", names (find (new Parameter ("name", "i", Operator.LIKE))));
            assertEquals ("bob", names (find (new Parameter ("name", "b", Operator.LEFT_LIKE))));
            assertEquals ("ann", names (find (new Parameter ("name", "n", Operator.RIGHT_LIKE))));
            assertEquals ("bob,cid", names (find (new Parameter ("name", Arrays.asList ("bob", "cid"), Operator.IN))));
            // NOT_IN gives ann alone: dee's null age is not counted as outside the list.
            assertEquals ("ann", names (find (new Parameter ("age", new Integer [] {30, 40}, Operator.NOT_IN))));
            assertEquals ("dee", names (find (new Parameter ("age", null, Operator.IS_NULL))));
            assertEquals (3, find (new Parameter ("age", null, Operator.IS_NOT_NULL)).size ());
            // BETWEEN takes a two-element array and includes both ends, so cid at 40 matches.
            assertEquals ("bob,cid", names (find (new Parameter ("age", new Object [] {25, 40}, Operator.BETWEEN))));
            // Two conditions on age carry separate bind names so they do not clash; together they
            // leave bob, between 25 and 35.
            assertEquals ("bob", names (find (new Parameter ("age", "minAge", 25, Operator.GE),
                    new Parameter ("age", "maxAge", 35, Operator.LE))));
        });
    }

    @Test
    public void listsInSortOrderAndPagesWithSorts () {
        inTransaction (() -> {
            assertEquals ("dee,cid,bob,ann", names (service.find (new Sort ("name", Sort.Direction.DESC))));
            IDataCollection<Person> page = service.find (2, 2, new Sort ("name", Sort.Direction.ASC));
            assertEquals ("cid,dee", names (page.getData ()));
            assertEquals (4, page.getTotalRows ());
            // Sorts apply in list order, age descending then name; age > 0 drops dee.
            page = service.find (1, 3, Arrays.asList (new Sort ("age", Sort.Direction.DESC),
                    new Sort ("name", Sort.Direction.ASC)), new Parameter ("age", 0, Operator.GT));
            assertEquals ("cid,bob,ann", names (page.getData ()));
            // A page past the end comes back empty, yet totalRows still reports all four rows.
            page = service.find (5, 2);
            assertEquals (0, page.getData ().size ());
            assertEquals (4, page.getTotalRows ());
        });
    }

    @Test
    @SuppressWarnings ("unchecked")
    public void runsHqlUpdatesQueriesAndScalars () {
        inTransaction (() -> {
            // The Parameter's name binds :a; two rows qualify, so bob becomes 31 and cid 41 for
            // the rest of this test.
            assertEquals (2, service.executeUpdate ("update Person p set p.age = p.age + 1 where p.age > :a",
                    new Parameter ("a", 25, Operator.GT)));
            List<Integer> ages = service.executeQuery ("select p.age from Person p where p.age > :a order by p.age",
                    new Parameter ("a", 25, Operator.GT));
            assertEquals (Arrays.asList (31, 41), ages);
            // Rows with age > 0 are now ann 20, bob 31 and cid 41, so page 2 of size 1 is bob.
            IDataCollection page = service.executeQuery (2, 1, "from Person p where p.age > :a order by p.age",
                    Arrays.asList (new Parameter ("a", 0, Operator.GT)));
            assertEquals (3, page.getTotalRows ());
            assertEquals (2, page.getPageNo ());
            assertEquals (1, page.getPageSize ());
            assertEquals ("bob", ((Person) page.getData ().get (0)).getName ());
            String grouped = "select p.age, count(*) from Person p group by p.age";
            // The grouped query yields four groups, for ages 20, 31, 41 and null, so totalRows is
            // 4; with the leading true the same query reports 1.
            assertEquals (4, service.executeQuery (1, 10, grouped).getTotalRows ());
            assertEquals (1, service.executeQuery (true, 1, 10, grouped).getTotalRows ());
            IDataCollection none = service.executeQuery (1, 10, "from Person p where p.age > :a",
                    new Parameter ("a", 99, Operator.GT));
            assertEquals (0, none.getTotalRows ());
            // count(p.age) skips dee's null age, giving 3.
            assertEquals (3L, service.executeScale ("select count(p.age) from Person p").longValue ());
            // A scalar query with no row yields 0, not null.
            assertEquals (0, service.executeScale ("select p.age from Person p where p.name = :n",
                    new Parameter ("n", "zed", Operator.EQ)).intValue ());
        });
    }

    @Test
    public void runsNativeSql () {
        inTransaction (() -> {
            // Native SQL uses the table and column names PERSON, NAME and AGE and binds :a from
            // the Parameter; dee gets age 10.
            assertEquals (1, service.executeNativeUpdate ("update PERSON set AGE = :a where NAME = 'dee'",
                    new Parameter ("a", 10, Operator.EQ)));
            // Rows come back as maps keyed by column name; AGE < 25 now matches dee 10 and ann 20,
            // in that order.
            List<Map<String, Object>> rows = service.executeNativeQuery (
                    "select NAME from PERSON where AGE < :a order by AGE", new Parameter ("a", 25, Operator.LT));
            assertEquals ("dee", rows.get (0).get ("NAME"));
            assertEquals (2, rows.size ());
            // The four names sort as ann, bob, cid, dee, so page 2 of size 3 holds dee alone.
            IDataCollection<Map<String, Object>> page = service.executeNativeQuery (2, 3,
                    "select NAME from PERSON order by NAME", Arrays.asList ());
            assertEquals (4, page.getTotalRows ());
            assertEquals ("dee", page.getData ().get (0).get ("NAME"));
            // 10 + 20 + 30 + 40 after dee's update.
            assertEquals (100, service.executeNativeScale ("select sum(AGE) from PERSON").intValue ());
        });
    }

    @Test
    public void getsSavesAndUpdatesAnyMappedClass () {
        inTransaction (() -> {
            Person eve = new Person ("eve", 50);
            service.save (Person.class, eve);
            service.save (Person.class, Arrays.asList (new Person ("fay", 60)));
            eve.setAge (51);
            service.update (Person.class, eve);
            service.update (Person.class, Arrays.asList (eve));
            assertEquals (Integer.valueOf (51), service.get (Person.class, eve.getId ()).getAge ());
            // The four seeded rows plus eve and fay.
            assertEquals (6, service.find (new Parameter [0]).size ());
        });
    }

    @Test
    public void finderMethodsRunNamedQueries () {
        PersonDao dao = (PersonDao) context.getBean ("personDao");
        inTransaction (() -> {
            // FinderIntroductionInterceptor routes by name prefix: findByName goes to
            // executeFinder and iterateOlderThan to iterateFinder, each run as a named query.
            assertEquals ("bob", names (dao.findByName ("bob")));
            Iterator<Person> older = dao.iterateOlderThan (25);
            assertEquals ("bob", older.next ().getName ());
            assertEquals ("cid", older.next ().getName ());
            assertFalse (older.hasNext ());
            // find is declared on IGenericDao, so when the target is an instance of it the
            // interceptor lets the call proceed to the target.
            assertEquals (1, dao.find (new Parameter ("name", "ann", Operator.EQ)).size ());
        });
    }
}
