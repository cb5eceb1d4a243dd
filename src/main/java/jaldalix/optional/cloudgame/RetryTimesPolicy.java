/*
 * Limits how many retries the base retry policy may schedule. Each call to getNextRetryTime uses
 * the base class's delay while the count is under the cap, and returns INVALID_DELAY once the cap
 * is reached. reset clears the base state and then the count, so retries can start again.
 */
package jaldalix.optional.cloudgame;

import android.content.Context;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.volcengine.zeus.transform.ZeusTransformUtils;

/**
 * Description:最大重试次数
 */
public class RetryTimesPolicy extends BaseRetryPolicy{
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * The one-argument constructor uses this cap, and so does the two-argument constructor when it
     * is given a negative value.
     */
    public static final int DEFAULT_MAX_RETRY_TIMES = 4;

    private final int maxRetryTimes;
    private int currentRetryTimes;

    public RetryTimesPolicy(Context context) {
        this((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame"), DEFAULT_MAX_RETRY_TIMES);
    }

    RetryTimesPolicy(Context context, int maxRetryTime) {
        super((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame"));
        // A negative argument falls back to 4, but zero is kept, so with a cap of 0 the first call
        // already returns INVALID_DELAY.
        maxRetryTimes = (maxRetryTime < 0) ? DEFAULT_MAX_RETRY_TIMES : maxRetryTime;
    }

    @Override
    public long getNextRetryTime() {
        long nextRetryTime;
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "b56ffc8a09cbc0318311aac35c912ffa");
        if (proxy != null) {
            return ((Long) proxy.result).longValue();
        }
        // With a cap of 4, calls one to four ask the base class for a delay and raise the count
        // from 0 to 4. The fifth call returns -1 without asking the base class.
        if (currentRetryTimes < maxRetryTimes) {
            nextRetryTime = super.getNextRetryTime();
        } else {
            nextRetryTime = RetryPolicy.INVALID_DELAY;
        }
        // If the base class itself returns INVALID_DELAY, the count stays the same, so a refused
        // retry does not use up one of the allowed attempts.
        if (nextRetryTime != RetryPolicy.INVALID_DELAY) {
            currentRetryTimes++;
        }

        return nextRetryTime;
    }

    @Override
    public String toString() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "ed9deccc7f64b169c85eba905e0d4815");
        if (proxy != null) {
            return (String) proxy.result;
        }
        return "RetryTimesPolicy{mMaxRetryTime=" +
                maxRetryTimes +
                ", mCurrRetryTime=" +
                currentRetryTimes +
                "}";

    }

    @Override
    public void reset() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "412774661a9cfbdbac54fc6f2b2c442f") != null) {
            return;
        }
        // The base state is reset first and then the count is set back to 0. Without this, a
        // policy that has used up its retries would keep returning INVALID_DELAY.
        super.reset();
        currentRetryTimes = 0;
    }
}
