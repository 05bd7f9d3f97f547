/*
 * Records one user action for analytics: its name, task key, three delay values, the filters
 * triggered during it, its result, a validation flag and the number of solution lines copied. An
 * EventMessage carries one instance. The object stays mutable so callers can build it up while the
 * action runs, appending filters with addTriggeredFilter and summing copied lines with
 * addSolutionCopiedLines.
 */
package com.homework.plugin.analytics.dto;

import com.homework.plugin.analytics.dto.fiter.TriggeredFilter;

import java.util.ArrayList;
import java.util.List;

public class Event {
    private String name;
    private String taskKey;
    private Integer serverDelay;
    private Integer graphicDelay;
    private Integer userDelay;
    /**
     * Starts as an empty list so addTriggeredFilter works on an instance made with the no-arg
     * constructor.
     */
    private List<TriggeredFilter> triggeredFilters = new ArrayList<>();
    private Result result;
    private Boolean validationStatus;
    private Integer solutionCopiedLines;

    public Event() {
    }

    public Event(String name, String taskKey, Integer serverDelay, Integer graphicDelay, Integer userDelay, List<TriggeredFilter> triggeredFilters, Result result, Boolean validationStatus, Integer solutionCopiedLines) {
        this.name = name;
        this.taskKey = taskKey;
        this.serverDelay = serverDelay;
        this.graphicDelay = graphicDelay;
        this.userDelay = userDelay;
        // Stores the caller's list reference as given, replacing the default empty list. A null or
        // unmodifiable list here makes later addTriggeredFilter calls throw.
        this.triggeredFilters = triggeredFilters;
        this.result = result;
        this.validationStatus = validationStatus;
        this.solutionCopiedLines = solutionCopiedLines;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTaskKey() {
        return taskKey;
    }

    public void setTaskKey(String taskKey) {
        this.taskKey = taskKey;
    }

    public Integer getServerDelay() {
        return serverDelay;
    }

    public void setServerDelay(Integer serverDelay) {
        this.serverDelay = serverDelay;
    }

    public Integer getGraphicDelay() {
        return graphicDelay;
    }

    public void setGraphicDelay(Integer graphicDelay) {
        this.graphicDelay = graphicDelay;
    }

    public Integer getUserDelay() {
        return userDelay;
    }

    public void setUserDelay(Integer userDelay) {
        this.userDelay = userDelay;
    }

    public List<TriggeredFilter> getTriggeredFilters() {
        return triggeredFilters;
    }

    public void setTriggeredFilters(List<TriggeredFilter> triggeredFilters) {
        this.triggeredFilters = triggeredFilters;
    }

    /**
     * Appends to whatever list is currently held, including one passed to the constructor or
     * setter.
     */
    public void addTriggeredFilter(TriggeredFilter triggeredFilter) {
        triggeredFilters.add(triggeredFilter);
    }

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public Integer getSolutionCopiedLines() {
        return solutionCopiedLines;
    }

    public void setSolutionCopiedLines(Integer solutionCopiedLines) {
        this.solutionCopiedLines = solutionCopiedLines;
    }

    public Boolean getValidationStatus() {
        return validationStatus;
    }

    public void setValidationStatus(Boolean validationStatus) {
        this.validationStatus = validationStatus;
    }

    public void addSolutionCopiedLines(Integer linesNumber) {
        // A null count means nothing has been copied yet, so the count starts from zero. For
        // example, null plus 3 gives 3, and a further add of 2 gives 5. linesNumber must be
        // non-null because it is unboxed for the sum.
        if (solutionCopiedLines == null) {
            solutionCopiedLines = 0;
        }
        solutionCopiedLines += linesNumber;
    }
}
