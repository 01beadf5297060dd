/*
 * Runs the prepared migration queries against the target database inside one metadata session
 * opened on the first target input object. If the session allows it, auto-commit is turned off so
 * the queries can be committed or rolled back together, and the default catalog is switched to the
 * target object's catalog. Each query runs as a script; on a failure the user decides whether to
 * stop or go on. Afterwards the catalog and auto-commit mode are restored in a finally block, and
 * every exception leaves as a CMPException.
 */
package com.renritor.ee.scmp.ui.wizard;

import com.renritor.ee.scmp.model.CMPException;
import com.renritor.ee.scmp.model.CMPOptions;
import com.renritor.ee.scmp.model.CMPResultQuery;

import java.util.List;

import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.DBPEvaluationContext;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.exec.DBCExecutionContextDefaults;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.exec.DBCStatement;
import org.jkiss.dbeaver.model.exec.DBCStatementType;
import org.jkiss.dbeaver.model.exec.DBCTransactionManager;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.sql.SQLUtils;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.rdb.DBSCatalog;
import org.jkiss.dbeaver.model.struct.rdb.DBSSchema;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.runtime.ui.DBPPlatformUI;
import org.jkiss.utils.CommonUtils;

/**
 * Schema migration performer
 */
class SchemaMigration {

    /**
     * Logs the early-stop messages and, at debug level, auto-commit switch failures that are
     * swallowed.
     */
    private static final Log log = Log.getLog(SchemaMigration.class);

    /**
     * Supplies the target data source container and the target input objects.
     */
    private final CMPOptions options;
    /**
     * Run in array order; the array length is the monitor's total work.
     */
    private final CMPResultQuery[] resultQueries;

    public SchemaMigration(CMPOptions options, CMPResultQuery[] resultQueries) {
        this.options = options;
        this.resultQueries = resultQueries;
    }

