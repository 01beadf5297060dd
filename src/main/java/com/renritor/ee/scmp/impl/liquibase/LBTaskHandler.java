/*
 * Runs a schema compare or changelog task with Liquibase and gathers the differences as change
 * items in a CMPResult, saving a report file when the options ask for one. executeTask reads the
 * task options, checks the licence and calls compare. compare sets up the extension class loader
 * scope, routes the liquibase logger to the run's log file and opens the JDBC connections, then
 * calls compareContainers for each source container. compareContainers diffs one container pair,
 * builds Liquibase changes and their SQL per object, and orders the items. The listener hears
 * about the end of every run, whether it succeeded or failed.
 */
package com.renritor.ee.scmp.impl.liquibase;

import com.datical.liquibase.ext.appdba.synonym.Synonym;
import com.datical.liquibase.ext.storedlogic.checkconstraint.CheckConstraint;
import com.datical.liquibase.ext.storedlogic.databasepackage.DatabasePackage;
import com.datical.liquibase.ext.storedlogic.function.Function;
import com.datical.liquibase.ext.storedlogic.trigger.Trigger;
import com.renritor.ee.scmp.model.CMPException;
import com.renritor.ee.scmp.model.CMPOptions;
import com.renritor.ee.scmp.model.CMPResult;
import com.renritor.ee.scmp.model.CMPResultChangeItem;
import com.renritor.ee.scmp.model.CMPResultChangeType;
import com.renritor.ee.scmp.registry.SCMPEngineRegistry;
import com.renritor.ee.scmp.registry.SCMPReportEngineDescriptor;
import com.renritor.ee.scmp.ui.SchemaCompareUIConstants;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;
import java.util.stream.Collectors;

import liquibase.CatalogAndSchema;
import liquibase.Scope;
import liquibase.change.Change;
import liquibase.database.AbstractJdbcDatabase;
import liquibase.database.Database;
import liquibase.database.DatabaseFactory;
import liquibase.database.ObjectQuotingStrategy;
import liquibase.database.jvm.JdbcConnection;
import liquibase.diff.DiffGeneratorFactory;
import liquibase.diff.DiffResult;
import liquibase.diff.ObjectDifferences;
import liquibase.diff.compare.CompareControl;
import liquibase.diff.compare.DatabaseObjectCollectionComparator;
import liquibase.diff.output.DiffOutputControl;
import liquibase.diff.output.changelog.ChangeGenerator;
import liquibase.diff.output.changelog.ChangeGeneratorFactory;
import liquibase.diff.output.changelog.ChangedObjectChangeGenerator;
import liquibase.diff.output.changelog.DiffToChangeLog;
import liquibase.diff.output.changelog.MissingObjectChangeGenerator;
import liquibase.diff.output.changelog.UnexpectedObjectChangeGenerator;
import liquibase.snapshot.DatabaseSnapshot;
import liquibase.snapshot.SnapshotControl;
import liquibase.snapshot.SnapshotGeneratorFactory;
import liquibase.sql.Sql;
import liquibase.sqlgenerator.SqlGeneratorFactory;
import liquibase.structure.DatabaseObject;
import liquibase.structure.core.Column;
import liquibase.structure.core.DatabaseObjectFactory;
import liquibase.structure.core.ForeignKey;
import liquibase.structure.core.Index;
import liquibase.structure.core.PrimaryKey;
import liquibase.structure.core.StoredProcedure;
import liquibase.structure.core.UniqueConstraint;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.impl.struct.RelationalObjectType;
import org.jkiss.dbeaver.model.preferences.DBPPreferenceStore;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSEntity;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.DBSObjectContainer;
import org.jkiss.dbeaver.model.struct.rdb.DBSCatalog;
import org.jkiss.dbeaver.model.task.DBTTask;
import org.jkiss.dbeaver.model.task.DBTTaskExecutionListener;
import org.jkiss.dbeaver.model.task.DBTTaskHandler;
import org.jkiss.dbeaver.runtime.DBWorkbench;

/**
 * Runs a schema compare (or changelog) task with Liquibase and reports a CMPResult.
 */
public class LBTaskHandler implements DBTTaskHandler {
    private static final Log log = Log.getLog(LBTaskHandler.class);

    /** Object types compared only with a valid Liquibase licence. */
    private static final List<Class<? extends DatabaseObject>> LICENSED_TYPES = List.of(
        Trigger.class, Function.class, StoredProcedure.class, DatabasePackage.class, Synonym.class, CheckConstraint.class);

