// Stand-in for the IDE's ExtensionPointName: the extensions registered in plugin.xml for a qualified name.
package com.intellij.openapi.extensions;

import com.intellij.ide.plugins.PluginManagerCore;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ExtensionPointName<T> {
    /** Attributes that name the class to instantiate, in the order they are tried. */
    private static final String[] CLASS_ATTRIBUTES = {"implementation", "implementationClass", "factoryClass", "instance", "class"};
    private static final Map<String, List<Object>> CACHE = new HashMap<>();
    private static final Set<String> CREATING = new HashSet<>();

    private final String name;

    private ExtensionPointName(String name) {
        this.name = name;
    }

    public static <T> ExtensionPointName<T> create(String name) {
        return new ExtensionPointName<>(name);
    }

    /**
     * One instance per registered extension, created on first use and kept for the application's
     * life. An extension whose creation fails is printed and left out of the list.
     */
    @SuppressWarnings("unchecked")
    public List<T> getExtensionList() {
        synchronized (CACHE) {
            List<Object> list = CACHE.get(name);
            if (list == null) {
                list = new ArrayList<>();
                if (!CREATING.add(name)) {
                    throw new IllegalStateException("[ide] cyclic creation of extensions of " + name);
                }
                try {
                    // Only the one loaded plug-in is read, while the IDE gathers extensions from
                    // every enabled plug-in.
                    for (Map<String, String> attributes : PluginManagerCore.getLoadedPlugin().getExtensions(name)) {
                        String className = classNameOf(attributes);
                        if (className == null) {
                            continue;
                        }
                        // Like the IDE, an extension that cannot be created is reported and left out.
                        try {
                            list.add(instantiate(className));
                        } catch (RuntimeException | LinkageError e) {
                            Throwable cause = e.getCause() != null && e.getCause().getCause() != null ? e.getCause().getCause() : e;
                            System.out.println("[ide] extension " + className + " of " + name + " left out: " + cause);
                        }
                    }
                } finally {
                    CREATING.remove(name);
                }
                list = Collections.unmodifiableList(list);
                CACHE.put(name, list);
            }
            return (List<T>) list;
        }
    }

    /** The class name an extension element names (implementation, implementationClass, ...). */
    public static String classNameOf(Map<String, String> attributes) {
        for (String attribute : CLASS_ATTRIBUTES) {
            if (attributes.containsKey(attribute)) {
                return attributes.get(attribute);
            }
        }
        return null;
    }

    /** Creates an object of the named class with its no-argument constructor. */
    public static Object instantiate(String className) {
        try {
            // The stand-in's own loader holds the plug-in too; a pool thread's context loader may not.
            Constructor<?> constructor = Class.forName(className, true, ExtensionPointName.class.getClassLoader()).getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("[ide] cannot create " + className, e);
        }
    }

    /** Forgets the created extensions (used when the application is disposed). */
    public static void clearCache() {
        synchronized (CACHE) {
            CACHE.clear();
        }
    }
}
