package com.renritor.ee.scmp.impl.liquibase;

/**
 * Liquibase changelog in XML.
 */
public class LBReportEngineXML extends LBReportEngineChangeLog {
    public LBReportEngineXML() {
        super("xml");
    }
}
