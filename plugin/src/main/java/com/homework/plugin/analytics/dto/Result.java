/*
 * Pairs an action's outcome with the cause of an interruption. Both are boxed, so either may be
 * null, as they are after the no-arg constructor.
 */
package com.homework.plugin.analytics.dto;

public class Result {
    private Boolean isSuccess;
    private InterruptedBy interruptedBy;

    public Result() {
    }

    public Result(Boolean isSuccess, InterruptedBy interruptedBy) {
        this.isSuccess = isSuccess;
        this.interruptedBy = interruptedBy;
    }

    public Boolean getSuccess() {
        return isSuccess;
    }

    public void setSuccess(Boolean success) {
        isSuccess = success;
    }

    public InterruptedBy getInterruptedBy() {
        return interruptedBy;
    }

    public void setInterruptedBy(InterruptedBy interruptedBy) {
        this.interruptedBy = interruptedBy;
    }
}
