/*
 * Each test begins by comparing demo S1 with S2, turning the result into DDL statements with the
 * "ddl" report engine, and only then creating S2.ORDERS by hand, so the planned CREATE for ORDERS
 * fails during the migration. The answer to the "Schema migration" prompt is set before
 * runMigration. Ignore must let the rest run, so the CUSTOMER change and the LEGACY drop are gone
 * afterwards. Stop must throw CMPException and leave both still pending.
 */
package com.renritor.ee.scmp.ui.wizard;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renritor.ee.scmp.TestHost;
import com.renritor.ee.scmp.model.CMPException;
import com.renritor.ee.scmp.model.CMPOptions;
import com.renritor.ee.scmp.model.CMPQueryReportEngine;
import com.renritor.ee.scmp.model.CMPResultQuery;
import com.renritor.ee.scmp.registry.SCMPEngineRegistry;

import java.util.List;

import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** A statement that fails during the migration asks Stop / Retry / Ignore, and the answer decides what follows. */
class SchemaMigrationTest {

    CMPOptions options;
    CMPResultQuery[] queries;

    @BeforeAll
    static void startHost() throws Exception {
        TestHost.start();
    }

    @BeforeEach
    void compareThenCreateByHand() throws Exception {
        TestHost.resetDemo();
        options = TestHost.options(TestHost.object("demo", "S1"), TestHost.object("demo", "S2"));
        // The queries come from the result computed before ORDERS exists, so they still hold its
        // CREATE.
        queries = ((CMPQueryReportEngine) SCMPEngineRegistry.getInstance().getReportEngine("ddl").createEngine())
            .generateDiffQueries(new VoidProgressMonitor(), TestHost.run(options));
        TestHost.runScript(TestHost.DEMO_URL, "CREATE TABLE S2.ORDERS (ID INT CONSTRAINT PK_ORDERS PRIMARY KEY, CUSTOMER_ID INT)");
    }

    @Test
    void ignoreGoesOnWithTheRest() throws Exception {
        TestHost.pressLater("Schema migration", "Ignore");
        new SchemaMigration(options, queries).runMigration(new VoidProgressMonitor());
        List<String> rows = TestHost.rows(TestHost.run(options));
        assertTrue(!rows.contains("Alter CUSTOMER") && !rows.contains("Drop LEGACY"), rows.toString());
    }

    @Test
    void stopEndsTheMigration() throws Exception {
        TestHost.pressLater("Schema migration", "Stop");
        assertThrows(CMPException.class, () -> new SchemaMigration(options, queries).runMigration(new VoidProgressMonitor()));
        List<String> rows = TestHost.rows(TestHost.run(options));
        assertTrue(rows.contains("Alter CUSTOMER") && rows.contains("Drop LEGACY"), rows.toString());
    }
}
