/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.model.exec;

public enum DBCStatementType {
    SCRIPT
}
