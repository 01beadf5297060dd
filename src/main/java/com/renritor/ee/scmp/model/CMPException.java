/*
 * Checked DBException for schema compare failures, built from a message alone or with its cause.
 */
package com.renritor.ee.scmp.model;

import org.jkiss.dbeaver.DBException;

/**
 * Schema compare error.
 */
public class CMPException extends DBException {
    public CMPException(String message) {
        super(message);
    }

    public CMPException(String message, Throwable cause) {
        super(message, cause);
    }
}
