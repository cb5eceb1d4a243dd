/*
 * Keeps one counter of retries since the last reset; each getNextRetryTime call returns a delay
 * and then advances the counter.
 */
package jaldalix.optional.cloudgame;

import android.content.Context;

/**
 * Waits between reconnects: 1 s before the first, twice as long before each next one, at most
 * 60 s, until reset() after a connect that opened. It never refuses a retry; RetryTimesPolicy
 * bounds how many there are.
 */
public class BaseRetryPolicy {
    private static final long INITIAL_RETRY_DELAY = 1000;
    private static final long MAX_RETRY_DELAY = 60 * 1000;

    private int retries;

    public BaseRetryPolicy(Context context) {
    }

    public long getNextRetryTime() {
        // The shift stops at 6, so the delays run 1000, 2000, 4000, 8000, 16000 and 32000, then
        // 64000, which is capped to 60000 from then on.
        long delay = Math.min(MAX_RETRY_DELAY, INITIAL_RETRY_DELAY << Math.min(retries, 6));
        retries++;
        return delay;
    }

    public void reset() {
        retries = 0;
    }
}
