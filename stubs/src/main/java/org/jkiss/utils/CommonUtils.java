/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.utils;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;

public final class CommonUtils {
    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isEmpty(Collection<?> value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }

    public static boolean isEmptyTrimmed(String value) {
        return value == null || value.trim().isEmpty();
    }

    public static String notEmpty(String value) {
        return value == null ? "" : value;
    }

    public static boolean equalObjects(Object o1, Object o2) {
        return Objects.equals(o1, o2);
    }

    /** The constant named by value (case-insensitive), or the default. */
    public static <T extends Enum<T>> T valueOf(Class<T> type, String value, T defaultValue) {
        if (!isEmptyTrimmed(value)) {
            for (T constant : type.getEnumConstants()) {
                if (constant.name().equalsIgnoreCase(value.trim())) {
                    return constant;
                }
            }
        }
        return defaultValue;
    }

    public static <T> Collection<T> safeCollection(Collection<T> collection) {
        return collection == null ? Collections.emptyList() : collection;
    }

    public static boolean getBoolean(Object value, boolean defaultValue) {
        if (value instanceof Boolean b) {
            return b;
        }
        return value == null || isEmpty(value.toString()) ? defaultValue : Boolean.parseBoolean(value.toString());
    }
}