    /**
     * Errors are held rather than thrown at once, so the listener is told first, with whatever
     * options and result exist; both may be null after an early failure. A DBException is rethrown
     * as it is, and any other exception is wrapped in a CMPException.
     */
    @Override
    public void executeTask(DBRProgressMonitor monitor, DBTTask task, DBTTaskExecutionListener listener) throws DBException {
        CMPOptions options = null;
        CMPResult result = null;
        Exception error = null;
        try {
            // The task type chooses changelog-only mode. The runnable adapter runs the work
            // directly on this thread with the task's monitor and ignores the fork and cancelable
            // flags.
            options = new CMPOptions(SchemaCompareUIConstants.TASK_SCHEMA_CHANGE_LOG.equals(task.getType().getId()), (fork, cancelable, runnable) -> runnable.run(monitor), task.getProperties());
            DBPPreferenceStore store = DBWorkbench.getPlatform().getPreferenceStore();
            // This must come before compare, because it records in the options whether licensed
            // object types may be compared.
            LBUtils.checkLBLicense(store, options);
            result = compare(monitor, options, store);
            // The report is written only after compare has succeeded, from the complete result.
            if (options.isExportFile()) {
                exportReport(monitor, options, result);
            }
        } catch (Exception e) {
            log.error("Schema compare failed", e);
            error = e;
        }
        listener.taskFinished(task, result, error, options);
        if (error != null) {
            throw error instanceof DBException ? (DBException) error : new CMPException("Schema compare failed: " + error.getMessage(), error);
        }
    }

    private CMPResult compare(DBRProgressMonitor monitor, CMPOptions options, DBPPreferenceStore store) throws Exception {
        boolean changelog = options.isOnlyChangelog();
        if (!changelog) {
            // Changelog mode has no targets, so schema mappings are refreshed only for a real
            // compare.
            options.refreshSchemaMappings(false);
        }
        List<DBSObjectContainer> sources = options.getSourceContainers();
        if (sources.isEmpty()) {
            throw new CMPException("No source schemas to compare");
        }
        ClassLoader classLoader = LBExtensionLibraries.createClassLoader(monitor, store);
        // With no extension libraries the scope gets no class loader attribute.
        Map<String, Object> scope = classLoader == null ? Map.of() : Map.of(Scope.Attr.classLoader.name(), classLoader);
        CMPResult result = new CMPResult();

        // Liquibase's log goes to the run's log file at the chosen level
        Path logFile = options.getChangeLogFile();
        // The log file's folder is created first; the file is opened below with APPEND, so later
        // runs add to it instead of overwriting it.
        Files.createDirectories(logFile.getParent());
        Logger lbLogger = Logger.getLogger("liquibase");
        // The logger's level and parent-handler flag are saved here and restored in the finally
        // block, so the logger is left as it was found.
        Level oldLevel = lbLogger.getLevel();
        boolean oldUseParentHandlers = lbLogger.getUseParentHandlers();
        StreamHandler logHandler = new StreamHandler(
            Files.newOutputStream(logFile, StandardOpenOption.CREATE, StandardOpenOption.APPEND), new SimpleFormatter());
        // The handler accepts every level, so the logger level set from the options is the only
        // filter.
        logHandler.setLevel(Level.ALL);
        lbLogger.addHandler(logHandler);
        lbLogger.setLevel(options.getLogLevel().getLevel());
        // Without this, Liquibase records would also go to the parent logger's handlers.
        lbLogger.setUseParentHandlers(false);

        DBPDataSourceContainer sourceDS = options.getSourceDataSourceContainer();
        DBPDataSourceContainer targetDS = options.getTargetDataSourceContainer();
        monitor.beginTask(changelog ? "Generate changelog" : "Compare schemas", sources.size());
        // In changelog mode, or when the target data source is the source itself, only the source
        // connection is opened; try-with-resources skips the null resource when closing.
        try (Connection sourceConnection = openConnection(sourceDS);
             Connection targetConnection = changelog || targetDS == sourceDS ? null : openConnection(targetDS)) {
            // Liquibase code run inside this block sees the extension class loader through the
            // scope.
            Scope.child(scope, () -> {
                // The standard types are copied into a LinkedHashSet so they can be edited while
                // keeping their order.
                Set<Class<? extends DatabaseObject>> types = new LinkedHashSet<>(DatabaseObjectFactory.getInstance().getStandardTypes());
                // With a licence the licensed types are added; without one they are removed even
                // if they are standard types, so they never reach the compare.
                if (options.isHasLiquibaseLicense()) {
                    types.addAll(LICENSED_TYPES);
                } else {
                    LICENSED_TYPES.forEach(types::remove);
                }
                // User exclusions are applied last, so they override the licence choice.
                types.removeAll(options.getExcludedObjectTypes());
                for (DBSObjectContainer source : sources) {
                    // Cancellation is checked only between containers; a container already being
                    // compared runs to the end.
                    if (monitor.isCanceled()) {
                        throw new CMPException("Schema compare canceled");
                    }
                    DBSObjectContainer target = changelog ? null : options.getTargetContainer(source);
                    // A source with no mapped target is skipped with a warning, and no work unit
                    // is counted for it.
                    if (!changelog && target == null) {
                        log.warn("No target schema for " + source.getName());
                        continue;
                    }
                    monitor.subTask(source.getName() + (target == null ? "" : " - " + target.getName()));
                    compareContainers(options, result, types, source, target, sourceConnection,
                        targetConnection == null ? sourceConnection : targetConnection);
                    monitor.worked(1);
                }
            });
        } finally {
            // This runs after success, failure or cancellation alike, closing the log file and
            // restoring the saved logger settings.
            lbLogger.removeHandler(logHandler);
            logHandler.close();
            lbLogger.setLevel(oldLevel);
            lbLogger.setUseParentHandlers(oldUseParentHandlers);
            monitor.done();
        }
        return result;
    }

