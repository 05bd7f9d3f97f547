// Stand-in for the IDE's Application: services from plugin.xml, EDT calls, plain read/write actions, saved component state.
package com.intellij.openapi.application;

import com.intellij.ide.plugins.IdeaPluginDescriptorImpl;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.ex.ProjectManagerEx;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import javax.swing.SwingUtilities;

/**
 * Application services are the {@code <applicationService>} entries of plugin.xml, created on
 * first request (one instance each). A service that is a PersistentStateComponent gets its state
 * loaded from the IDE's config folder (system property {@value #CONFIG_DIR_PROPERTY}, default
 * ~/.homework-ide) when it is created, and saved there by {@link #saveAll()} (project close, app
 * exit, or an explicit call).
 */
public class Application {
    public static final String CONFIG_DIR_PROPERTY = "ide.config.dir";

    private final IdeaPluginDescriptorImpl descriptor;
    /** Implementation class name -> the one instance. */
    private final Map<String, Object> services = new LinkedHashMap<>();
    private final Set<String> creating = new HashSet<>();
    private final AtomicInteger restartRequests = new AtomicInteger();
    private final ExecutorService pool = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "ide pooled thread");
        thread.setDaemon(true);
        return thread;
    });
    private volatile boolean disposed;

    Application(IdeaPluginDescriptorImpl descriptor) {
        this.descriptor = descriptor;
    }

    // ---- services ----

    /**
     * Returns null when plugin.xml registers no service under the class's name.
     */
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> serviceClass) {
        String implementation = descriptor.getApplicationServices().get(serviceClass.getName());
        if (implementation == null) {
            return null;
        }
        synchronized (services) {
            Object service = services.get(implementation);
            if (service == null) {
                if (!creating.add(implementation)) {
                    throw new IllegalStateException("[ide] cyclic service creation: " + implementation);
                }
                try {
                    service = ExtensionPointName.instantiate(implementation);
                } finally {
                    creating.remove(implementation);
                }
                if (service instanceof PersistentStateComponent) {
                    loadComponentState((PersistentStateComponent<Object>) service);
                }
                services.put(implementation, service);
            }
            return (T) service;
        }
    }

    // ---- threads and actions ----

    public void invokeLater(Runnable runnable) {
        SwingUtilities.invokeLater(runnable);
    }

    /** Runs at once on the event thread, otherwise waits for the event thread to run it. */
    public void invokeAndWait(Runnable runnable) {
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
            return;
        }
        try {
            SwingUtilities.invokeAndWait(runnable);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        }
    }

    public void invokeAndWait(Runnable runnable, ModalityState state) {
        // The modality state is ignored in this stub, whereas the IDE holds the runnable back
        // until that modality allows it to run.
        invokeAndWait(runnable);
    }

    public void runReadAction(Runnable action) {
        // The action runs at once with no lock in this stub, unlike the IDE, which holds the read
        // lock while it runs.
        action.run();
    }

    public void runWriteAction(Runnable action) {
        // No write lock is taken and any thread may call this in this stub, unlike the IDE, which
        // takes the write lock and expects the event thread.
        action.run();
    }

    public <T> T runWriteIntentReadAction(Supplier<T> computation) {
        // The computation just runs in this stub, while the IDE holds the write-intent lock around
        // it.
        return computation.get();
    }

    public Future<?> executeOnPooledThread(Runnable action) {
        return pool.submit(action);
    }

    // ---- lifecycle ----

    /**
     * The stand-in does not restart: the request is counted and printed.
     */
    public void restart() {
        restartRequests.incrementAndGet();
        System.out.println("[ide] restart requested");
    }

    /** How many times the code asked for a restart. */
    public int getRestartRequestCount() {
        return restartRequests.get();
    }

    /** Saves the state of every created PersistentStateComponent service. */
    @SuppressWarnings("unchecked")
    public void saveAll() {
        List<Object> created;
        synchronized (services) {
            created = new ArrayList<>(services.values());
        }
        for (Object service : created) {
            if (service instanceof PersistentStateComponent) {
                saveComponentState((PersistentStateComponent<Object>) service);
            }
        }
    }

    /**
     * Closes every project, saves the state, disposes the services; the next
     * ApplicationManager.getApplication() makes a new application.
     */
    public void exit() {
        if (disposed) {
            return;
        }
        invokeAndWait(() -> ProjectManagerEx.getInstanceEx().closeAndDisposeAllProjects(true));
        saveAll();
        disposed = true;
        List<Object> created;
        synchronized (services) {
            created = new ArrayList<>(services.values());
            services.clear();
        }
        for (Object service : created) {
            if (service instanceof Disposable) {
                try {
                    ((Disposable) service).dispose();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
        pool.shutdownNow();
        ApplicationManager.applicationDisposed(this);
    }

    public boolean isDisposed() {
        return disposed;
    }

    // ---- component state, kept as a properties XML file in the config folder ----

    public static Path getConfigDir() {
        return Path.of(System.getProperty(CONFIG_DIR_PROPERTY, System.getProperty("user.home") + "/.homework-ide"));
    }

    private static Path storageFile(Object component) {
        State state = component.getClass().getAnnotation(State.class);
        String file = component.getClass().getSimpleName() + ".xml";
        if (state != null) {
            for (Storage storage : state.storages()) {
                if (!storage.value().isEmpty()) {
                    file = storage.value();
                    break;
                }
            }
        }
        return getConfigDir().resolve("options").resolve(file);
    }

    private static String stateName(Object component) {
        State state = component.getClass().getAnnotation(State.class);
        return state != null ? state.name() : component.getClass().getName();
    }

    private static Properties readProperties(Path file) {
        Properties properties = new Properties();
        if (Files.isRegularFile(file)) {
            try (InputStream in = Files.newInputStream(file)) {
                properties.loadFromXML(in);
            } catch (IOException e) {
                System.out.println("[ide] cannot read " + file + ": " + e);
            }
        }
        return properties;
    }

    /**
     * Writes the public fields of the component's state object as "stateName.field" entries; a
     * null field is left out.
     */
    void saveComponentState(PersistentStateComponent<Object> component) {
        Object state = component.getState();
        if (state == null) {
            return;
        }
        Path file = storageFile(component);
        String prefix = stateName(component) + ".";
        synchronized (Application.class) {
            Properties properties = readProperties(file);
            properties.keySet().removeIf(key -> key.toString().startsWith(prefix));
            try {
                // Only public, non-static, non-final fields are written, each as its toString
                // text, whereas the IDE's state serializer also writes bean properties and
                // collections as XML elements.
                for (Field field : stateFields(state.getClass())) {
                    Object value = field.get(state);
                    if (value != null) {
                        properties.setProperty(prefix + field.getName(), value.toString());
                    }
                }
                Files.createDirectories(file.getParent());
                try (OutputStream out = Files.newOutputStream(file)) {
                    properties.storeToXML(out, "saved by the IDE stand-in");
                }
            } catch (IOException | IllegalAccessException e) {
                System.out.println("[ide] cannot save " + file + ": " + e);
            }
        }
    }

    /**
     * Builds a new state object from the stored entries and hands it to loadState; nothing is
     * called when the file holds no entry for the component.
     */
    void loadComponentState(PersistentStateComponent<Object> component) {
        Object current = component.getState();
        if (current == null) {
            return;
        }
        Path file = storageFile(component);
        String prefix = stateName(component) + ".";
        Properties properties = readProperties(file);
        // With no stored entry this stub returns without calling the component, while the IDE
        // calls noStateLoaded on it.
        if (properties.stringPropertyNames().stream().noneMatch(key -> key.startsWith(prefix))) {
            return;
        }
        try {
            Constructor<?> constructor = current.getClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            Object state = constructor.newInstance();
            for (Field field : stateFields(state.getClass())) {
                String value = properties.getProperty(prefix + field.getName());
                if (value != null) {
                    field.set(state, convert(value, field.getType()));
                }
            }
            component.loadState(state);
        } catch (ReflectiveOperationException e) {
            System.out.println("[ide] cannot load state from " + file + ": " + e);
        }
    }

    private static List<Field> stateFields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Field field : type.getFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static Object convert(String value, Class<?> type) {
        // Only int, long and boolean (and their boxes) are converted here, and any other field
        // type gets the raw string, unlike the IDE's serializer, which handles many more types.
        if (type == int.class || type == Integer.class) {
            return Integer.valueOf(value);
        } else if (type == long.class || type == Long.class) {
            return Long.valueOf(value);
        } else if (type == boolean.class || type == Boolean.class) {
            return Boolean.valueOf(value);
        }
        return value;
    }
}
