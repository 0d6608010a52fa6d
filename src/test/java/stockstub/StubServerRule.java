package stockstub;

import java.net.BindException;

/** Starts the stand-in server once per test run, for tests whose clients call the quote sites. */
public final class StubServerRule {
    private static boolean started;

    public static synchronized void ensureStarted() throws Exception {
        if (started) return;
        try {
            StubServer.start();
        } catch (BindException alreadyServedByAnotherSandbox) {
        }
        started = true;
    }
}
