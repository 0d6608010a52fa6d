package com.privenix.utils.common;

import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobServiceEngine;
import android.app.job.JobWorkItem;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * A service whose work is queued through the JobScheduler and handed, one intent at a time, to
 * onHandleWork on a background thread.
 */
public abstract class JobIntentService extends Service {

    private JobServiceEngineImpl jobServiceEngine;

    private boolean interruptIfStopped;

    public static void enqueueWork(Context context, Class<?> cls, int jobId, Intent work) {
        JobInfo jobInfo = new JobInfo.Builder(jobId, new ComponentName(context, cls))
                .setOverrideDeadline(0).build();
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        scheduler.enqueue(jobInfo, createWorkItem(work));
    }

    /**
     * JobWorkItem exists only on API 26 and later.
     */
    private static JobWorkItem createWorkItem(Intent intent) {
        return new JobWorkItem(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        jobServiceEngine = new JobServiceEngineImpl(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return getBinder(jobServiceEngine);
    }

    /**
     * Static pass-through. A null argument throws NullPointerException.
     */
    private static IBinder getBinder(JobServiceEngineImpl jobServiceEngineImpl) {
        return jobServiceEngineImpl.getBinder();
    }

    /**
     * With true, the thread running onHandleWork is interrupted when the job is stopped.
     */
    public void setInterruptIfStopped(boolean interruptIfStopped) {
        this.interruptIfStopped = interruptIfStopped;
    }

    protected abstract void onHandleWork(Intent intent);

    public static final class JobServiceEngineImpl extends JobServiceEngine {

        private final JobIntentService service;

        private Thread worker;

        JobServiceEngineImpl(JobIntentService service) {
            super(service);
            this.service = service;
        }

        @Override
        public boolean onStartJob(final JobParameters params) {
            worker = new Thread(() -> {
                JobWorkItem work;
                try {
                    // The job ends by itself once dequeueWork finds no more work.
                    while ((work = params.dequeueWork()) != null) {
                        service.onHandleWork(work.getIntent());
                        params.completeWork(work);
                    }
                } catch (SecurityException e) {
                    // The job was stopped while its work was handled.
                }
            });
            worker.start();
            return true;
        }

        @Override
        public boolean onStopJob(JobParameters params) {
            if (service.interruptIfStopped && worker != null) {
                worker.interrupt();
            }
            return true;
        }
    }
}
