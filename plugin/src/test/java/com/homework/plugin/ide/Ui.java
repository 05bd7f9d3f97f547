package com.homework.plugin.ide;

import com.homework.plugin.PluginTestSupport;
import com.homework.plugin.service.TaskDispatcher;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

/** Finds the components a popup or tool window holds and presses them as a user's click does. */
final class Ui {
    private Ui() {
    }

    /** Every component of the class inside the container, in layout order. */
    static <T> List<T> all(Container container, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component child : container.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            // A matching container is both added and searched, so nested matches follow their
            // parent.
            if (child instanceof Container inner) {
                found.addAll(all(inner, type));
            }
        }
        return found;
    }

    /** Opens the task as a click on its card's open button does, once the task tree has loaded. */
    static void openTask(String key) {
        TaskDispatcher dispatcher = PluginTestSupport.service(TaskDispatcher.class);
        // Waits for the task tree and the key, since taskSelected would otherwise get null.
        PluginTestSupport.waitFor(() -> dispatcher.getTaskTree() != null && dispatcher.getTaskTree().getTaskByTaskKey(key) != null);
        PluginTestSupport.onEdt(() -> dispatcher.taskSelected(dispatcher.getTaskTree().getTaskByTaskKey(key)));
    }

    /** Sends a left-button press to the component's mouse listeners. */
    static void press(Component component) {
        // Goes through dispatchEvent, so the component's own event processing runs: one click at
        // (1, 1) with no modifiers.
        component.dispatchEvent(new MouseEvent(component, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                0, 1, 1, 1, false, MouseEvent.BUTTON1));
    }
}
