package com.homework.plugin.vf;

import com.homework.plugin.analytics.LogstashEventListener;
import com.intellij.diff.contents.DiffContent;
import com.intellij.diff.requests.SimpleDiffRequest;

/**
 * The diff of the user's solution against the correct one. When the diff is closed, the
 * analytics event that opened it is finished as a success.
 */
public class HWDiffRequest extends SimpleDiffRequest {
    /**
     * May be null; the diff then closes without reporting.
     */
    private final LogstashEventListener logstashEventListener;

    public HWDiffRequest(String title, DiffContent content1, DiffContent content2, String title1, String title2,
                         LogstashEventListener logstashEventListener) {
        super(title, content1, content2, title1, title2);
        this.logstashEventListener = logstashEventListener;
    }

    @Override
    public void onAssigned(boolean isAssigned) {
        super.onAssigned(isAssigned);
        // Each unassignment reports a finish, so a request assigned and released twice reports
        // twice.
        if (!isAssigned && logstashEventListener != null) {
            logstashEventListener.notifyFinish(true);
        }
    }
}
