/*
 * Exercises GenericJDODaoImpl directly, with no Spring context: setUpFactory builds a DataNucleus
 * factory over in-memory H2, hands it to the DAO and wraps it in a JdoTransactionManager for one
 * shared TransactionTemplate. Tests compare joined names and counts for saves, deletes, each
 * Operator, paging and JDOQL and SQL queries; JDOQL names the candidate class and fields, SQL the
 * table and columns.
 */
package org.telteria.persistence.jdo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.telteria.persistence.Person.names;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.jdo.JDOHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.orm.jdo.JdoTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;
import org.telteria.persistence.Operator;
import org.telteria.persistence.Parameter;
import org.telteria.persistence.Person;
import org.telteria.persistence.Sort;
import org.telteria.persistence.jdo.dao.impl.GenericJDODaoImpl;
import org.telteria.util.IDataCollection;

/**
 * GenericJDODaoImpl on DataNucleus and in-memory H2. Each test runs in a rolled back transaction
 * over ann 20, bob 30, cid 40 and dee with no age.
 */
public class JdoDaoTest {
    /**
     * Fully qualified class name that the JDOQL single-string queries take as their candidate
     * class.
     */
    private static final String PERSON = "org.telteria.persistence.Person";
    private static GenericJDODaoImpl<Person, Long> dao;
    private static TransactionTemplate transactions;

    @BeforeClass
    public static void setUpFactory () {
        Properties p = new Properties ();
        p.setProperty ("javax.jdo.PersistenceManagerFactoryClass", "org.datanucleus.api.jdo.JDOPersistenceManagerFactory");
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive between connections for as long as
        // the JVM runs.
        p.setProperty ("javax.jdo.option.ConnectionURL", "jdbc:h2:mem:jdo;DB_CLOSE_DELAY=-1");
        p.setProperty ("javax.jdo.option.ConnectionDriverName", "org.h2.Driver");
        // Creates the PERSON table and its columns from the Person metadata when first needed.
        p.setProperty ("datanucleus.schema.autoCreateAll", "true");
        // These two allow statements other than select, which the JDOQL and native update tests
        // rely on.
        p.setProperty ("datanucleus.query.sql.allowAll", "true");
        p.setProperty ("datanucleus.query.jdoql.allowAll", "true");
        javax.jdo.PersistenceManagerFactory factory = JDOHelper.getPersistenceManagerFactory (p);
        dao = new GenericJDODaoImpl<Person, Long> (Person.class) { };
        dao.setPersistenceManagerFactory (factory);
        // Built on the same factory the DAO uses, so the template's transactions cover the DAO's
        // work.
        transactions = new TransactionTemplate (new JdoTransactionManager (factory));
    }

    /**
     * Rollback is marked before seeding, so each test starts from the same four rows and leaves
     * none behind.
     */
    private void inTransaction (Runnable body) {
        transactions.execute (status -> {
            status.setRollbackOnly ();
            dao.save (new Person ("ann", 20), new Person ("bob", 30), new Person ("cid", 40));
            dao.save (Arrays.asList (new Person ("dee", null)));
            body.run ();
            return null;
        });
    }

    private List<Person> find (Parameter... parameters) {
        return dao.find (Arrays.asList (new Sort ("name", Sort.Direction.ASC)), parameters);
    }

    @Test
    public void savesUpdatesAndDeletes () {
        inTransaction (() -> {
            Person eve = new Person ("eve", 50);
            Long id = dao.save (eve);
            // save returns the generated key, and the entity itself carries the same value
            // afterwards.
            assertEquals (eve.getId (), id);
            eve.setAge (51);
            dao.update (eve);
            Person ann = dao.get (new Parameter ("name", "ann", Operator.EQ));
            ann.setAge (21);
            // update takes several entities at once, here one loaded by condition and one newly
            // saved.
            dao.update (ann, eve);
            assertEquals ("ann,eve", names (find (new Parameter ("age", Arrays.asList (21, 51), Operator.IN))));
            dao.delete (eve);
            dao.delete (ann);
            // delete also takes a list, here holding bob loaded by name.
            dao.delete (Arrays.asList (dao.get (new Parameter ("name", "bob", Operator.EQ))));
            // With no parameters find lists every remaining row, sorted by name.
            assertEquals ("cid,dee", names (find ()));
        });
    }

    @Test
    public void getsAndChecksByKey () {
        inTransaction (() -> {
            Long id = dao.save (new Person ("eve", 50));
            assertEquals ("eve", dao.get (id).getName ());
            assertTrue (dao.exists (id));
            // A missing key gives null from get and false from exists.
            assertNull (dao.get (-1L));
            assertFalse (dao.exists (-1L));
        });
    }

