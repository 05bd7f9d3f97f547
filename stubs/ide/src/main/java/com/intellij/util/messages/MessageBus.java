// Stand-in for the IDE's MessageBus: listeners subscribed per Topic; syncPublisher calls them all in order.
package com.intellij.util.messages;

import com.intellij.openapi.Disposable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MessageBus {
    private final List<MessageBusConnection> connections = new CopyOnWriteArrayList<>();

    public MessageBusConnection connect() {
        MessageBusConnection connection = new MessageBusConnection(this);
        connections.add(connection);
        return connection;
    }

    /** The connection ends when the parent is disposed (a project: when it is closed). */
    public MessageBusConnection connect(Disposable parentDisposable) {
        // Parent ignored here, so the connection lasts until the bus is disposed; the IDE
        // disconnects it with the parent.
        return connect();
    }

    /**
     * A proxy of the topic's listener interface; each call goes to every subscribed listener.
     * Calls to methods of Object, and return values, are not delivered.
     */
    @SuppressWarnings("unchecked")
    public <L> L syncPublisher(Topic<L> topic) {
        Class<L> type = topic.getListenerClass();
        return (L) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("toString") ? "publisher of " + topic
                        : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : proxy == args[0];
            }
            for (Object listener : listeners(topic)) {
                invoke(method, listener, args);
            }
            return defaultValue(method.getReturnType());
        });
    }

    private static void invoke(Method method, Object listener, Object[] args) throws Throwable {
        try {
            method.invoke(listener, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    private static Object defaultValue(Class<?> type) {
        if (type == boolean.class) {
            return false;
        }
        if (type.isPrimitive() && type != void.class) {
            return 0;
        }
        return null;
    }

    List<Object> listeners(Topic<?> topic) {
        List<Object> result = new ArrayList<>();
        for (MessageBusConnection connection : connections) {
            result.addAll(connection.listeners(topic));
        }
        return result;
    }

    /** Drops every subscription. */
    public void dispose() {
        connections.clear();
    }
}
