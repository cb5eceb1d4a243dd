/*
 * Tests the mock tool when it is switched on before the SDK starts. At start a MockPanelView is
 * added through the window manager. Each mocked scene call then opens that panel with its scene
 * and callback picked and two cases listed. Pressing a case and then the mock button makes the
 * scene's listener hear that case's result, and no such call adds a monitor report. mockOff runs
 * after each test so the switch does not carry into other tests.
 */
package com.bytedance.cloudplay.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.bytedance.cloudplay.gamesdk.api.ByteCloudGameSdk;
import com.bytedance.cloudplay.gamesdk.api.base.Result;
import com.bytedance.cloudplay.gamesdk.api.model.DownloadRequest;
import com.bytedance.cloudplay.gamesdk.api.scene.FollowScene;
import com.bytedance.cloudplay.gamesdk.api.scene.GameRoomScene;
import com.bytedance.cloudplay.gamesdk.api.scene.GroupScene;
import com.bytedance.cloudplay.gamesdk.api.scene.PushScene;
import com.bytedance.cloudplay.gamesdk.api.scene.ShareScene;
import com.bytedance.cloudplay.gamesdk.debug.DebugTool;
import com.bytedance.cloudplay.gamesdk.mock.MockTool;
import com.bytedance.cloudplay.gamesdk.mock.MockToolTest;
import com.bytedance.framwork.core.apm.SDKMonitorUtils;

import jaldalix.optional.cloudgame.MockCaseView;
import jaldalix.optional.cloudgame.MockPanelView;
import jaldalix.plugin.cloudgame.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

/** The mock tool on from the game's start: the mocked scene calls open the panel, whose cases answer the listener. */
@RunWith(RobolectricTestRunner.class)
public class MockScenesTest {

    @After
    public void mockOff() throws Exception {
        MockToolTest.mockOff();
    }

