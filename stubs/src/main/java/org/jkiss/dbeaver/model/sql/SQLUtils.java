/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.model.sql;

public final class SQLUtils {
    public static String removeQueryDelimiter(SQLDialect dialect, String query) {
        String result = query.trim();
        String delimiter = dialect == null ? ";" : dialect.getScriptDelimiter();
        while (!delimiter.isEmpty() && result.endsWith(delimiter)) {
            result = result.substring(0, result.length() - delimiter.length()).trim();
        }
        return result;
    }
}
