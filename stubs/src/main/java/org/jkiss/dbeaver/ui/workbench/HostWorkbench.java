/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.ui.workbench;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.StringConverter;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.themes.ITheme;
import org.eclipse.ui.themes.IThemeManager;
import org.jkiss.dbeaver.ui.UIUtils;

/** The running workbench as the plug-in sees it: Proxy objects whose unhandled methods return null, false or 0. */
public final class HostWorkbench {

    public static final String EDITORS_PAGE_ID = "org.jkiss.dbeaver.preferences.editors";

    private static volatile Shell mainShell;
    private static IWorkbench workbench;
    private static ColorRegistry colorRegistry;
    private static PreferenceManager preferenceManager;

    private HostWorkbench() {
    }

    public static void setMainShell(Shell shell) {
        mainShell = shell;
    }

    public static Shell getMainShell() {
        Shell shell = mainShell;
        return shell == null || shell.isDisposed() ? null : shell;
    }

    public static synchronized IWorkbench getWorkbench() {
        if (workbench == null) {
            createWorkbench();
        }
        return workbench;
    }

    public interface Handler {
        Object invoke(String method, Object[] args) throws Throwable;
    }

    /** Unhandled methods give null, false or 0. */
    public static <T> T proxy(Class<T> type, Handler handler) {
        return type.cast(Proxy.newProxyInstance(HostWorkbench.class.getClassLoader(), new Class<?>[]{type}, (self, method, args) -> {
            switch (method.getName()) {
                case "equals": return self == args[0];
                case "hashCode": return System.identityHashCode(self);
                case "toString": return "Host " + type.getSimpleName();
                default:
                    Object result = handler.invoke(method.getName(), args);
                    Class<?> returnType = method.getReturnType();
                    return result == null && returnType.isPrimitive() && returnType != void.class ?
                        Array.get(Array.newInstance(returnType, 1), 0) : result;
            }
        }));
    }

    private static void createWorkbench() {
        Object[] refs = new Object[4]; // window, page, part, site
        ISelectionProvider[] selectionProvider = new ISelectionProvider[1];
        Supplier<IWorkbenchWindow> window = () -> (IWorkbenchWindow) refs[0];
        ITheme theme = proxy(ITheme.class, (m, a) -> switch (m) {
            case "getColorRegistry" -> getColorRegistry();
            case "getFontRegistry" -> JFaceResources.getFontRegistry();
            case "getId" -> "default";
            default -> null;
        });
        IThemeManager themeManager = proxy(IThemeManager.class, (m, a) ->
            m.equals("getCurrentTheme") || m.equals("getTheme") ? theme : null);
        // Every ISharedImages method gives null here, so getImage and getImageDescriptor return
        // null where the Eclipse workbench returns its shared images.
        ISharedImages sharedImages = proxy(ISharedImages.class, (m, a) -> null);
        workbench = proxy(IWorkbench.class, (m, a) -> switch (m) {
            case "getActiveWorkbenchWindow" -> window.get();
            // There is only one window: the count is fixed at 1 and this array holds that window,
            // while the Eclipse workbench reports the windows that are open.
            case "getWorkbenchWindows" -> new IWorkbenchWindow[]{window.get()};
            case "getWorkbenchWindowCount" -> 1;
            case "getSharedImages" -> sharedImages;
            case "getThemeManager" -> themeManager;
            case "getPreferenceManager" -> getPreferenceManager();
            case "getDisplay" -> Display.getDefault();
            default -> null;
        });
        refs[0] = proxy(IWorkbenchWindow.class, (m, a) -> switch (m) {
            case "getShell" -> getMainShell() != null ? getMainShell() : UIUtils.getActiveShell();
            case "getActivePage" -> refs[1];
            case "getPages" -> new IWorkbenchPage[]{(IWorkbenchPage) refs[1]};
            case "getWorkbench" -> workbench;
            default -> null;
        });
        refs[1] = proxy(IWorkbenchPage.class, (m, a) -> switch (m) {
            case "getActivePart" -> refs[2];
            case "getWorkbenchWindow" -> refs[0];
            default -> null;
        });
        refs[2] = proxy(IWorkbenchPart.class, (m, a) -> switch (m) {
            case "getSite" -> refs[3];
            case "getTitle" -> "Host";
            default -> null;
        });
        // Only the methods below answer; others, getActionBars among them, give null, where an
        // Eclipse editor site returns real objects.
        refs[3] = proxy(IEditorSite.class, (m, a) -> {
            switch (m) {
                case "getShell": return window.get().getShell();
                case "getWorkbenchWindow": return refs[0];
                case "getPage": return refs[1];
                case "getPart": return refs[2];
                case "getSelectionProvider": return selectionProvider[0];
                case "setSelectionProvider": selectionProvider[0] = (ISelectionProvider) a[0]; return null;
                case "getId": return "org.jkiss.dbeaver.ui.host.part";
                case "getPluginId": return "org.jkiss.dbeaver.ui";
                case "getRegisteredName": return "Host";
                default: return null;
            }
        });
    }