    @Test
    public void eachMockedSceneCallOpensThePanelWhoseShippedCasesAnswerTheListener() throws Exception {
        // The switch has to be on before startInCloud for the panel to be added at start.
        MockTool.inst().setMockEnable(true);
        ByteCloudGameSdkTest.startInCloud();
        Context app = RuntimeEnvironment.getApplication();
        // The shadow window manager lists the views added to the window, which is how the panel is
        // found.
        ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        MockPanelView panel = null;
        // This keeps the last MockPanelView found; with none it stays null and the findViewById
        // below throws.
        for (View view : windowManager.getViews()) {
            panel = view instanceof MockPanelView ? (MockPanelView) view : panel;
        }
        ViewGroup form = panel.findViewById(R.id.mock_detail_layout);

        ByteCloudGameSdk sdk = ByteCloudGameSdk.inst();
        List<String> heard = new ArrayList<>();
        FollowScene follow = sdk.getScene(FollowScene.class);
        // Each listener writes its code and one detail into heard, which is what the cases table
        // expects.
        follow.setSceneListener((FollowScene.SceneListener) (result, isFollow) -> heard.add(result.code + " " + isFollow));
        GameRoomScene room = sdk.getScene(GameRoomScene.class);
        room.setSceneListener(new GameRoomScene.SceneListener() {
            public void onInviteResult(Result result) {
                heard.add(result.code + " " + result.message);
            }

            public void onGameStateResult(Result result, int expireTime) {
                heard.add(result.code + " " + expireTime);
            }
        });
        GroupScene group = sdk.getScene(GroupScene.class);
        group.setSceneListener((GroupScene.SceneListener) result -> heard.add(result.code + " " + result.message));
        PushScene push = sdk.getScene(PushScene.class);
        push.setSceneListener((PushScene.SceneListener) (result, request) -> heard.add(result.code + " " + request.getDownloadId()));
        ShareScene share = sdk.getScene(ShareScene.class);
        share.setSceneListener((ShareScene.SceneListener) result -> heard.add(result.code + " " + result.message));
        // The monitor's report count is taken now and must not change by the end.
        List<?> reported = SDKMonitorUtils.getInstance("YOUR_APM_AID").reported;
        int reportedBefore = reported.size();

        // Each call, the scene and callback its cases name, then each case pressed and what Mock makes the
        // listener hear. A scene's first press is on the text the scene before pressed last.
        Object[][] calls = {
                {(Runnable) follow::followHostUser, "FollowScene.followHostUser", "onFollowHostUserResult",
                        "success", "0 true", "fail", "-1 false"},
                {(Runnable) () -> room.invite("room-20", "{seat:2}"), "GameRoomScene.invite", "onInviteResult",
                        "fail", "-1 fail", "success", "0 success"},
                {(Runnable) room::reportGameState, "GameRoomScene.reportGameState", "onGameStateResult",
                        "success", "0 60", "fail", "-1 0"},
                {(Runnable) group::joinGroup, "GroupScene.joinGroup", "onJoinResult",
                        "fail", "-1 fail", "success", "0 success"},
                {(Runnable) () -> push.push(new DownloadRequest("app-9")), "PushScene.push", "onSendDownloadRequestResult",
                        "success", "0 mock-app", "fail", "-1 mock-app"},
                {(Runnable) share::share, "ShareScene.share", "onShareResult",
                        "fail", "-1 fail", "success", "0 success"},
        };
        // Each row holds the call, its scene and callback names, then pairs of case label and
        // heard text.
        for (Object[] call : calls) {
            ((Runnable) call[0]).run();
            // The panel's second child becomes visible whenever a mocked call opens it.
            assertEquals(View.VISIBLE, panel.getChildAt(1).getVisibility());
            List<MockCaseView> cases = new ArrayList<>();
            // Only MockCaseView children are collected; the form holds other views as well.
            for (int i = 0; i < form.getChildCount(); i++) {
                if (form.getChildAt(i) instanceof MockCaseView) {
                    cases.add((MockCaseView) form.getChildAt(i));
                }
            }
            assertEquals(call[1] + " offers a success and a failure", 2, cases.size());
            // i starts at the first case label and steps by two; for follow, i=3 presses "success"
            // and expects "0 true", and i=5 presses "fail" and expects "-1 false".
            for (int i = 3; i < call.length; i += 2) {
                for (MockCaseView caseView : cases) {
                    TextView button = caseView.findViewById(R.id.mock_form_case);
                    // The case whose label matches is pressed; the other is left alone.
                    if (call[i].equals(button.getText().toString())) {
                        button.performClick();
                    }
                }
                // Cleared so that only this mock press's callback is compared.
                heard.clear();
                form.findViewById(R.id.mock_form_button_mock).performClick();
                // List equality means exactly one callback was heard.
                assertEquals(call[1] + " " + call[i], List.of(call[i + 1]), heard);
            }
            Spinner scene = form.findViewById(R.id.mock_form_spinner_scene);
            Spinner callback = form.findViewById(R.id.mock_form_spinner_callback);
            assertEquals(call[1], scene.getSelectedItem());
            assertEquals(call[2], callback.getSelectedItem());
            // The pickers' text stays light on the panel's dark background.
            for (Spinner picker : new Spinner[]{scene, callback}) {
                int color = ((TextView) picker.getAdapter().getView(0, null, picker)).getCurrentTextColor();
                // The summed channels must exceed 480, so white (765) passes while mid gray
                // 0x808080 (384) fails.
                assertTrue(Integer.toHexString(color), Color.red(color) + Color.green(color) + Color.blue(color) > 3 * 160);
            }
        }
        assertEquals("no mocked call reached the cloud", reportedBefore, reported.size());
    }

    @Test
    public void aNewScenesMockBeforeACaseIsPickedCallsNothing() throws Exception {
        // This test needs the same start as the first one: mock on, then the SDK in the cloud.
        MockTool.inst().setMockEnable(true);
        ByteCloudGameSdkTest.startInCloud();
        ShadowWindowManagerImpl windowManager = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
        MockPanelView panel = null;
        for (View view : windowManager.getViews()) {
            panel = view instanceof MockPanelView ? (MockPanelView) view : panel;
        }
        ViewGroup form = panel.findViewById(R.id.mock_detail_layout);
        List<String> heard = new ArrayList<>();
        GroupScene group = ByteCloudGameSdk.inst().getScene(GroupScene.class);
        group.setSceneListener((GroupScene.SceneListener) result -> heard.add("join " + (result == null ? null : result.code)));

        group.joinGroup();
        // findViewById returns the first case button, which for the join is success.
        form.findViewById(R.id.mock_form_case).performClick();
        form.findViewById(R.id.mock_form_button_mock).performClick();
        // The invite opens a new scene on the panel with no case pressed yet.
        ByteCloudGameSdk.inst().getScene(GameRoomScene.class).invite("room-20", "{seat:2}");
        // The logger is cleared so that the first record is the one this press writes.
        DebugTool.logger.clear();
        form.findViewById(R.id.mock_form_button_mock).performClick();
        assertEquals("the join's first case, success, is heard; the invite's press calls nothing", List.of("join 0"), heard);
        assertEquals("mock fail, no callback none", DebugTool.logger.getRecords(null).get(0).getContent());
    }
}
