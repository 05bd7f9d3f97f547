/*
 * Log4j appender that forwards each logging event to AnalyticsService as a log message. It passes
 * along the level, the rendered message, any attached throwable, and the source class and line
 * taken from the location information.
 */
package com.homework.plugin.analytics;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;

public class LogstashAppender extends AppenderSkeleton {
    @Override
    protected void append(LoggingEvent loggingEvent) {
        Integer line;
        // Log4j reports the line number as text and gives a non-numeric placeholder when it is
        // unknown. Parsing then fails and the line is sent as null.
        try {
            line = Integer.valueOf(loggingEvent.getLocationInformation().getLineNumber());
        } catch (NumberFormatException e) {
            line = null;
        }

        String message = null;
        if (loggingEvent.getMessage() != null) {
            message = loggingEvent.getMessage().toString();
        }

        Throwable throwable = null;
        if (loggingEvent.getThrowableInformation() != null) {
            throwable = loggingEvent.getThrowableInformation().getThrowable();
        }

        String className = null;
        if (loggingEvent.getLocationInformation() != null) {
            className = loggingEvent.getLocationInformation().getClassName();
        }

        // No layout is applied; the raw fields are passed straight to the service, so
        // requiresLayout returns false.
        AnalyticsService.getInstance().sendLogMessage(loggingEvent.getLevel().toString(), message, throwable, className, line);
    }

    /**
     * Nothing is held open, so there is nothing to release.
     */
    @Override
    public void close() {

    }

    @Override
    public boolean requiresLayout() {
        return false;
    }
}
