package com.privenix.stocktrack;

import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;

import com.privenix.utils.common.JobIntentService;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

/**
 * Test-only: plays the job scheduler, which Robolectric only records. It keeps the work that the
 * app enqueues and hands it, when a test says so, to the service the job names.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class WorkShadow extends ShadowJobScheduler.ShadowJobSchedulerImpl {
    static final List<JobInfo> jobs = new ArrayList<>();
    static final List<Intent> work = new ArrayList<>();

    @Implementation
    @Override
    public int enqueue(JobInfo job, JobWorkItem item) {
        jobs.add(job);
        work.add(item.getIntent());
        return super.enqueue(job, item);
    }

    /** The latest work enqueued with this action. */
    static Intent latest(String action) {
        return work.get(index(action));
    }

    private static int index(String action) {
        for (int i = work.size() - 1; i >= 0; i--) {
            if (action.equals(work.get(i).getAction())) return i;
        }
        throw new AssertionError("no work " + action);
    }

    /**
     * Starts the job service of the latest work with this action; the job runs when the returned
     * Runnable does, on the thread that runs it.
     */
    @SuppressWarnings("unchecked")
    static Runnable job(String action) throws Exception {
        int i = index(action);
        Class<? extends Service> cls =
                (Class<? extends Service>) Class.forName(jobs.get(i).getService().getClassName());
        Service service = Robolectric.buildService(cls).create().get();
        Method onHandleWork = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        onHandleWork.setAccessible(true);
        Intent intent = work.get(i);
        return () -> {
            try {
                onHandleWork.invoke(service, intent);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        };
    }

    static void run(String action) throws Exception {
        job(action).run();
    }
}
