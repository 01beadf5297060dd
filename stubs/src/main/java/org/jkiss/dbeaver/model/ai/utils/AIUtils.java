/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.model.ai.utils;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.ai.AIFunctionContext;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.DBSObjectContainer;
import org.jkiss.dbeaver.model.struct.rdb.DBSSchema;

public final class AIUtils {
    public static DBSSchema findSchemaInContext(AIFunctionContext context, String schemaName) throws DBException {
        if (context.getExecutionContext() != null
            && context.getExecutionContext().getDataSource() instanceof DBSObjectContainer container) {
            DBSObject child = container.getChild(context.getMonitor(), schemaName);
            if (child instanceof DBSSchema schema) {
                return schema;
            }
        }
        throw new DBException("Schema '" + schemaName + "' not found");
    }
}
