package com.homework.plugin.analytics;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.homework.plugin.analytics.dto.AnalyticsMessage;
import com.homework.plugin.analytics.dto.Event;
import com.homework.plugin.client.PluginHttpClient;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends the old versions' analytics (log records from LogstashAppender, timed events from
 * LogstashEventListener) as JSON to the server's log endpoint, through the current client, so
 * they go to the configured host only. Messages are built and sent on one background thread, and
 * a message that can't be built (no plug-in project open) is dropped.
 */
public class AnalyticsService {

    /**
     * Created eagerly with the class, so every caller shares one executor and one mapper.
     */
    private static final AnalyticsService instance = new AnalyticsService();

    /**
     * NON_NULL drops unset fields from the JSON rather than sending them as null.
     */
    private final ObjectMapper objectMapper = new ObjectMapper()
            .setSerializationInclusion(JsonInclude.Include.NON_NULL);
    /**
     * One thread sends messages one at a time, in the order they were submitted; as a daemon it
     * never keeps the JVM alive, so messages still queued at exit are not sent.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "analytics-sender");
        thread.setDaemon(true);
        return thread;
    });

    private AnalyticsService() {
    }

    public static AnalyticsService getInstance() {
        return instance;
    }

    public void sendLogMessage(final String level, final String message, final Throwable throwable,
                               final String originClass, final Integer originLine) {
        // The message is built on the sender thread too, so this call returns before the message
        // exists.
        executor.execute(() -> send(AnalyticsMessageBuilder.buildLogMessage(level, message, throwable, originClass,
                originLine)));
    }

    /**
     * startTime is the event's own start, sent as its time.
     */
    public void sendEventMessage(final Event event, final Long startTime) {
        executor.execute(() -> send(AnalyticsMessageBuilder.buildEventMessage(event, startTime)));
    }

    private void send(AnalyticsMessage analyticsMessage) {
        if (analyticsMessage == null) {
            return;
        }
        try {
            PluginHttpClient.getInstance().sendLogs(objectMapper.writeValueAsString(analyticsMessage));
        } catch (Exception e) {
            // Nothing is logged here: a log record about a failed log record would come straight
            // back through LogstashAppender.
        }
    }
}
