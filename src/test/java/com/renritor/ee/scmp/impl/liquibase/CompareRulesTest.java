/*
 * Checks the comparison rules end to end on the demo and other databases. Each test builds options
 * with TestHost, runs the registered handler and asserts on the flattened rows. The demo schemas
 * are rebuilt before every test, because one test runs the generated DDL against S2 and would
 * otherwise change what later tests compare.
 */
package com.renritor.ee.scmp.impl.liquibase;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renritor.ee.scmp.TestHost;
import com.renritor.ee.scmp.model.CMPOptions;
import com.renritor.ee.scmp.model.CMPResult;
import com.renritor.ee.scmp.model.CMPResultQuery;
import com.renritor.ee.scmp.registry.SCMPEngineRegistry;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;
import java.util.Set;

import liquibase.structure.core.Column;
import liquibase.structure.core.ForeignKey;
import liquibase.structure.core.Index;
import liquibase.structure.core.PrimaryKey;
import liquibase.structure.core.Table;
import liquibase.structure.core.UniqueConstraint;

import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObjectContainer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The comparison rules, run through the registered task handler as the wizard's executor runs it. */
class CompareRulesTest {

    @BeforeAll
    static void startHost() throws Exception {
        TestHost.start();
    }

    @BeforeEach
    void resetData() throws Exception {
        TestHost.resetDemo();
    }

    static void execute(String url, CMPResult result) throws Exception {
        // Takes the engine registered as "ddl" and casts it to LBReportEngineDDL, so the test
        // fails if that id maps to another class.
        CMPResultQuery[] queries = ((LBReportEngineDDL) SCMPEngineRegistry.getInstance().getReportEngine("ddl").createEngine())
            .generateDiffQueries(new VoidProgressMonitor(), result);
        try (Connection connection = DriverManager.getConnection(url); Statement statement = connection.createStatement()) {
            // The queries run in order on one statement, and the first one that throws stops the
            // rest.
            for (CMPResultQuery query : queries) {
                statement.execute(query.getQuery());
            }
        }
    }

    @Test
    void createsDropsAndAltersAndTheirSqlMigratesTheTarget() throws Exception {
        // S1 is the reference and S2 the comparison side, so each row says what S2 needs in order
        // to match S1.
        CMPOptions options = TestHost.options(TestHost.object("demo", "S1"), TestHost.object("demo", "S2"));
        CMPResult result = TestHost.run(options);
        List<String> rows = TestHost.rows(result);
        assertTrue(rows.contains("Create ORDERS"), rows.toString());
        assertTrue(rows.contains("Drop LEGACY"), rows.toString());
        assertTrue(rows.contains("Alter CUSTOMER"), rows.toString());
        assertTrue(rows.contains("  Create Table column EMAIL"), rows.toString());
        assertTrue(rows.contains("  Create Index IDX_CUSTOMER_EMAIL"), rows.toString());

        execute(TestHost.DEMO_URL, result);
        // Once the DDL has run, S2 matches S1, so a second comparison must give no rows; this
        // checks the generated SQL, not only the rows.
        assertEquals(List.of(), TestHost.rows(TestHost.run(options)));
    }

    @Test
    void actionSwitchesLeaveOutTheirChanges() throws Exception {
        CMPOptions options = TestHost.options(TestHost.object("demo", "S1"), TestHost.object("demo", "S2"));
        // Switching off drops alone must hide LEGACY but keep the create rows.
        options.setDoDrop(false);
        List<String> rows = TestHost.rows(TestHost.run(options));
        assertFalse(rows.stream().anyMatch(row -> row.startsWith("Drop ")), rows.toString());
        assertTrue(rows.contains("Create ORDERS"));
        options.setDoDrop(true);
        options.setDoCreate(false);
        options.setDoChange(false);
        // With creates and changes off, the drop of LEGACY is the only row left.
        assertEquals(List.of("Drop LEGACY"), TestHost.rows(TestHost.run(options)));
    }

    @Test
    void excludedTypesAreNotCompared() throws Exception {
        CMPOptions options = TestHost.options(TestHost.object("demo", "S1"), TestHost.object("demo", "S2"));
        options.setExcludedObjectTypes(Set.of(Index.class));
        List<String> rows = TestHost.rows(TestHost.run(options));
        // Excluding Index alone removes the index rows but keeps the column rows, so exclusion
        // works per type, not per parent object.
        assertFalse(rows.stream().anyMatch(row -> row.contains("Index")), rows.toString());
        assertTrue(rows.contains("  Create Table column EMAIL"), rows.toString());
        // unchecking Tables on the settings page excludes its child types too
        options.setExcludedObjectTypes(Set.of(Table.class, Column.class, PrimaryKey.class, UniqueConstraint.class, ForeignKey.class, Index.class));
        rows = TestHost.rows(TestHost.run(options));
        // Once Table and its child types are all excluded, ORDERS (a create) and LEGACY (a drop)
        // no longer appear.
        assertFalse(rows.stream().anyMatch(row -> row.contains("ORDERS") || row.contains("LEGACY")), rows.toString());
    }

    @Test
    void mappedContainersAreComparedAndTablesRestrictTheInput() throws Exception {
        CMPOptions options = TestHost.options(TestHost.object("other", "A"), TestHost.object("other", "B"));
        // refreshSchemaMappings in TestHost.options paired A with B, so A's objects are compared
        // against B.
        assertEquals(TestHost.object("other", "B"), options.getTargetContainer((DBSObjectContainer) TestHost.object("other", "A")));
        List<String> rows = TestHost.rows(TestHost.run(options));
        assertTrue(rows.containsAll(List.of("Alter ITEM", "  Create Table column PRICE", "Drop OLD_ITEM")), rows.toString());

        options = TestHost.options(TestHost.object("demo", "S1", "ORDERS"), TestHost.object("demo", "S2"));
        // With one table as the source, only ORDERS appears as a top-level row, and LEGACY is not
        // dropped. Inner rows are filtered out before the comparison.
        assertEquals(List.of("Create ORDERS"), TestHost.rows(TestHost.run(options)).stream().filter(row -> !row.startsWith(" ")).toList());
    }
}
