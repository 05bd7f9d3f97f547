// Stand-in for the IDE's MessageBusConnection: the subscriptions made through one connect().
package com.intellij.util.messages;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class MessageBusConnection {
    private final Map<Topic<?>, List<Object>> subscriptions = new ConcurrentHashMap<>();

    MessageBusConnection(MessageBus bus) {
    }

    public <L> void subscribe(Topic<L> topic, L handler) {
        subscriptions.computeIfAbsent(topic, t -> new CopyOnWriteArrayList<>()).add(handler);
    }

    List<Object> listeners(Topic<?> topic) {
        return new ArrayList<>(subscriptions.getOrDefault(topic, List.of()));
    }
}
