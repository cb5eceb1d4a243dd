/*
 * Exercises the MockAdvice aspect directly, by building the join point ajc would pass for
 * DemoSceneImpl.start. With mocking off, the advice proceeds into the real method. With mocking
 * on, it shows the mock panel instead, and picking a case there calls the listener method named by
 * the case's callback name, with the case's params as arguments. The listener reaches the advice
 * through onSetListener, and the case reaches it through MockCaseManager under the scene name
 * "demo" taken from the @Mock annotation.
 */
package com.bytedance.cloudplay.gamesdk.impl.mock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.cloudplay.gamesdk.mock.Mock;
import com.bytedance.cloudplay.gamesdk.mock.MockCase;
import com.bytedance.cloudplay.gamesdk.mock.MockCaseManager;
import com.bytedance.cloudplay.gamesdk.mock.MockScene;
import com.bytedance.cloudplay.gamesdk.mock.MockTool;
import com.bytedance.cloudplay.gamesdk.mock.MockToolTest;
import com.bytedance.cloudplay.gamesdk.mock.MockType;

import java.util.Collections;

import jaldalix.optional.cloudgame.MockPanelView;
import jaldalix.plugin.cloudgame.R;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class MockAdviceTest {

    public interface DemoScene {
        /**
         * A MockScene must carry this name, "demo", for its cases to be offered when start is
         * called.
         */
        @Mock(type = MockType.SCENE, name = "demo")
        void start();
    }

    public interface DemoListener {
        /**
         * In the test below, the case's params key arg0 supplies this argument.
         */
        @Mock(type = MockType.CALLBACK, name = "onStarted")
        void onStarted(String arg0);
    }

    static class DemoSceneImpl implements DemoScene {
        /**
         * Counts real executions, so the test can tell whether the advice proceeded.
         */
        int starts;

        @Override
        public void start() {
            starts++;
        }
    }

    /** The join point ajc weaves into DemoSceneImpl.start, proceeding into its body. */
    private static ProceedingJoinPoint startJoinPoint(DemoSceneImpl scene) {
        Factory factory = new Factory("DemoSceneImpl.java", DemoSceneImpl.class);
        // The signature describes a method with modifiers "1", named start, declared in
        // DemoSceneImpl, with no parameters and returning void. scene is both this and target.
        ProceedingJoinPoint joinPoint = (ProceedingJoinPoint) Factory.makeJP(factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "start", DemoSceneImpl.class.getName(), "", "", "", "void"), 1), scene, scene);
        // proceed() runs this closure, which calls start on the same object, so proceeding raises
        // starts by one.
        joinPoint.set$AroundClosure(new AroundClosure() {
            @Override
            public Object run(Object[] args) {
                scene.start();
                return null;
            }
        });
        return joinPoint;
    }

    @After
    public void tearDown() throws Exception {
        // Turns mocking off again so that later tests see the real calls.
        MockToolTest.mockOff();
    }

    @Test
    public void aSceneCallRunsWhileMockingIsOffAndOpensThePanelWhenOnWhoseMockCallsTheListener() throws Throwable {
        Context context = RuntimeEnvironment.getApplication();
        DemoSceneImpl scene = new DemoSceneImpl();
        MockAdvice.aspectOf().onSceneTrigger(startJoinPoint(scene));
        assertEquals("off: the real call runs", 1, scene.starts);

        MockTool.inst().setMockEnable(true);
        // init after enabling adds the panel as the first window view, which is fetched below.
        MockTool.inst().init(context);
        MockTool.inst().setMockListener(new MockCaseListener());
        ShadowWindowManagerImpl windowManager = Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE));
        MockPanelView panel = (MockPanelView) windowManager.getViews().get(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Its scene name and callback name match the @Mock names on DemoScene and DemoListener.
        MockCase started = new MockCase();
        started.setSceneName("demo");
        started.setCallbackName("onStarted");
        started.setParams(Collections.singletonMap("arg0", "mocked"));
        MockCaseManager.inst().addMockScene(new MockScene("demo", "hint", Collections.singletonMap("started", started)));

        String[] got = new String[1];
        // Hands the listener to the advice, as woven code would when a scene listener is set.
        MockAdvice.aspectOf().onSetListener(new DemoListener() {
            @Override
            public void onStarted(String arg0) {
                got[0] = arg0;
            }
        });
        MockAdvice.aspectOf().onSceneTrigger(startJoinPoint(scene));
        // starts stays 1, since the advice showed the panel's detail view instead of proceeding.
        assertEquals("on: the panel stands in for the call", 1, scene.starts);
        assertEquals(View.VISIBLE, panel.getChildAt(1).getVisibility());

        ViewGroup form = panel.findViewById(R.id.mock_detail_layout);
        // Choosing the case and then pressing mock calls onStarted with "mocked" before the click
        // returns.
        form.findViewById(R.id.mock_form_case).performClick();
        form.findViewById(R.id.mock_form_button_mock).performClick();
        assertEquals("mocked", got[0]);
    }
}
