/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.model;

public class DBIcon implements DBPImage {
    public static final DBIcon TREE_SCHEMA = new DBIcon("tree/schema");
    public static final DBIcon TREE_TABLE = new DBIcon("tree/table");
    public static final DBIcon TREE_VIEW = new DBIcon("tree/view");
    public static final DBIcon TREE_COLUMN = new DBIcon("tree/column");
    public static final DBIcon TREE_INDEX = new DBIcon("tree/index");
    public static final DBIcon TREE_CONSTRAINT = new DBIcon("tree/constraint");
    public static final DBIcon TREE_FOREIGN_KEY = new DBIcon("tree/foreign_key");
    public static final DBIcon TREE_SEQUENCE = new DBIcon("tree/sequence");
    public static final DBIcon TREE_PROCEDURE = new DBIcon("tree/procedure");
    public static final DBIcon TREE_TRIGGER = new DBIcon("tree/trigger");
    public static final DBIcon TREE_PACKAGE = new DBIcon("tree/package");
    public static final DBIcon TREE_SYNONYM = new DBIcon("tree/synonym");
    public static final DBIcon TYPE_UNKNOWN = new DBIcon("types/unknown");
    public static final DBIcon STATUS_WARNING = new DBIcon("status/warning");

    public DBIcon(String location) {
    }
}
