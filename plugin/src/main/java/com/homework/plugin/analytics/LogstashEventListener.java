/*
 * Times a single user operation and reports it once as an analytics event. The expected sequence
 * is notifyStart, optionally notifyServerRespond, then notifyFinish or notifyInterrupted. Disposal
 * counts as a user interruption. In the meantime, the setters and the UI listeners created here
 * add the name, task key, validation status, copied lines and triggered filters to the shared
 * Event object. The finished event goes to AnalyticsService with the start time as its timestamp.
 */
package com.homework.plugin.analytics;

import com.homework.plugin.analytics.dto.Event;
import com.homework.plugin.analytics.dto.InterruptedBy;
import com.homework.plugin.analytics.dto.Result;
import com.homework.plugin.analytics.dto.fiter.LevelFilter;
import com.homework.plugin.analytics.dto.fiter.QuestFilter;
import com.homework.plugin.analytics.dto.fiter.SearchFilter;
import com.homework.plugin.analytics.dto.fiter.StatusFilter;
import com.homework.plugin.analytics.dto.fiter.TriggeredFilter;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.ui.ComboBox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JTextField;

public class LogstashEventListener implements Disposable {

    /**
     * Zero means the moment has not been recorded yet; the finish logic relies on that.
     */
    private Long startTime = 0L;
    private Long serverResponseTime = 0L;
    private Long finishTime = 0L;

    private Result result;
    private List<TriggeredFilter> triggeredFilters;

    /**
     * Guards against sending the same event twice, for example when the operation finishes and is
     * later disposed.
     */
    private boolean isFinished = false;

    private Event event;

    public LogstashEventListener() {
        triggeredFilters = new ArrayList<TriggeredFilter>();
        event = new Event();
        result = new Result();
    }

    public void notifyStart() {
        startTime = new Date().getTime();
    }

    /**
     * The interruption cause is recorded even when the event was already sent, but in that case
     * nothing is sent again.
     */
    public void notifyInterrupted(InterruptedBy interruptedBy) {
        result.setInterruptedBy(interruptedBy);
        notifyFinish(false);
    }

    public void notifyServerRespond() {
        serverResponseTime = new Date().getTime();
    }

    /**
     * If notifyStart was never called, this returns without marking the listener finished, so a
     * later finish after a start can still send.
     */
    public void notifyFinish(boolean success) {
        if (startTime == 0) {
            return;
        }

        // the event is sent only once
        if (isFinished) {
            return;
        } else {
            isFinished = true;
        }
        result.setSuccess(success);
        event.setResult(result);
        finishTime = new Date().getTime();
        if (startTime != 0) {
            // With start 1000, server response 1300 and finish 1800, the server delay is 300 ms
            // and the user delay is 500 ms. Without a server response, the whole 800 ms counts as
            // server delay and no user delay is set.
            if (serverResponseTime != 0) {
                event.setServerDelay((int) (serverResponseTime - startTime));
                event.setUserDelay((int) (finishTime - serverResponseTime));
            } else {
                event.setServerDelay((int) (finishTime - startTime));
            }
        }

        // startTime becomes the event's user time in AnalyticsMessageBuilder.buildEventMessage.
        AnalyticsService.getInstance().sendEventMessage(event, startTime);
    }

    public void addTriggeredFilter(TriggeredFilter triggeredFilter) {
        event.addTriggeredFilter(triggeredFilter);
    }

    public String getName() {
        return event.getName();
    }

    public void setName(String name) {
        event.setName(name);
    }

    public String getTaskKey() {
        return event.getTaskKey();
    }

    public void setTaskKey(String questName) {
        event.setTaskKey(questName);
    }

    public void setValidationStatus(Boolean validationStatus) {
        event.setValidationStatus(validationStatus);
    }

    public void addSolutionCopiedLines(int linesNumber) {
        event.addSolutionCopiedLines(linesNumber);
    }

    /**
     * Each call returns a new listener bound to this instance, so every listener records into the
     * same event.
     */
    public QuestFilterListener getQuestFilterListener() {
        return new QuestFilterListener();
    }

    public LevelFilterListener getLevelFilterListener() {
        return new LevelFilterListener();
    }

    public StatusFilterListener getStatusFilterListener() {
        return new StatusFilterListener();
    }

    public SearchFilterListener getSearchFilterListener(JTextField searchField) {
        return new SearchFilterListener(searchField);
    }

    /**
     * Expects to be registered on a ComboBox, because the cast fails for any other source. A null
     * selection is ignored.
     */
    class QuestFilterListener implements ActionListener {

        public void actionPerformed(ActionEvent actionEvent) {
            ComboBox questFilter = (ComboBox) actionEvent.getSource();
            Object selectedQuest = questFilter.getSelectedItem();
            if (selectedQuest != null) {
                addTriggeredFilter(new QuestFilter(selectedQuest.toString()));
            }
        }
    }

    class LevelFilterListener implements ActionListener {

        public void actionPerformed(ActionEvent actionEvent) {
            ComboBox levelFilter = (ComboBox) actionEvent.getSource();
            Object selectedLevel = levelFilter.getSelectedItem();
            if (selectedLevel != null) {
                addTriggeredFilter(new LevelFilter(selectedLevel.toString()));
            }
        }
    }

    class StatusFilterListener implements ActionListener {

        public void actionPerformed(ActionEvent actionEvent) {
            ComboBox statusFilter = (ComboBox) actionEvent.getSource();
            Object selectedStatus = statusFilter.getSelectedItem();
            if (selectedStatus != null) {
                addTriggeredFilter(new StatusFilter(selectedStatus.toString()));
            }
        }
    }

    class SearchFilterListener implements ActionListener {

        private final JTextField searchField;

        SearchFilterListener(JTextField searchField) {
            this.searchField = searchField;
        }

        /**
         * Reads the field at the time of the action rather than from the event, and ignores empty
         * text.
         */
        public void actionPerformed(ActionEvent actionEvent) {
            if (!searchField.getText().isEmpty()) {
                addTriggeredFilter(new SearchFilter(searchField.getText()));
            }
        }
    }

    /**
     * Disposing a listener whose event was never sent reports it as interrupted by the user,
     * provided it was started.
     */
    @Override
    public void dispose() {
        notifyInterrupted(InterruptedBy.USER);
    }
}
