/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.model.ai;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.runtime.HostPlatform;

/** AI functions from the extension point org.jkiss.dbeaver.ai.functions: {@code <function id name description class/>}. */
public final class AIFunctionRegistry {
    private static AIFunctionRegistry instance;

    public record FunctionDescriptor(String id, String name, String description, String className) {
        public AIFunction createFunction() throws DBException {
            try {
                return (AIFunction) Class.forName(className).getConstructor().newInstance();
            } catch (ReflectiveOperationException | LinkageError e) {
                throw new DBException("Can't create AI function " + className, e);
            }
        }
    }

    private final List<FunctionDescriptor> functions = new ArrayList<>();

    private AIFunctionRegistry() {
        HostPlatform.start();
        for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor("org.jkiss.dbeaver.ai.functions")) {
            functions.add(new FunctionDescriptor(element.getAttribute("id"), element.getAttribute("name"), element.getAttribute("description"), element.getAttribute("class")));
        }
    }

    public static synchronized AIFunctionRegistry getInstance() {
        if (instance == null) {
            instance = new AIFunctionRegistry();
        }
        return instance;
    }

    public List<FunctionDescriptor> getFunctions() {
        return List.copyOf(functions);
    }
}