    @Test
    public void eachOperatorRendersAsJdoql () {
        inTransaction (() -> {
            assertEquals ("ann", names (find (new Parameter ("age", 20, Operator.EQ))));
            assertEquals ("ann,cid", names (find (new Parameter ("age", 30, Operator.NE))));
            assertEquals ("ann", names (find (new Parameter ("age", 30, Operator.LT))));
            assertEquals ("ann,bob", names (find (new Parameter ("age", 30, Operator.LE))));
            assertEquals ("cid", names (find (new Parameter ("age", 30, Operator.GT))));
            assertEquals ("bob,cid", names (find (new Parameter ("age", 30, Operator.GE))));
            assertEquals ("bob", names (find (new Parameter ("name", "o", Operator.LIKE))));
            // LEFT_LIKE matches at the start of the name and RIGHT_LIKE at its end, so with "d"
            // the first picks dee and the second cid.
            assertEquals ("dee", names (find (new Parameter ("name", "d", Operator.LEFT_LIKE))));
            assertEquals ("cid", names (find (new Parameter ("name", "d", Operator.RIGHT_LIKE))));
            assertEquals ("bob,cid", names (find (new Parameter ("name", Arrays.asList ("bob", "cid"), Operator.IN))));
            // A second condition on age, with its own bind name, keeps dee, who has no age, out of
            // the result, leaving ann as the one age outside 30 and 40.
            assertEquals ("ann", names (find (new Parameter ("age", Arrays.asList (30, 40), Operator.NOT_IN),
                    new Parameter ("age", "known", null, Operator.IS_NOT_NULL))));
            assertEquals ("dee", names (find (new Parameter ("age", null, Operator.IS_NULL))));
            // Both ends of BETWEEN are included, so cid at 40 matches.
            assertEquals ("bob,cid", names (find (new Parameter ("age", new Object [] {25, 40}, Operator.BETWEEN))));
            assertEquals ("bob", names (find (new Parameter ("age", "minAge", 25, Operator.GE),
                    new Parameter ("age", "maxAge", 35, Operator.LE))));
            assertEquals ("cid", dao.get (new Sort ("age", Sort.Direction.DESC), new Parameter ("age", 0, Operator.GT)).getName ());
            assertTrue (dao.exists (new Parameter ("age", 40, Operator.GE)));
            // exists accepts a list as well as varargs; no one is older than 40.
            assertFalse (dao.exists (Arrays.asList (new Parameter ("age", 40, Operator.GT))));
        });
    }

    @Test
    public void pagesHoldWholePages () {
        inTransaction (() -> {
            IDataCollection<Person> page = dao.find (2, 2, new Sort ("name", Sort.Direction.ASC));
            assertEquals ("cid,dee", names (page.getData ()));
            // dee fails age > 0, so the three remaining rows fit on one page of size 3 in age
            // descending order.
            page = dao.find (1, 3, Arrays.asList (new Sort ("age", Sort.Direction.DESC)), new Parameter ("age", 0, Operator.GT));
            assertEquals ("cid,bob,ann", names (page.getData ()));
        });
    }

    @Test
    @SuppressWarnings ("unchecked")
    public void runsJdoqlQueriesAndUpdates () {
        inTransaction (() -> {
            // JDOQL refers to the field age, not a column; bob and cid qualify, becoming 31 and 41
            // for the rest of this test.
            assertEquals (2, dao.executeUpdate ("update " + PERSON + " set age = age + 1 where age > :a",
                    new Parameter ("a", 25, Operator.GT)));
            assertEquals ("bob,cid", names (dao.executeQuery ("select from " + PERSON + " where age > :a order by age asc",
                    new Parameter ("a", 25, Operator.GT))));
            // Rows with age > 0 are ann 20, bob 31 and cid 41, so page 2 of size 2 holds cid alone
            // and page 2 of size 1 below holds bob.
            IDataCollection page = dao.executeQuery (2, 2, "select from " + PERSON + " where age > :a order by age asc",
                    new Parameter ("a", 0, Operator.GT));
            assertEquals ("cid", names (page.getData ()));
            assertEquals ("bob", names (dao.executeQuery (2, 1, "select from " + PERSON + " where age > :a order by age asc",
                    new Parameter ("a", 0, Operator.GT)).getData ()));
            // count(this) over rows with a non-null age: ann, bob and cid.
            assertEquals (3, dao.executeScale ("select count(this) from " + PERSON + " where age != null").intValue ());
            // A scalar query with no matching row yields 0.
            assertEquals (0, dao.executeScale ("select age from " + PERSON + " where name == :n",
                    new Parameter ("n", "zed", Operator.EQ)).intValue ());
        });
    }

    @Test
    @SuppressWarnings ("unchecked")
    public void runsTheRestOfTheContract () {
        inTransaction (() -> {
            Person eve = new Person ("eve", 50);
            dao.save (Person.class, eve);
            dao.save (Person.class, Arrays.asList (new Person ("fay", 60)));
            dao.update (Person.class, eve);
            dao.update (Person.class, Arrays.asList (eve));
            // get by class and key returns the very instance saved in this transaction.
            assertSame (eve, dao.get (Person.class, eve.getId ()));
            // Native SQL names the PERSON table and its columns; dee's age becomes 10.
            assertEquals (1, dao.executeNativeUpdate ("update PERSON set AGE = :a where NAME = 'dee'",
                    new Parameter ("a", 10, Operator.EQ)));
            // Rows are maps keyed by column name; dee at 10 comes before ann at 20.
            List<Map<String, Object>> rows = dao.executeNativeQuery ("select NAME from PERSON where AGE < :a order by AGE",
                    new Parameter ("a", 25, Operator.LT));
            assertEquals ("dee", rows.get (0).get ("NAME"));
            assertEquals (2, rows.size ());
            // Six rows now sort as ann, bob, cid, dee, eve, fay, so page 2 of size 4 holds eve and
            // fay.
            IDataCollection<Map<String, Object>> page = dao.executeNativeQuery (2, 4, "select NAME from PERSON order by NAME");
            assertEquals (6, page.getTotalRows ());
            assertEquals ("eve", page.getData ().get (0).get ("NAME"));
            assertEquals (2, page.getData ().size ());
            // Each of these two calls asks for a page past the first four of six rows, page 3 of
            // size 2 and page 2 of size 4, so each returns two rows.
            assertEquals (2, dao.executeQuery (true, 3, 2, "select NAME from PERSON").getData ().size ());
            assertEquals (2, dao.executeQuery (false, 2, 4, "select from " + PERSON).getData ().size ());
            // 10 + 20 + 30 + 40 + 50 + 60, with eve still at 50 since her age is never changed
            // here.
            assertEquals (210, dao.executeNativeScale ("select sum(AGE) from PERSON").intValue ());
        });
    }
}
