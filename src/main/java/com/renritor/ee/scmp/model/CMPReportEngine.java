package com.renritor.ee.scmp.model;

import java.io.IOException;
import java.io.OutputStream;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * Writes a report of the enabled change items of a compare result.
 */
public interface CMPReportEngine {
    void generateDiffReport(DBRProgressMonitor monitor, CMPResult result, OutputStream outputStream) throws DBException, IOException;
}
