/*
 * Control runs as a loop on the handler: start posts ping after the current interval, ping sends
 * and posts timeout, and either timeout or a matching handlePong reaches onPingResult, which
 * stores the new interval and posts the next ping or gives the socket up. The interval lives in
 * the shared PingStrategy, so it carries over from one socket to the next. Fields change without
 * locks, so start, stop and handlePong belong on the handler's thread.
 */
package jaldalix.optional.cloudgame;

import android.os.Handler;

import com.bytedance.common.utility.Logger;

import java.net.SocketTimeoutException;

/**
 * Pings a WsChannel's open socket and reads the pongs, spacing the pings by a PingStrategy: each
 * pong takes the success step off the next wait, each ping left without a pong for the strategy's
 * timeout adds the ping step, always within the strategy's minimum and maximum. After more
 * unanswered pings in a row than the strategy allows, the socket is cancelled, and the channel
 * retries. It runs on the channel's handler and tells ConnectionMonitor when it starts, stops or
 * gives a socket up.
 */
class HeartBeat {
    private static final String TAG = "WsChannelSdk_ok";

    private final PingStrategy strategy;
    private final Handler handler;
    private CloudWebSocket socket;
    /**
     * True from a ping until its pong or timeout; handlePong ignores a pong outside that window.
     */
    private boolean awaitingPong;
    /**
     * Timeouts in a row; any pong resets it to 0.
     */
    private int failCount;

    private final Runnable ping = new Runnable() {
        @Override
        public void run() {
            awaitingPong = true;
            socket.sendPing();
            handler.postDelayed(timeout, strategy.getPingTimeOut());
        }
    };

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            onPingResult(false);
        }
    };

    HeartBeat(PingStrategy strategy, Handler handler) {
        this.strategy = strategy;
        this.handler = handler;
    }

    boolean isEnabled() {
        return socket != null;
    }

    /**
     * stop runs first so a previous socket's posted ping and timeout never run beside the new
     * ones; failCount starts over but the interval does not.
     */
    void start(CloudWebSocket socket) {
        stop();
        this.socket = socket;
        failCount = 0;
        handler.postDelayed(ping, strategy.getCurrentPingInterval());
        ConnectionMonitor.getInstance().onStart();
    }

    /**
     * Returns early when already stopped, so each start gets at most one onStop.
     */
    void stop() {
        if (socket == null) {
            return;
        }
        socket = null;
        awaitingPong = false;
        handler.removeCallbacks(ping);
        handler.removeCallbacks(timeout);
        ConnectionMonitor.getInstance().onStop();
    }

    void handlePong() {
        if (awaitingPong) {
            handler.removeCallbacks(timeout);
            onPingResult(true);
        }
    }

    private void onPingResult(boolean pong) {
        awaitingPong = false;
        // Example: min 10000, max 60000, success step 5000, ping step 10000, current 12000; a pong
        // gives max(10000, 7000) = 10000, a timeout gives min(60000, 22000) = 22000.
        long interval = strategy.getCurrentPingInterval();
        if (pong) {
            interval = Math.max(strategy.getMinPingInterval(), interval - strategy.getSuccessStep());
            failCount = 0;
        } else {
            interval = Math.min(strategy.getMaxPingInterval(), interval + strategy.getPingStep());
            failCount++;
        }
        strategy.setCurrentPingInterval(interval);
        Logger.d(TAG, new HeartBeatInfo(pong ? HeartBeatStateType.PONG_RECEIVED : HeartBeatStateType.PONG_TIMEOUT, interval).toString());
        // Strictly greater: with a maximum fail count of 2, the third timeout in a row gives the
        // socket up.
        if (failCount > strategy.getMaxPingFailCount()) {
            ConnectionMonitor.getInstance().onError(new SocketTimeoutException(failCount + " pings without a pong"));
            // Kept in a local because stop nulls the field; no ping or timeout is still posted
            // when cancel runs.
            CloudWebSocket deadSocket = socket;
            stop();
            deadSocket.cancel();
        } else {
            handler.postDelayed(ping, interval);
        }
    }
}
