package com.renritor.ee.scmp.model;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * Report engine that also gives the report as SQL statements, in an order that runs.
 */
public interface CMPQueryReportEngine extends CMPReportEngine {
    CMPResultQuery[] generateDiffQueries(DBRProgressMonitor monitor, CMPResult result) throws DBException;
}
