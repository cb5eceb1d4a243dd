/*
 * Singleton that queues tracking events and sends them through EventReporter on a small thread
 * pool. track adds each event to a concurrent queue and tries to flush. Flushing happens only
 * after init has stored the app and game info and setDeviceId has given a non-null id. Events
 * tracked earlier wait and go out together on whichever of those two calls completes the
 * conditions. Each flushed event becomes a SendTask that adds the common game and device fields to
 * its parameters, builds a payload and tries to send it up to three times.
 */
package jaldalix.optional.cloudgame;

import com.bytedance.cloudplay.gamesdk.impl.utils.LogUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class EventTracker {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Set by init; together with a non-null deviceId it gates canSend.
     */
    private boolean hasInit = false;
    private static final String TAG = "abla";
    private static EventTracker instance;
    /**
     * Holds events until canSend allows them out; flushEvents drains it.
     */
    private final Queue<Event> eventQueue = new ConcurrentLinkedQueue();
    /**
     * Shared reporter that builds and sends payloads; init also gives it the app info.
     */
    private final EventReporter sender = EventReporter.getInstance();
    /**
     * Two core threads. The work queue has no bound, so execute never rejects an event that
     * flushEvents has already taken off eventQueue, and no thread past the two core ones starts.
     */
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(2, 5, 1L, TimeUnit.SECONDS, new LinkedBlockingQueue());
    /**
     * Null means not yet known, and canSend stays false until setDeviceId gives a non-null value.
     */
    private String deviceId = null;
    /**
     * Empty until init; written into every event's parameters when its task runs.
     */
    private String gameId = "";
    private String gameName = "";

    public static EventTracker getInstance() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, "b12f4729c81077854688333d9b44d445");
        if (result != null) {
            return (EventTracker) result.result;
        }
        if (instance == null) {
            synchronized (EventTracker.class) {
                // The second check inside the class lock keeps two threads that both saw null from
                // each creating an instance.
                if (instance == null) {
                    instance = new EventTracker();
                }
            }
        }

        return instance;
    }

    public void init(int appId, String appName, String appChannel, String gameId, String gameName) {
        if (PatchProxy.proxy(new Object[]{new Integer(appId), appName, appChannel, gameId, gameName}, this, changeQuickRedirect, false, "25b07009d1eb56ee468f4c19c9f15f8e") != null) {
            return;
        }
        this.sender.fillAppInfo(appId, appName, appChannel);
        this.gameId = gameId;
        this.gameName = gameName;
        // hasInit is set before flushEvents, so events queued earlier go out now if the device id
        // is already known.
        this.hasInit = true;
        this.flushEvents();
    }

    /**
     * The device id sent with each event; events wait in the queue until it is known.
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        // Setting null later stops further flushing, and newly tracked events wait in the queue
        // again.
        this.flushEvents();
    }

    public void setDebugMode(boolean debug) {
        if (PatchProxy.proxy(new Object[]{new Byte(debug ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, "d6f1e11b5020bbd1f0af88897f080347") != null) {
            return;
        }
        this.sender.setTestMode(debug);
    }

    public void track(String eventName, Map<String, Object> params) {
        if (PatchProxy.proxy(new Object[]{eventName, params}, this, changeQuickRedirect, false, "bf22b91ce8ee8635914f47db5a33f95f") != null) {
            return;
        }
        params = (Map) ZeusTransformUtils.wrapperContextForParams(params, Map.class, "jaldalix.plugin.cloudgame");
        EventTracker.Event event = new EventTracker.Event(eventName, params);
        this.eventQueue.add(event);
        // If sending isn't allowed yet, the event just stays queued; nothing is dropped.
        this.flushEvents();
    }

    private void flushEvents() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "80633cb366a263b8158f62c3f594ff02") != null) {
            return;
        }
        // canSend also needs a non-empty queue, so a call with nothing queued skips the lock.
        if (this.canSend()) {
            // Synchronizing on the queue makes concurrent flushEvents calls drain one after
            // another; each polled event is handed to the executor as its own task.
            synchronized (this.eventQueue) {
                while (!this.eventQueue.isEmpty()) {
                    EventTracker.SendTask task = new EventTracker.SendTask((EventTracker.Event) ZeusTransformUtils.preCheckCast(this.eventQueue.poll(), EventTracker.Event.class, "jaldalix.plugin.cloudgame"));
                    this.executor.execute(task);
                }
            }

        }
    }

    private void fillCommonParams(Map<String, Object> params) {
        if (PatchProxy.proxy(new Object[]{params}, this, changeQuickRedirect, false, "1a6c04a695d718ae470109a2c2a26f81") != null) {
            return;
        }
        params = (Map) ZeusTransformUtils.wrapperContextForParams(params, Map.class, "jaldalix.plugin.cloudgame");
        params.put("_param_for_special", "cloud_games");
        params.put("cl_g_id", this.gameId);
        params.put("cl_g_name", this.gameName);
        // did is read when the task runs, not when the event was tracked, so it carries the latest
        // setDeviceId value.
        params.put("did", this.deviceId);
    }

    private boolean canSend() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "0e0acde65e7067d9ad89d1b6c9ca8dfc");
        if (result != null) {
            return (Boolean) result.result;
        }
        // Example: after init but before setDeviceId this is false, so tracked events keep
        // accumulating.
        return this.hasInit && this.deviceId != null && !this.eventQueue.isEmpty();
    }

    /**
     * Plain holder pairing an event name with its parameter map.
     */
    public static class Event {
        String name;
        Map<String, Object> params;

        public Event(String name, Map<String, Object> params) {
            params = (Map) ZeusTransformUtils.wrapperContextForParams(params, Map.class, "jaldalix.plugin.cloudgame");
            this.name = name;
            this.params = params;
        }
    }

    /**
     * An inner, non-static class, so run can reach the tracker's sender, deviceId and
     * fillCommonParams.
     */
    public class SendTask implements Runnable {
       public static ChangeQuickRedirect changeQuickRedirect;
       private EventTracker.Event event;

       private SendTask(EventTracker.Event event) {
           this.event = event;
       }

       @Override
       public void run() {
           if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "a85d73f714ae2865a8c841c3f2857ec4") != null) {
               return;
           }
           EventTracker.Event event = this.event;
           // A null event is only logged as an error and nothing is sent.
           if(event != null) {
               EventTracker.this.fillCommonParams(event.params);
               // The common fields are filled in first, because the JSONObject is built from the
               // parameter map as it stands at this moment.
               String payload = EventTracker.this.sender.buildPayload(this.event.name, new JSONObject(this.event.params), EventTracker.this.deviceId);

               try {
                   // Up to three send attempts; the counter stays above zero only after a success.
                   int attemptsLeft;
                   for(attemptsLeft = 3; attemptsLeft > 0; --attemptsLeft) {
                       LogUtils.i(TAG, "Try Send Event: " + this.event.name);

                       try {
                           // A false return and a thrown error both count as a failed attempt; a
                           // thrown error is printed and the loop goes on.
                           if(EventTracker.this.sender.sendEvent(payload)) {
                               break;
                           }
                       } catch (Throwable sendError) {
                           sendError.printStackTrace();
                       }
                   }

                   // Example: a success on the second try breaks with attemptsLeft at 2; three
                   // failures end the loop at 0 and reach the error log.
                   if(attemptsLeft > 0) {
                       LogUtils.i(TAG, "Send Event success " + this.event.name);
                       return;
                   }

                   LogUtils.e(TAG, "Send Event Error " + this.event.name);
               } catch (Throwable error) {
                   error.printStackTrace();
               }
               return;
           }

           LogUtils.e(TAG, "Report error, event is null?");
       }
    }
}
