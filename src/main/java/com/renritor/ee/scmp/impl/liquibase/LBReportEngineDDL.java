/*
 * Produces the SQL of the enabled change items of a compare result, either as query objects that
 * keep a link to their item or as a UTF-8 script. Both methods walk the items and their queries in
 * the same order, so the list and the script match statement for statement.
 */
package com.renritor.ee.scmp.impl.liquibase;

import com.renritor.ee.scmp.model.CMPQueryReportEngine;
import com.renritor.ee.scmp.model.CMPResult;
import com.renritor.ee.scmp.model.CMPResultChangeItem;
import com.renritor.ee.scmp.model.CMPResultQuery;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.jkiss.dbeaver.model.DBPEvaluationContext;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * SQL script of the enabled change items, one statement per query, in run order.
 */
public class LBReportEngineDDL implements CMPQueryReportEngine {

    @Override
    public CMPResultQuery[] generateDiffQueries(DBRProgressMonitor monitor, CMPResult result) {
        // Each query becomes its own entry tied to its item, so an item with three statements
        // yields three entries.
        List<CMPResultQuery> queries = new ArrayList<>();
        for (CMPResultChangeItem item : result.getEnabledItems()) {
            for (String query : item.getQueries()) {
                queries.add(new CMPResultQuery(item, query));
            }
        }
        return queries.toArray(new CMPResultQuery[0]);
    }

    @Override
    public void generateDiffReport(DBRProgressMonitor monitor, CMPResult result, OutputStream outputStream) throws IOException {
        Writer writer = new OutputStreamWriter(outputStream, StandardCharsets.UTF_8);
        String nl = System.lineSeparator();
        for (CMPResultChangeItem item : result.getEnabledItems()) {
            // Each item starts with a comment line giving change type, object type and full name,
            // then its statements, each ending in a semicolon, then a blank line.
            writer.write("-- " + item.getChangeType().getTitle() + " " + item.getObjectType().getTypeName() + " "
                + item.getFullyQualifiedName(DBPEvaluationContext.UI) + nl);
            for (String query : item.getQueries()) {
                writer.write(query + ";" + nl);
            }
            writer.write(nl);
        }
        // The writer is flushed but not closed, so the stream stays open for the caller to close.
        writer.flush();
    }
}
