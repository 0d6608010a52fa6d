package com.privenix.utils.common;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;

/**
 * A service that hands the intents it is started with, one at a time and in order, to
 * onHandleIntent on its own worker thread, and stops once all are handled. Unlike the platform's,
 * a started intent can stop the work in progress (interruptThread) and drop the work still
 * queued (clearQueue).
 */
public abstract class IntentService extends Service {

    private static final int WORK = 1;

    private final String name;

    private HandlerThread thread;

    private Handler handler;

    public IntentService(String name) {
        this.name = name;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        thread = new HandlerThread("IntentService[" + name + "]");
        thread.start();
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // An interrupt meant for earlier work must not cut this one short.
                Thread.interrupted();
                onHandleIntent((Intent) msg.obj);
                stopSelf(msg.arg1);
            }
        };
    }

    @Override
    public void onStart(Intent intent, int startId) {
        handler.sendMessage(handler.obtainMessage(WORK, startId, 0, intent));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onStart(intent, startId);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        thread.quit();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Interrupts the worker thread, so that a wait in the work in progress ends early.
     */
    public void interruptThread() {
        thread.interrupt();
    }

    /**
     * Drops the queued intents whose work has not started.
     */
    public void clearQueue() {
        handler.removeMessages(WORK);
    }

    protected abstract void onHandleIntent(Intent intent);
}
