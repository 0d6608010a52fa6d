package com.privenix.utils.common;

import android.app.job.JobWorkItem;
import android.content.Intent;

public abstract class JobWorkItems {
    /**
     * JobWorkItem exists only on API 26 and later.
     */
    public static JobWorkItem createWorkItem(Intent intent) {
        JobWorkItem jobWorkItem;
        return jobWorkItem = new JobWorkItem(intent);
    }
}
