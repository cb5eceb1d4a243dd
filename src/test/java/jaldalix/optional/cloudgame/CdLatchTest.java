/*
 * Checks CdLatch: setCount gives each tag a count, countDown lowers a tag's count, and once every
 * tag reaches zero the constructor's action runs, then the actions given to whenReleased, in that
 * order.
 */
package jaldalix.optional.cloudgame;

import static org.junit.Assert.assertEquals;

import com.bytedance.ttgame.tob.framework.host.HostFramework;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The latch the plug-in's realInit and deferred logins wait on. */
@RunWith(RobolectricTestRunner.class)
public class CdLatchTest {

    @Test
    public void releasesOnceEveryTagIsCountedDown() {
        HostFramework.install(RuntimeEnvironment.getApplication());
        List<String> ran = new ArrayList<>();
        CdLatch latch = new CdLatch(() -> { ran.add("init"); return Unit.INSTANCE; });
        latch.setCount("osdk_init", 1);
        latch.setCount("gamesdk_init", 2);
        latch.whenReleased(() -> { ran.add("login"); return Unit.INSTANCE; });

        latch.countDown("osdk_init");
        // An unknown tag changes nothing, and gamesdk_init goes from 2 to 1 on its first
        // count-down, so nothing has run yet.
        latch.countDown("unknown");
        latch.countDown("gamesdk_init");
        assertEquals(List.of(), ran);
        latch.countDown("gamesdk_init");
        assertEquals(List.of("init", "login"), ran);

        // after release: later actions run at once, later count-downs change nothing
        latch.whenReleased(() -> { ran.add("late"); return Unit.INSTANCE; });
        latch.countDown("osdk_init");
        assertEquals(List.of("init", "login", "late"), ran);
    }
}
