package com.homework.plugin.service.lang;

import com.homework.plugin.task.Task;

/**
 * Runs or debugs the current task's program in the way of the IDE flavour; the north panel's
 * run and debug buttons call it with the current task.
 */
public interface TaskRunDebugService {

    void runTask(Task task);

    /**
     * The web implementation leaves this empty, so the debug button has no effect there.
     */
    void debugTask(Task task);
}
