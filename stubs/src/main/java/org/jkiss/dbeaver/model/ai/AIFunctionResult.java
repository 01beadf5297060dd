/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.model.ai;

public class AIFunctionResult {
    private final String value;
    private final Object data;

    public AIFunctionResult(AIFunctionType type, String value, Object data) {
        this.value = value;
        this.data = data;
    }

    public String getValue() {
        return value;
    }

    public Object getData() {
        return data;
    }
}
