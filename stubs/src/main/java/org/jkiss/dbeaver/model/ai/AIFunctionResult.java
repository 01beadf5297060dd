/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.model.ai;

public class AIFunctionResult {
    private final AIFunctionType type;
    private final String value;
    private final Object data;

    public AIFunctionResult(AIFunctionType type, String value, Object data) {
        this.type = type;
        this.value = value;
        this.data = data;
    }

    public AIFunctionType getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public Object getData() {
        return data;
    }
}
