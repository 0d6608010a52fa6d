/*
 * Checks that clearing the queue and interrupting the worker lets a new request replace both the
 * running one and any that are waiting. Worker records each action it handles, marking those cut
 * off by an interrupt, and opens a latch when handling begins.
 */
package com.privenix.utils.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntentServiceTest {

    public static class Worker extends IntentService {
        /**
         * Synchronized because the worker thread adds to it while the test thread polls it.
         */
        final List<String> handled = Collections.synchronizedList(new ArrayList<>());
        final CountDownLatch started = new CountDownLatch(1);

        public Worker() {
            super("worker");
        }

        @Override
        protected void onHandleIntent(Intent intent) {
            started.countDown();
            try {
                // The sleep length comes from the "ms" extra, 0 when absent. An interrupt here is
                // what records "<action> interrupted".
                Thread.sleep(intent.getLongExtra("ms", 0));
                handled.add(intent.getAction());
            } catch (InterruptedException e) {
                handled.add(intent.getAction() + " interrupted");
            }
        }
    }

    @Test
    public void aNewRefreshStopsTheRunningWorkAndDropsTheQueued() throws Exception {
        Worker worker = Robolectric.buildService(Worker.class).create().get();
        worker.onStart(new Intent("running").putExtra("ms", 60000L), 1);
        // Waiting on the latch ensures "running" is already being handled, not queued, before the
        // next steps.
        assertTrue(worker.started.await(10, TimeUnit.SECONDS));
        worker.onStart(new Intent("queued"), 2);

        // clearQueue drops "queued" before it starts; interruptThread then wakes the 60-second
        // sleep.
        worker.clearQueue();
        worker.interruptThread();
        worker.onStart(new Intent("new").putExtra("ms", 100L), 3);

        // Polls up to 100 times at 50 ms, about 5 seconds, for the two expected entries.
        for (int i = 0; i < 100 && worker.handled.size() < 2; i++) {
            Thread.sleep(50);
        }
        // "queued" must be absent, and the order shows the interrupted run ended before "new" ran.
        assertEquals(Arrays.asList("running interrupted", "new"), worker.handled);
    }
}
