/*
 * Turns the enabled change items of a compare result into Liquibase changesets and writes them
 * with the serializer Liquibase has for the format name passed in by a subclass constructor. Each
 * item becomes one changeset holding all of that item's changes, in the order the result lists the
 * items.
 */
package com.renritor.ee.scmp.impl.liquibase;

import com.renritor.ee.scmp.model.CMPReportEngine;
import com.renritor.ee.scmp.model.CMPResult;
import com.renritor.ee.scmp.model.CMPResultChangeItem;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import liquibase.changelog.ChangeSet;
import liquibase.changelog.DatabaseChangeLog;
import liquibase.serializer.ChangeLogSerializerFactory;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * Liquibase changelog of the enabled change items, one changeset per item, in run order.
 */
public abstract class LBReportEngineChangeLog implements CMPReportEngine {
    private final String format;

    protected LBReportEngineChangeLog(String format) {
        this.format = format;
    }

    @Override
    public void generateDiffReport(DBRProgressMonitor monitor, CMPResult result, OutputStream outputStream) throws DBException, IOException {
        // All changeset ids of one report share a prefix built from the current time in
        // milliseconds; the counter appended below keeps the ids apart.
        String idPrefix = System.currentTimeMillis() + "-";
        String author = System.getProperty("user.name") + " (generated)";
        List<ChangeSet> changeSets = new ArrayList<>();
        for (CMPResultChangeItem item : result.getEnabledItems()) {
            // The count is read before this changeset is added, so ids count from 1: the third
            // item gets the prefix followed by 3. The changeset has no owning changelog.
            ChangeSet changeSet = new ChangeSet(idPrefix + (changeSets.size() + 1), author, false, false, null, null, null, (DatabaseChangeLog) null);
            item.getChanges().forEach(changeSet::addChange);
            changeSets.add(changeSet);
        }
        ChangeLogSerializerFactory.getInstance().getSerializer(format).write(changeSets, outputStream);
    }
}