    private static IConfigurationElement[] elements(String point) {
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        return registry == null ? new IConfigurationElement[0] : registry.getConfigurationElementsFor(point);
    }

    /** Colours of the plugin.xml `org.eclipse.ui.themes` colorDefinition elements (value "R,G,B"). */
    public static synchronized ColorRegistry getColorRegistry() {
        if (colorRegistry == null) {
            colorRegistry = new ColorRegistry(Display.getDefault(), false);
            for (IConfigurationElement element : elements("org.eclipse.ui.themes")) {
                // Only a numeric "R,G,B" value gives an entry; a colorDefinition set through
                // defaultsTo or a colorFactory is skipped, whereas the Eclipse theme resolves
                // those.
                RGB rgb = StringConverter.asRGB(element.getAttribute("value"), null);
                if ("colorDefinition".equals(element.getName()) && element.getAttribute("id") != null && rgb != null) {
                    colorRegistry.put(element.getAttribute("id"), rgb);
                }
            }
        }
        return colorRegistry;
    }

    /** Pages of plugin.xml org.eclipse.ui.preferencePages under an "Editors" node; a category is a node id or path. */
    public static synchronized PreferenceManager getPreferenceManager() {
        if (preferenceManager == null) {
            preferenceManager = new PreferenceManager('/');
            // A blank page with no Default or Apply button takes the place of the host's Editors
            // page, so plug-in pages whose category is EDITORS_PAGE_ID have a parent.
            preferenceManager.addToRoot(new PageNode(EDITORS_PAGE_ID, "Editors", () -> new PreferencePage() {
                @Override
                protected Control createContents(Composite parent) {
                    noDefaultAndApplyButton();
                    return new Composite(parent, SWT.NONE);
                }
            }));
            List<IConfigurationElement> pages = new ArrayList<>();
            for (IConfigurationElement element : elements("org.eclipse.ui.preferencePages")) {
                if ("page".equals(element.getName())) {
                    pages.add(element);
                }
            }
            // Plain pages first, so a category declared after its children is found
            pages.sort((p1, p2) -> Boolean.compare(p1.getAttribute("category") != null, p2.getAttribute("category") != null));
            for (IConfigurationElement page : pages) {
                String className = page.getAttribute("class");
                PageNode node = new PageNode(page.getAttribute("id"), page.getAttribute("name"), () -> {
                    try {
                        // Unlike Eclipse, which builds pages with createExecutableExtension
                        // through the contributing bundle, this loads the class by name from this
                        // class's loader and calls its public no-argument constructor, so a page
                        // that implements IExecutableExtension gets no initialization data.
                        return (IPreferencePage) Class.forName(className).getConstructor().newInstance();
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException("Can't create preference page " + className, e);
                    }
                });
                String category = page.getAttribute("category");
                IPreferenceNode parent = category == null ? null : findNode(category);
                if (parent != null) {
                    parent.add(node);
                } else {
                    preferenceManager.addToRoot(node);
                }
            }
        }
        return preferenceManager;
    }

    private static IPreferenceNode findNode(String idOrPath) {
        IPreferenceNode node = preferenceManager.find(idOrPath);
        if (node == null) {
            for (IPreferenceNode candidate : preferenceManager.getElements(PreferenceManager.PRE_ORDER)) {
                if (idOrPath.equals(candidate.getId())) {
                    return candidate;
                }
            }
        }
        return node;
    }

    /** A node whose page is created when first shown (and again after the dialog disposed it). */
    private static class PageNode extends PreferenceNode {
        private final Supplier<IPreferencePage> factory;

        PageNode(String id, String label, Supplier<IPreferencePage> factory) {
            super(id, label, null, null);
            this.factory = factory;
        }

        @Override
        public void createPage() {
            IPreferencePage page = factory.get();
            if (page instanceof IWorkbenchPreferencePage workbenchPage) {
                workbenchPage.init(getWorkbench());
            }
            page.setTitle(getLabelText());
            setPage(page);
        }
    }
}
