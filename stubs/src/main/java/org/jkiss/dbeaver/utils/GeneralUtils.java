/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.utils;

import java.nio.charset.Charset;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class GeneralUtils {
    public static final String DEFAULT_ENCODING = "UTF-8";

    private static final Pattern VARIABLE = Pattern.compile("\\$\\{([^}]+)}");

    public static String getDefaultFileEncoding() {
        return Charset.defaultCharset().name();
    }

    public static String getDefaultLineSeparator() {
        return System.lineSeparator();
    }

    public static String variablePattern(String name) {
        return "${" + name + "}";
    }

    public static String replaceVariables(String text, Function<String, Object> resolver) {
        if (text == null) {
            return null;
        }
        Matcher matcher = VARIABLE.matcher(text);
        StringBuilder result = new StringBuilder();
        while (matcher.find()) {
            Object value = resolver.apply(matcher.group(1));
            matcher.appendReplacement(result, Matcher.quoteReplacement(value == null ? matcher.group() : value.toString()));
        }
        matcher.appendTail(result);
        return result.toString();
    }
}