    /**
     * Connects through the JDBC DriverManager with the container's URL, user name and password; a
     * null container fails with a CMPException before any connection is attempted.
     */
    private static Connection openConnection(DBPDataSourceContainer container) throws SQLException, CMPException {
        if (container == null) {
            throw new CMPException("No data source to compare");
        }
        DBPConnectionConfiguration cfg = container.getConnectionConfiguration();
        return DriverManager.getConnection(cfg.getUrl(), cfg.getUserName(), cfg.getUserPassword());
    }

    /**
     * Liquibase picks the database implementation that fits the connection. Quoting and case
     * sensitivity come from the options, and case sensitivity is set only on JDBC-based
     * implementations.
     */
    private static Database openDatabase(Connection connection, CMPOptions options) throws Exception {
        Database database = DatabaseFactory.getInstance().findCorrectDatabaseImplementation(new JdbcConnection(connection));
        if (options.isQuoteAllObjects()) {
            database.setObjectQuotingStrategy(ObjectQuotingStrategy.QUOTE_ALL_OBJECTS);
        }
        if (database instanceof AbstractJdbcDatabase jdbcDatabase) {
            jdbcDatabase.setCaseSensitive(!options.isCaseInsensitiveCompare());
        }
        return database;
    }

    /**
     * A catalog named sales maps to (sales, null); a schema public under catalog sales maps to
     * (sales, public); a schema whose parent is not a catalog maps to (null, public).
     */
    private static CatalogAndSchema getSchema(DBSObjectContainer container) {
        if (container instanceof DBSCatalog) {
            return new CatalogAndSchema(container.getName(), null);
        }
        DBSObject catalog = container.getParentObject();
        return new CatalogAndSchema(catalog instanceof DBSCatalog ? catalog.getName() : null, container.getName());
    }

