/*
 * Drives the mock panel. MockTool stays off and adds no window until enabled, then init adds a
 * MockPanelView to the window manager. A scene added to MockCaseManager and chosen with
 * setMockScene fills the panel's form; picking a case adds its parameter rows, and the mock button
 * calls the callback registered with MockHelper under the case's callback name with the rows'
 * values. tearDown turns mock off and clears the panel so the next test starts without one.
 */
package com.bytedance.cloudplay.gamesdk.mock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bytedance.cloudplay.gamesdk.debug.DebugTool;
import com.bytedance.cloudplay.gamesdk.impl.mock.MockCaseListener;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jaldalix.optional.cloudgame.MockPanelView;
import jaldalix.optional.cloudgame.ParamRowView;
import jaldalix.plugin.cloudgame.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class MockToolTest {

    interface ResultListener {
        @Mock(type = MockType.CALLBACK, name = "onResult")
        void onResult(int code, String message);
    }

    private static List<View> windowViews(Context context) {
        // Robolectric's window manager shadow lists the views added to it, which is where init
        // puts the panel.
        ShadowWindowManagerImpl windowManager = Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE));
        return windowManager.getViews();
    }

    /** Turns mock off and drops its panel, so that the next test starts without one. */
    @After
    public void tearDown() throws Exception {
        mockOff();
    }

    public static void mockOff() throws Exception {
        MockTool.inst().setMockEnable(false);
        // The field is private, so reflection clears it.
        Field panelView = MockTool.class.getDeclaredField("panelView");
        panelView.setAccessible(true);
        panelView.set(MockTool.inst(), null);
    }

    @Test
    public void offByDefaultThenThePanelShowsTheSceneAndMockCallsTheRegisteredCallbackWithTheParams() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(MockTool.inst().isMockEnable());
        MockTool.inst().init(context);
        // While mock is off, init adds no view.
        assertTrue("no panel while off", windowViews(context).isEmpty());

        MockTool.inst().setMockEnable(true);
        MockTool.inst().init(context);
        MockTool.inst().setMockListener(new MockCaseListener());
        MockPanelView panel = (MockPanelView) windowViews(context).get(0);
        // Runs what the panel posted to the main looper before the tests touch it.
        shadowOf(Looper.getMainLooper()).idle();

        Object[] got = new Object[2];
        ResultListener listener = new ResultListener() {
            @Override
            public void onResult(int arg0, String arg1) {
                got[0] = arg0;
                got[1] = arg1;
            }
        };
        // Registered by name with the anonymous class's own onResult method.
        MockHelper.inst().registerCallback("onResult", listener,
                listener.getClass().getDeclaredMethod("onResult", int.class, String.class));

        // LinkedHashMap keeps arg0 before arg1, the order of onResult's parameters.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("arg0", 0);
        params.put("arg1", "ok");
        MockCase success = new MockCase();
        success.setSceneName("share");
        success.setCallbackName("onResult");
        success.setParams(params);
        MockCaseManager.inst().addMockScene(new MockScene("share", "pick a result", Collections.singletonMap("success", success)));

        MockTool.inst().setMockScene(MockCaseManager.inst().getMockScene("share"));
        MockTool.inst().expand();
        assertEquals(View.VISIBLE, panel.getChildAt(1).getVisibility());
        ViewGroup form = panel.findViewById(R.id.mock_detail_layout);
        assertEquals("pick a result", ((TextView) form.findViewById(R.id.mock_form_text_hint)).getText().toString());

        DebugTool.logger.clear();
        // Clearing the logger first makes the failure logged by this press its first record.
        form.findViewById(R.id.mock_form_button_mock).performClick();
        assertEquals("before a case is picked nothing is called", null, got[0]);
        assertEquals("mock fail, no callback none", DebugTool.logger.getRecords(null).get(0).getContent());

        form.findViewById(R.id.mock_form_case).performClick();
        // Picking the case adds its parameter rows; the form's child at index 3 is the row for
        // arg0.
        ParamRowView code = (ParamRowView) form.getChildAt(3);
        assertEquals("arg0", code.getLabel());
        ((EditText) code.findViewById(R.id.mock_form_param_edit)).setText("7");
        form.findViewById(R.id.mock_form_button_mock).performClick();
        // The edited text "7" reaches the int parameter as 7, while arg1 keeps the case's "ok".
        assertEquals(7, got[0]);
        assertEquals("ok", got[1]);
    }
}
