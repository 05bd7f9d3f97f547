/*
 * Envelope serialized for each log record: fixed tag, creation time, user, message.
 */
package com.homework.plugin.log;

import java.util.Date;

public class ElasticEnvelop {
    public String data = "new-log";
    public Date userTime = new Date();
    public UserInfo userInfo;
    public LogMessage logMessage;

}
