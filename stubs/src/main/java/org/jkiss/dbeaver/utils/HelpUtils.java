/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.utils;

import java.nio.file.Path;

/** Help links point at the README of the working directory; they have no bearing on results. */
public final class HelpUtils {
    public static String getHelpExternalReference(String topic) {
        return Path.of("README.md").toAbsolutePath().toUri() + "#" + topic;
    }
}
