/*
 * Immutable pair of one SQL statement and the change item it came from, so a statement list can be
 * traced back to its items.
 */
package com.renritor.ee.scmp.model;

/**
 * One SQL statement of a change item.
 */
public class CMPResultQuery {
    private final CMPResultChangeItem changeItem;
    private final String query;

    public CMPResultQuery(CMPResultChangeItem changeItem, String query) {
        this.changeItem = changeItem;
        this.query = query;
    }

    public CMPResultChangeItem getChangeItem() {
        return changeItem;
    }

    public String getQuery() {
        return query;
    }
}