    /**
     * Compares one source container with its target container (or, with no target, takes the source
     * alone: every object is missing) and adds the change items.
     */
    private void compareContainers(CMPOptions options, CMPResult result, Set<Class<? extends DatabaseObject>> types,
                                   DBSObjectContainer source, DBSObjectContainer target,
                                   Connection sourceConnection, Connection targetConnection) throws Exception {
        Database sourceDb = openDatabase(sourceConnection, options);
        DiffResult diff;
        DiffOutputControl outputControl;
        Database sqlDb;
        // With no target, only the source database is compared, so the source objects come out as
        // missing and become creates. Default catalog and schema point Liquibase at the source
        // container.
        if (target == null) {
            CatalogAndSchema schema = getSchema(source);
            if (schema.getCatalogName() != null) {
                sourceDb.setDefaultCatalogName(schema.getCatalogName());
            }
            sourceDb.setDefaultSchemaName(schema.getSchemaName());
            diff = DiffGeneratorFactory.getInstance().compare(sourceDb, null, new CompareControl(types));
            // Schema names are included in the generated changes; catalog and tablespace names are
            // not.
            outputControl = new DiffOutputControl(false, true, false, null);
            sqlDb = sourceDb;
        } else {
            Database targetDb = openDatabase(targetConnection, options);
            // A single schema comparison pairs the source schema as reference with the target
            // schema as comparison, so objects are matched even when the schemas have different
            // names.
            CompareControl.SchemaComparison[] comparisons = {new CompareControl.SchemaComparison(getSchema(source), getSchema(target))};
            CompareControl compareControl = new CompareControl(comparisons, types);
            @SuppressWarnings("unchecked")
            Class<? extends DatabaseObject>[] typeArray = types.toArray(new Class[0]);
            // Both snapshots are taken for the chosen types only, and both get the same schema
            // comparisons before the diff.
            DatabaseSnapshot sourceSnapshot = SnapshotGeneratorFactory.getInstance().createSnapshot(
                compareControl.getSchemas(CompareControl.DatabaseRole.REFERENCE), sourceDb, new SnapshotControl(sourceDb, typeArray));
            DatabaseSnapshot targetSnapshot = SnapshotGeneratorFactory.getInstance().createSnapshot(
                compareControl.getSchemas(CompareControl.DatabaseRole.COMPARISON), targetDb, new SnapshotControl(targetDb, typeArray));
            sourceSnapshot.setSchemaComparisons(comparisons);
            targetSnapshot.setSchemaComparisons(comparisons);
            diff = DiffGeneratorFactory.getInstance().compare(sourceSnapshot, targetSnapshot, compareControl);
            outputControl = new DiffOutputControl(false, true, false, compareControl.getSchemaComparisons());
            // SQL is generated for the target database, the side the changes are aimed at.
            sqlDb = targetDb;
        }

        // Input tables (without their container) restrict the compare to those tables
        Set<String> tables = options.getSourceInputObjects().contains(source) ? Set.of() : options.getSourceInputObjects().stream()
            .filter(o -> o instanceof DBSEntity && source.equals(o.getParentObject()))
            .map(o -> o.getName().toUpperCase(Locale.ROOT))
            .collect(Collectors.toSet());

        // Changes per object, in the order DiffToChangeLog gives them: missing, unexpected, changed
        var orderer = new DiffToChangeLog(diff, outputControl) {
            // Exposes the protected getOrderedOutputTypes, so missing, unexpected and changed
            // objects are visited in the type order DiffToChangeLog uses.
            List<Class<? extends DatabaseObject>> types(Class<? extends ChangeGenerator> generator) {
                return getOrderedOutputTypes(generator);
            }
        };
        ChangeGeneratorFactory factory = ChangeGeneratorFactory.getInstance();
        // Passed to the diff getters so that the objects of each type come back sorted by it.
        Comparator<DatabaseObject> comparator = new DatabaseObjectCollectionComparator();
        Database refDb = diff.getReferenceSnapshot().getDatabase();
        Database cmpDb = diff.getComparisonSnapshot().getDatabase();
        List<CMPResultChangeItem> items = new ArrayList<>();
        // Builds one item per object from its changes. Objects with no changes are skipped, and
        // inner objects are filed under their host's name. When input tables are set, only objects
        // whose host or own name matches are kept, ignoring case. If SQL generation fails for one
        // change, it is logged and skipped, so an item can hold more changes than queries. For
        // example, column EMAIL of table USERS yields object name USERS and inner name EMAIL; it
        // is kept with input tables {USERS} and left out with {ORDERS}.
        ItemFactory itemFactory = (type, object, changes) -> {
            if (changes == null || changes.length == 0) {
                return;
            }
            DatabaseObject host = getHost(object);
            String objectName = (host == null ? object : host).getName();
            if (!tables.isEmpty() && !tables.contains(objectName.toUpperCase(Locale.ROOT))) {
                return;
            }
            List<String> queries = new ArrayList<>();
            for (Change change : changes) {
                try {
                    for (Sql sql : SqlGeneratorFactory.getInstance().generateSql(change, sqlDb)) {
                        queries.add(sql.toSql());
                    }
                } catch (Exception e) {
                    log.warn("Can't generate SQL of " + change.getDescription(), e);
                }
            }
            items.add(new CMPResultChangeItem(type, LBUtils.getObjectType(object.getClass()),
                LBUtils.getObjectType((host == null ? object : host).getClass()), source, target,
                objectName, host == null ? null : object.getName(), List.of(changes), queries));
        };
        // The diff is stored on the comparison database while the fix calls run, and the finally
        // block clears it before the next container.
        if (cmpDb instanceof AbstractJdbcDatabase) {
            ((AbstractJdbcDatabase) cmpDb).set("diffResult", diff);
        }
        try {
            // Without a target, every missing object is turned into a create; with a target, only
            // if creation is enabled. Drops and alters both need a target.
            if (target == null || options.isDoCreate()) {
                for (Class<? extends DatabaseObject> type : orderer.types(MissingObjectChangeGenerator.class)) {
                    for (DatabaseObject object : diff.getMissingObjects(type, comparator)) {
                        // Liquibase's own objects and system objects never become items.
                        if (!refDb.isLiquibaseObject(object) && !refDb.isSystemObject(object)) {
                            itemFactory.add(CMPResultChangeType.CREATE, object, factory.fixMissing(object, outputControl, refDb, cmpDb));
                        }
                    }
                }
            }
            if (target != null && options.isDoDrop()) {
                for (Class<? extends DatabaseObject> type : orderer.types(UnexpectedObjectChangeGenerator.class)) {
                    for (DatabaseObject object : diff.getUnexpectedObjects(type, comparator)) {
                        // Unexpected objects come from the comparison side, so they are tested
                        // against the comparison database.
                        if (!cmpDb.isLiquibaseObject(object) && !cmpDb.isSystemObject(object)) {
                            itemFactory.add(CMPResultChangeType.DROP, object, factory.fixUnexpected(object, outputControl, refDb, cmpDb));
                        }
                    }
                }
            }
            if (target != null && options.isDoChange()) {
                for (Class<? extends DatabaseObject> type : orderer.types(ChangedObjectChangeGenerator.class)) {
                    for (Map.Entry<? extends DatabaseObject, ObjectDifferences> entry : diff.getChangedObjects(type, comparator).entrySet()) {
                        DatabaseObject object = entry.getKey();
                        if (!refDb.isLiquibaseObject(object) && !refDb.isSystemObject(object)) {
                            itemFactory.add(CMPResultChangeType.ALTER, object, factory.fixChanged(object, entry.getValue(), outputControl, refDb, cmpDb));
                        }
                    }
                }
            }
        } finally {
            if (cmpDb instanceof AbstractJdbcDatabase) {
                ((AbstractJdbcDatabase) cmpDb).set("diffResult", null);
            }
        }
        // Foreign keys are dropped first, so that their tables can be dropped
        items.sort(Comparator.comparing(item -> !(item.getChangeType() == CMPResultChangeType.DROP && item.getObjectType() == RelationalObjectType.TYPE_FOREIGN_KEY)));
        // Items are appended after those of earlier containers. List.sort is stable, so the sort
        // above only moved this container's foreign-key drops to the front: [drop table A, drop FK
        // of B] becomes [drop FK of B, drop table A].
        result.getChangeSet().getChangeItems().addAll(items);
    }

