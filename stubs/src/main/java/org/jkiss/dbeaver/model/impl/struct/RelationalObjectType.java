/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.model.impl.struct;

import org.jkiss.dbeaver.model.DBIcon;
import org.jkiss.dbeaver.model.DBPImage;
import org.jkiss.dbeaver.model.struct.DBSObjectType;

public class RelationalObjectType implements DBSObjectType {

    public static final RelationalObjectType TYPE_TABLE = new RelationalObjectType("Table", DBIcon.TREE_TABLE);
    public static final RelationalObjectType TYPE_VIEW = new RelationalObjectType("View", DBIcon.TREE_VIEW);
    public static final RelationalObjectType TYPE_TABLE_COLUMN = new RelationalObjectType("Table column", DBIcon.TREE_COLUMN);
    public static final RelationalObjectType TYPE_INDEX = new RelationalObjectType("Index", DBIcon.TREE_INDEX);
    public static final RelationalObjectType TYPE_CONSTRAINT = new RelationalObjectType("Constraint", DBIcon.TREE_CONSTRAINT);
    public static final RelationalObjectType TYPE_PRIMARY_KEY = new RelationalObjectType("Primary key", DBIcon.TREE_CONSTRAINT);
    public static final RelationalObjectType TYPE_UNIQUE_KEY = new RelationalObjectType("Unique key", DBIcon.TREE_CONSTRAINT);
    public static final RelationalObjectType TYPE_FOREIGN_KEY = new RelationalObjectType("Foreign key", DBIcon.TREE_FOREIGN_KEY);
    public static final RelationalObjectType TYPE_SEQUENCE = new RelationalObjectType("Sequence", DBIcon.TREE_SEQUENCE);
    public static final RelationalObjectType TYPE_TRIGGER = new RelationalObjectType("Trigger", DBIcon.TREE_TRIGGER);
    public static final RelationalObjectType TYPE_PROCEDURE = new RelationalObjectType("Procedure", DBIcon.TREE_PROCEDURE);
    public static final RelationalObjectType TYPE_PACKAGE = new RelationalObjectType("Package", DBIcon.TREE_PACKAGE);
    public static final RelationalObjectType TYPE_SYNONYM = new RelationalObjectType("Synonym", DBIcon.TREE_SYNONYM);
    public static final RelationalObjectType TYPE_UNKNOWN = new RelationalObjectType("Object", DBIcon.TYPE_UNKNOWN);

    private final String typeName;
    private final DBPImage image;

    /**
     * Only a name and an icon are kept. The host's object type also has a description and the
     * object class that it stands for.
     */
    private RelationalObjectType(String typeName, DBPImage image) {
        this.typeName = typeName;
        this.image = image;
    }

    @Override
    public String getTypeName() {
        return typeName;
    }

    @Override
    public DBPImage getImage() {
        return image;
    }
}
