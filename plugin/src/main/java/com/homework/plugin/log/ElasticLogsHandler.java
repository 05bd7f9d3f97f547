/*
 * Sends each logging record to a remote collector as JSON. publish wraps the record in an
 * ElasticEnvelop together with a fresh UserInfo snapshot and a LogMessage copy. It serializes the
 * envelope with a shared ObjectMapper and passes the string to the PluginHttpClient singleton;
 * flush and close do nothing.
 */
package com.homework.plugin.log;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.homework.plugin.client.PluginHttpClient;

import java.util.logging.Handler;
import java.util.logging.LogRecord;

public class ElasticLogsHandler extends Handler {
    private final ObjectMapper objectMapper = new ObjectMapper();

    public ElasticLogsHandler() {
        objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        // This call replaces the NON_NULL default set above, and NON_EMPTY also skips nulls, so
        // only the stricter rule applies.
        objectMapper.setSerializationInclusion(JsonInclude.Include.NON_EMPTY);
        // Field names leave in snake case, e.g. userTime becomes user_time and logMessage becomes
        // log_message.
        objectMapper.setPropertyNamingStrategy(PropertyNamingStrategies.SNAKE_CASE);
    }

    @Override
    public void publish(LogRecord logRecord) {
        ElasticEnvelop elasticEnvelop = new ElasticEnvelop();
        elasticEnvelop.userInfo = UserInfo.getUserInfo();
        elasticEnvelop.logMessage = new LogMessage(logRecord);
        String logString;
        try {
            logString = objectMapper.writeValueAsString(elasticEnvelop);
            PluginHttpClient.getInstance().sendLogs(logString);
        } catch (JsonProcessingException e) {
            // If serialization fails, the stack trace is printed and nothing is sent, so the
            // record is lost.
            e.printStackTrace();
        }
    }

    @Override
    public void flush() {

    }

    @Override
    public void close() throws SecurityException {

    }
}
