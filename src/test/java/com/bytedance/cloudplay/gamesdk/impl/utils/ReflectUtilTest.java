/*
 * Checks that ReflectUtil.callIn finds an extension function by holder class name, method name and
 * receiver, then runs it with the given arguments. TestExtension declares one name for two
 * receiver types, so the receiver decides which body runs. A matching call returns the body's
 * value or lets its exception through, and every mismatch answers null rather than throwing.
 */
package com.bytedance.cloudplay.gamesdk.impl.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ReflectUtilTest {
    /**
     * Passed as a name, so the class is looked up by name; the "Missing" suffix in the second test
     * names a class that does not exist.
     */
    private static final String HOLDER = TestExtension.class.getName();

    @Test
    public void dispatchReachesTheBodyForReceiverAndArguments() {
        Map<String, Object> extra = Collections.singletonMap("k", "v");
        // The same method name on FakeAdScene and FakeGameScene picks each receiver's own
        // overload, which the "ad:" and "game:" prefixes show.
        assertEquals("ad:{k=v}", ReflectUtil.callIn(HOLDER, new FakeAdScene(), "requestAdCloud", new Object[]{extra}));
        assertEquals("game:null", ReflectUtil.callIn(HOLDER, new FakeGameScene(), "requestAdCloud", new Object[]{null}));
        // a boxed Integer reaches an int parameter, null a nullable one
        assertEquals("s/3/null", ReflectUtil.callIn(HOLDER, new FakeAdScene(), "onStateCloud", new Object[]{"s", 3, null}));
        // the body's own failure reaches the caller as it is
        assertThrows(IllegalStateException.class,
                () -> ReflectUtil.callIn(HOLDER, new FakeAdScene(), "failCloud", new Object[0]));
    }

    @Test
    public void noFittingBodyAnswersNull() {
        FakeAdScene scene = new FakeAdScene();
        // Each null case changes one thing: an unknown method, too few arguments, a String where
        // an Int is wanted, null for a non-null Int, a receiver with no overload, and a holder
        // that cannot be found.
        assertNull(ReflectUtil.callIn(HOLDER, scene, "requestAdLocal", new Object[]{null}));
        assertNull(ReflectUtil.callIn(HOLDER, scene, "requestAdCloud", new Object[0]));
        assertNull(ReflectUtil.callIn(HOLDER, scene, "onStateCloud", new Object[]{"s", "3", null}));
        assertNull(ReflectUtil.callIn(HOLDER, scene, "onStateCloud", new Object[]{"s", null, null}));
        assertNull(ReflectUtil.callIn(HOLDER, "not a scene", "requestAdCloud", new Object[]{null}));
        assertNull(ReflectUtil.callIn(HOLDER + "Missing", scene, "requestAdCloud", new Object[]{null}));
        // outside the cloud the InEnv form asks for requestAdLocal, which no extension has
        assertNull(ReflectUtil.callExtensionFunctionInEnv(scene, "requestAd", Collections.emptyMap()));
        assertNull(ReflectUtil.callExtensionFunction(scene, "initLocal", "appId", null));
    }
}
