package com.renritor.ee.scmp.impl.liquibase;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renritor.ee.scmp.TestHost;
import com.renritor.ee.scmp.model.CMPOptions;
import com.renritor.ee.scmp.model.CMPResult;
import com.renritor.ee.scmp.model.CMPResultChangeItem;
import com.renritor.ee.scmp.model.CMPResultQuery;
import com.renritor.ee.scmp.model.ResultObjectInfo;
import com.renritor.ee.scmp.registry.SCMPEngineRegistry;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import liquibase.structure.core.Column;
import liquibase.structure.core.ForeignKey;
import liquibase.structure.core.Index;
import liquibase.structure.core.PrimaryKey;
import liquibase.structure.core.Table;
import liquibase.structure.core.UniqueConstraint;

import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.DBSObjectContainer;
import org.jkiss.dbeaver.model.task.DBTTask;
import org.jkiss.dbeaver.registry.task.TaskRegistry;
import org.jkiss.dbeaver.runtime.DBWorkbench;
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

    static DBPDataSourceContainer dataSource(String id) {
        return DBWorkbench.getPlatform().getWorkspace().getActiveProject().getDataSourceRegistry().getDataSource(id);
    }

    static DBSObject object(String dataSource, String... path) throws Exception {
        DBSObject object = (DBSObject) dataSource(dataSource).getDataSource();
        for (String name : path) {
            object = ((DBSObjectContainer) object).getChild(new VoidProgressMonitor(), name);
        }
        return object;
    }

    static CMPOptions options(String dataSource, DBSObject source, DBSObject target) {
        CMPOptions options = new CMPOptions(DBWorkbench.getPlatform().getPreferenceStore(), target == null);
        options.setSourceDataSourceContainer(dataSource(dataSource));
        options.setSourceInputObjects(new ArrayList<>(List.of(source)));
        if (target != null) {
            options.setTargetDataSourceContainer(dataSource(dataSource));
            options.setTargetInputObjects(new ArrayList<>(List.of(target)));
            options.refreshSchemaMappings(false);
        }
        return options;
    }

    /** Saves the options into a temporary task and runs the task type's handler, as the executor does. */
    static CMPResult run(CMPOptions options) throws Exception {
        String type = options.isOnlyChangelog() ? "schemaChangelog" : "schemaCompare";
        DBTTask task = DBWorkbench.getPlatform().getWorkspace().getActiveProject().getTaskManager()
            .createTemporaryTask(TaskRegistry.getInstance().getTaskType(type), "test");
        Map<String, Object> state = new HashMap<>();
        options.saveConfiguration(state);
        task.setProperties(state);
        Object[] finished = new Object[3];
        task.getType().createHandler().executeTask(new VoidProgressMonitor(), task, (t, results, error, settings) -> {
            finished[0] = results;
            finished[1] = error;
            finished[2] = settings;
        });
        assertNull(finished[1]);
        assertTrue(finished[2] instanceof CMPOptions);
        return (CMPResult) finished[0];
    }

    /** "Action object" rows and "  Change type inner" rows, as the diff tree shows them. */
    static List<String> rows(CMPResult result) {
        List<String> rows = new ArrayList<>();
        for (List<ResultObjectInfo> objects : LBUtils.getChangedItemsMap(result).values()) {
            for (ResultObjectInfo info : objects) {
                rows.add(info.getActionName() + " " + info.getObjectName());
                for (CMPResultChangeItem inner : info.getInnerChanges()) {
                    rows.add("  " + inner.getChangeType().getTitle() + " " + inner.getObjectType().getTypeName() + " " + inner.getInnerName());
                }
            }
        }
        return rows;
    }

    static void execute(String url, CMPResult result) throws Exception {
        CMPResultQuery[] queries = ((LBReportEngineDDL) SCMPEngineRegistry.getInstance().getReportEngine("ddl").createEngine())
            .generateDiffQueries(new VoidProgressMonitor(), result);
        try (Connection connection = DriverManager.getConnection(url); Statement statement = connection.createStatement()) {
            for (CMPResultQuery query : queries) {
                statement.execute(query.getQuery());
            }
        }
    }

    @Test
    void createsDropsAndAltersAndTheirSqlMigratesTheTarget() throws Exception {
        CMPOptions options = options("demo", object("demo", "S1"), object("demo", "S2"));
        CMPResult result = run(options);
        List<String> rows = rows(result);
        assertTrue(rows.contains("Create ORDERS"), rows.toString());
        assertTrue(rows.contains("Drop LEGACY"), rows.toString());
        assertTrue(rows.contains("Alter CUSTOMER"), rows.toString());
        assertTrue(rows.contains("  Create Table column EMAIL"), rows.toString());
        assertTrue(rows.contains("  Create Index IDX_CUSTOMER_EMAIL"), rows.toString());

        execute(TestHost.DEMO_URL, result);
        assertEquals(List.of(), rows(run(options)));
    }

    @Test
    void actionSwitchesLeaveOutTheirChanges() throws Exception {
        CMPOptions options = options("demo", object("demo", "S1"), object("demo", "S2"));
        options.setDoDrop(false);
        List<String> rows = rows(run(options));
        assertFalse(rows.stream().anyMatch(row -> row.startsWith("Drop ")), rows.toString());
        assertTrue(rows.contains("Create ORDERS"));
        options.setDoDrop(true);
        options.setDoCreate(false);
        options.setDoChange(false);
        assertEquals(List.of("Drop LEGACY"), rows(run(options)));
    }

    @Test
    void excludedTypesAreNotCompared() throws Exception {
        CMPOptions options = options("demo", object("demo", "S1"), object("demo", "S2"));
        options.setExcludedObjectTypes(Set.of(Index.class));
        List<String> rows = rows(run(options));
        assertFalse(rows.stream().anyMatch(row -> row.contains("Index")), rows.toString());
        assertTrue(rows.contains("  Create Table column EMAIL"), rows.toString());
        // unchecking Tables on the settings page excludes its child types too
        options.setExcludedObjectTypes(Set.of(Table.class, Column.class, PrimaryKey.class, UniqueConstraint.class, ForeignKey.class, Index.class));
        rows = rows(run(options));
        assertFalse(rows.stream().anyMatch(row -> row.contains("ORDERS") || row.contains("LEGACY")), rows.toString());
    }

    @Test
    void mappedContainersAreComparedAndTablesRestrictTheInput() throws Exception {
        CMPOptions options = options("other", object("other", "A"), object("other", "B"));
        assertEquals(object("other", "B"), options.getTargetContainer((DBSObjectContainer) object("other", "A")));
        List<String> rows = rows(run(options));
        assertTrue(rows.containsAll(List.of("Alter ITEM", "  Create Table column PRICE", "Drop OLD_ITEM")), rows.toString());

        options = options("demo", object("demo", "S1", "ORDERS"), object("demo", "S2"));
        assertEquals(List.of("Create ORDERS"), rows(run(options)).stream().filter(row -> !row.startsWith(" ")).toList());
    }
}
