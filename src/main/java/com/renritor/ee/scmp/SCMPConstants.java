package com.renritor.ee.scmp;

import java.util.logging.Level;

/**
 * Constants of the schema compare plug-in.
 */
public class SCMPConstants {

    /**
     * Liquibase log levels, named as the java.util.logging levels.
     */
    public enum LogLevels {
        OFF, SEVERE, WARNING, INFO, CONFIG, FINE, FINER, FINEST, ALL;

        public Level getLevel() {
            return Level.parse(name());
        }
    }
}