    /**
     * The callback the diff loops use to turn one object and its changes into a change item.
     */
    private interface ItemFactory {
        void add(CMPResultChangeType type, DatabaseObject object, Change[] changes);
    }

    /** The table (or view) that holds an inner object; null for an object of its own. */
    private static DatabaseObject getHost(DatabaseObject object) {
        if (object instanceof Column column) {
            return column.getRelation();
        } else if (object instanceof Index index) {
            return index.getRelation();
        } else if (object instanceof PrimaryKey primaryKey) {
            return primaryKey.getTable();
        } else if (object instanceof UniqueConstraint uniqueConstraint) {
            return uniqueConstraint.getRelation();
        } else if (object instanceof ForeignKey foreignKey) {
            // A foreign key's host is the table that holds the key columns, not the table it
            // references.
            return foreignKey.getForeignKeyTable();
        } else if (object instanceof CheckConstraint checkConstraint) {
            return checkConstraint.getTable();
        }
        return null;
    }

    private void exportReport(DBRProgressMonitor monitor, CMPOptions options, CMPResult result) throws Exception {
        SCMPEngineRegistry registry = SCMPEngineRegistry.getInstance();
        SCMPReportEngineDescriptor descriptor = registry.getReportEngine(options.getReportEngineId());
        // An unknown engine id falls back to the first registered engine; the run fails only if no
        // engine is registered.
        if (descriptor == null && !registry.getReportEngines().isEmpty()) {
            descriptor = registry.getReportEngines().get(0);
        }
        if (descriptor == null) {
            throw new CMPException("No report engine to save the result");
        }
        Path file = LBUtils.getOutputFile(options);
        // A bare file name has no parent folder, so nothing is created.
        if (file.getParent() != null) {
            Files.createDirectories(file.getParent());
        }
        // Files.newOutputStream with no options truncates an existing file, so an earlier report
        // at the same path is replaced.
        try (OutputStream out = Files.newOutputStream(file)) {
            descriptor.createEngine().generateDiffReport(monitor, result, out);
        }
    }
}
