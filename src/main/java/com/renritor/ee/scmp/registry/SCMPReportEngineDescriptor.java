/*
 * Holds one report engine entry read from a plugin configuration element and builds engine
 * instances from it on demand. The constructor reads every attribute once, so the descriptor does
 * not change afterwards. createEngine loads the configured class by name and makes a new instance
 * on each call. Any failure is wrapped in a DBException that names both the id and the class.
 */
package com.renritor.ee.scmp.registry;

import com.renritor.ee.scmp.model.CMPReportEngine;

import org.eclipse.core.runtime.IConfigurationElement;
import org.jkiss.dbeaver.DBException;
import org.jkiss.utils.CommonUtils;

/**
 * A report engine registered in plugin.xml: {@code <engine id label description extension type class/>}.
 */
public class SCMPReportEngineDescriptor {

    public enum Type {
        sql, xml, json, yaml
    }

    private final String id;
    private final String label;
    private final String description;
    private final String fileExtension;
    private final Type type;
    private final String engineClassName;

    SCMPReportEngineDescriptor(IConfigurationElement config) {
        this.id = config.getAttribute("id");
        this.label = config.getAttribute("label");
        this.description = config.getAttribute("description");
        // A missing extension attribute is turned into a non-null string here, so callers can use
        // getFileExtension without a null check.
        this.fileExtension = CommonUtils.notEmpty(config.getAttribute("extension"));
        // The type falls back to Type.sql when the attribute gives no usable constant name. For
        // example, "xml" gives Type.xml, while an absent attribute gives Type.sql.
        this.type = CommonUtils.valueOf(Type.class, config.getAttribute("type"), Type.sql);
        this.engineClassName = config.getAttribute("class");
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public String getDescription() {
        return description;
    }

    public String getFileExtension() {
        return fileExtension;
    }

    public Type getType() {
        return type;
    }

    public CMPReportEngine createEngine() throws DBException {
        try {
            // The class needs a public no-argument constructor. A class that is not a
            // CMPReportEngine fails the cast, and that ClassCastException is caught and wrapped
            // like any other failure.
            return (CMPReportEngine) Class.forName(engineClassName).getConstructor().newInstance();
        } catch (Exception e) {
            throw new DBException("Can't create report engine '" + id + "' (" + engineClassName + ")", e);
        }
    }

    @Override
    public String toString() {
        return id;
    }
}
