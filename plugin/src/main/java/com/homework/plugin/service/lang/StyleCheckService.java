package com.homework.plugin.service.lang;

import com.homework.plugin.service.UIRepaintService;
import com.homework.plugin.task.Task;
import com.intellij.openapi.application.ApplicationManager;
import com.puppycrawl.tools.checkstyle.api.AuditEvent;
import com.puppycrawl.tools.checkstyle.api.AuditListener;

import java.util.ArrayList;
import java.util.List;

public interface StyleCheckService {

    void processStyleCheck(Task task);

    class StyleCheckListener implements AuditListener {
        private final StyleCheckResult styleCheckResult = new StyleCheckResult();
        /**
         * The repaint service is looked up when the listener is constructed, which requires a
         * running application.
         */
        private final UIRepaintService repaintService = ApplicationManager.getApplication().getService(UIRepaintService.class);
        private final Task task;

        public StyleCheckListener(Task task) {
            this.task = task;
        }

        @Override
        public void auditStarted(AuditEvent auditEvent) {
            repaintService.getStyleCheckPanel().notifyStyleCheckStarted(task);
        }

        @Override
        public void auditFinished(AuditEvent auditEvent) {
            // The panel receives the same result object that was filled during the audit.
            repaintService.getStyleCheckPanel().notifyStyleCheckCompleted(task, styleCheckResult);
        }

        @Override
        public void fileStarted(AuditEvent auditEvent) {

        }

        @Override
        public void fileFinished(AuditEvent auditEvent) {
        }

        @Override
        public void addError(AuditEvent event) {
            styleCheckResult.addError(event);
        }

        @Override
        public void addException(AuditEvent event, Throwable throwable) {
            // Only the event is kept. The Throwable is not stored, so the result holds no stack
            // traces.
            styleCheckResult.addException(event);
        }
    }

    /**
     * Holds the two event lists. The getters return the live lists, so later additions show
     * through any reference already handed out.
     */
    class StyleCheckResult {
        private final List<AuditEvent> errors = new ArrayList<>();
        private final List<AuditEvent> exceptions = new ArrayList<>();

        public void addError(AuditEvent auditEvent) {
            errors.add(auditEvent);
        }

        public void addException(AuditEvent auditEvent) {
            exceptions.add(auditEvent);
        }

        public List<AuditEvent> getErrors() {
            return errors;
        }

        public List<AuditEvent> getExceptions() {
            return exceptions;
        }
    }
}