    public void runMigration(DBRProgressMonitor monitor) throws CMPException {
        // One unit of work is reported per query, whether it ran or was ignored after an error.
        monitor.beginTask("Perform schema migration", resultQueries.length);
        monitor.subTask("Open session");

        DBPDataSourceContainer targetContainer = options.getTargetDataSourceContainer();
        if (targetContainer == null) {
            log.error("Target input is empty. The migration process stopped.");
            // Returns without throwing, so the caller gets no error for a missing target.
            return;
        }
        DBPDataSource dataSource = targetContainer.getDataSource();

        List<DBSObject> inputObjects = options.getTargetInputObjects();
        if (CommonUtils.isEmpty(inputObjects)) {
            log.error("Target input objects are empty. The migration process stopped.");
            return;
        }
        // Only the first input object matters: it picks the session and the catalog to switch to.
        DBSObject targetFirstObject = inputObjects.get(0);
        try {
            try (DBCSession session = DBUtils.openMetaSession(monitor, targetFirstObject, "Schema migration")) {

                DBCExecutionContext context = session.getExecutionContext();
                DBCTransactionManager txnManager = DBUtils.getTransactionManager(context);
                // Auto-commit is switched off only when it is on, so the final commit or rollback
                // covers every query; if the switch fails, the failure is only logged and the
                // migration still runs.
                if (txnManager != null && txnManager.isSupportsTransactions() && txnManager.isAutoCommit()) {
                    // Set manual commit mode
                    try {
                        txnManager.setAutoCommit(session.getProgressMonitor(), false);
                    } catch (Exception e) {
                        log.debug(e);
                    }
                }

                DBCExecutionContextDefaults contextDefaults = context.getContextDefaults();

                // Set only when the catalog is actually switched, so the finally block restores
                // exactly what was changed.
                boolean defaultCatalogChanged = false;
                DBSCatalog originalDefaultCatalog = null;
                DBSSchema originalDefaultSchema = null;

                if (contextDefaults != null && contextDefaults.supportsCatalogChange()) {
                    originalDefaultCatalog = contextDefaults.getDefaultCatalog();
                    originalDefaultSchema = contextDefaults.getDefaultSchema();
                    DBSCatalog targetCatalog = DBUtils.getParentOfType(DBSCatalog.class, targetFirstObject);
                    // If the first object has no catalog parent but is itself a catalog, that
                    // catalog becomes the target.
                    if (targetCatalog == null && targetFirstObject instanceof DBSCatalog) {
                        targetCatalog = (DBSCatalog) targetFirstObject;
                    }
                    // Compares by reference, and skips the switch when the target already is the
                    // default catalog.
                    if (originalDefaultCatalog != targetCatalog && targetCatalog != null) {
                        // Switch the default catalog to the catalog of the target object;
                        // the original one is restored after the migration
                        contextDefaults.setDefaultCatalog(monitor, targetCatalog, null);
                        defaultCatalogChanged = true;
                    }
                }
                try {
                    for (CMPResultQuery query : resultQueries) {
                        // Cancelling stops before the next query, but the commit after the loop
                        // still runs for the queries already executed.
                        if (monitor.isCanceled()) {
                            break;
                        }
                        monitor.subTask(query.getChangeItem().getFullyQualifiedName(DBPEvaluationContext.UI));

                        // The dialect's query delimiter is removed from the query text before it
                        // is prepared.
                        String trimmedQuery = SQLUtils.removeQueryDelimiter(dataSource.getSQLDialect(), query.getQuery());
                        // Each query gets its own statement, closed by try-with-resources even
                        // when execution fails.
                        try (DBCStatement dbStat = session.prepareStatement(DBCStatementType.SCRIPT, trimmedQuery, false, false, false)) {
                            dbStat.executeStatement();
                        } catch (DBCException e) {
                            DBPPlatformUI.UserResponse userResponse = DBWorkbench.getPlatformUI().showErrorStopRetryIgnore(
                                    "Schema migration",
                                    e,
                                    true);
                            // STOP or CANCEL rolls back the queries already run and rethrows,
                            // which leaves the loop without committing. Any other answer moves on
                            // to the next query.
                            switch (userResponse) {
                                case STOP:
                                case CANCEL:
                                    if (txnManager != null && txnManager.isSupportsTransactions() && !txnManager.isAutoCommit()) {
                                        txnManager.rollback(session);
                                    }
                                    // The rethrown exception passes through the finally block,
                                    // which restores the catalog and auto-commit, and is then
                                    // wrapped by the outer catch.
                                    throw e;
                                default:
                                    // just ignore
                                    break;
                            }
                        }
                        // Also reached after an ignored failure, so progress stays in step with
                        // the array length.
                        monitor.worked(1);
                    }
                    // Runs after a normal finish or a cancel, but never after STOP or CANCEL on an
                    // error, since that path rethrows first.
                    if (txnManager != null && txnManager.isSupportsTransactions()) {
                        txnManager.commit(session);
                    }
                } finally {
                    // Restores both the original catalog and the original schema, and only when a
                    // switch happened and the original catalog was known.
                    if (defaultCatalogChanged && originalDefaultCatalog != null) {
                        contextDefaults.setDefaultCatalog(monitor, originalDefaultCatalog, originalDefaultSchema);
                    }
                    // Turns auto-commit back on after the commit or rollback; a failure here is
                    // only logged, so it cannot hide the migration's own result.
                    if (txnManager != null && txnManager.isSupportsTransactions() && !txnManager.isAutoCommit()) {
                        try {
                            txnManager.setAutoCommit(session.getProgressMonitor(), true);
                        } catch (Exception e) {
                            log.debug(e);
                        }
                    }
                }
                // Reached only on the normal path; early returns and exceptions skip it.
                monitor.done();
            }
        } catch (Exception e) {
            // Wraps everything, including session-open failures and the DBCException rethrown on
            // STOP, into one CMPException.
            throw new CMPException("Schema migration error", e);
        }

    }
}
