package com.renritor.ee.scmp.model;

/**
 * Kind of a change: what the target needs to match the source.
 */
public enum CMPResultChangeType {
    CREATE("Create"),
    DROP("Drop"),
    ALTER("Alter"),
    RENAME("Rename");

    private final String title;

    CMPResultChangeType(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
