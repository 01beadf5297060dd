package com.renritor.ee.scmp.impl.liquibase;

/**
 * Liquibase changelog in JSON.
 */
public class LBReportEngineJSON extends LBReportEngineChangeLog {
    public LBReportEngineJSON() {
        super("json");
    }
}
