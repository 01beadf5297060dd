/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.model.data.json;

import java.util.Map;

public final class JSONUtils {
    public static String getString(Map<String, Object> map, String name) {
        Object value = map == null ? null : map.get(name);
        return value == null ? null : value.toString();
    }
}
