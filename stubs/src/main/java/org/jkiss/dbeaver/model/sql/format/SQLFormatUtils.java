/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.model.sql.format;

import org.jkiss.dbeaver.model.DBPDataSource;

/** The stand-in formats nothing: the text comes back trimmed. */
public final class SQLFormatUtils {
    public static String formatSQL(DBPDataSource dataSource, String query) {
        return query == null ? null : query.trim();
    }
}
