package com.renritor.ee.scmp.impl.liquibase;

/**
 * Liquibase changelog in YAML.
 */
public class LBReportEngineYAML extends LBReportEngineChangeLog {
    public LBReportEngineYAML() {
        super("yaml");
    }
}
