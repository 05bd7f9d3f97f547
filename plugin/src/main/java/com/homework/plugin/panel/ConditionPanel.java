/*
 * Declares what a task condition view must offer: showing a run result, a loading indicator, and
 * getting, swapping or refreshing its task.
 */
package com.homework.plugin.panel;

import com.homework.plugin.client.dto.TaskRunResult;
import com.homework.plugin.task.Task;

public interface ConditionPanel {

    void animateValidationResult(TaskRunResult taskRunResult);

    void startLoadingAnimation();

    void stopLoadingAnimation();

    Task getTask();

    void setTask(Task task);

    void notifyTaskChanged(Task task);

    void refresh();
}
