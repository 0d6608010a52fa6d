package com.privenix.utils.common;

import android.os.IBinder;

public abstract class JobServiceBinders {
    /**
     * Static pass-through. A null argument throws NullPointerException.
     */
    public static IBinder getBinder(JobIntentService.JobServiceEngineImpl jobServiceEngineImpl) {
        return jobServiceEngineImpl.getBinder();
    }
}
