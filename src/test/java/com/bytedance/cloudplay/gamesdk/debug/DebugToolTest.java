/*
 * Checks the debug tool singleton. Log calls land in DebugTool.logger whether or not the float is
 * shown. Once the tool is enabled and initialised again, the float is added to the window manager,
 * and its expanded list filters records by level and tag, including records logged after a filter
 * is chosen. tearDown disables the tool and clears its floatView field, so the next init starts
 * without a float.
 */
package com.bytedance.cloudplay.gamesdk.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.bytedance.cloudplay.gamesdk.debug.ui.LogLevelSelector;
import com.bytedance.cloudplay.gamesdk.debug.ui.LogListView;
import com.bytedance.cloudplay.gamesdk.debug.ui.LogTagSelector;

import java.lang.reflect.Field;
import java.util.List;

import jaldalix.optional.cloudgame.DebugToolFloatView;
import jaldalix.optional.cloudgame.LogEntry;
import jaldalix.plugin.cloudgame.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class DebugToolTest {

    /**
     * Lists the views added through the context's WindowManager, using Robolectric's shadow. The
     * float is found here because it is a window of its own, not part of an activity.
     */
    static List<View> windowViews(Context context) {
        ShadowWindowManagerImpl windowManager = Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE));
        return windowManager.getViews();
    }

    /**
     * Joins each item's content with spaces, e.g. "connected crashed drawn", so the visible list
     * can be compared as one string.
     */
    private static String shown(ListAdapter adapter) {
        StringBuilder contents = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            contents.append(((LogEntry) adapter.getItem(i)).getContent()).append(' ');
        }
        return contents.toString().trim();
    }

    @After
    public void tearDown() throws Exception {
        DebugTool.inst().setEnable(false);
        // floatView is set back to null through reflection, so a later init builds the float again
        // instead of finding the one from this test.
        Field floatView = DebugTool.class.getDeclaredField("floatView");
        floatView.setAccessible(true);
        floatView.set(DebugTool.inst(), null);
    }

    @Test
    public void logsReachTheDispatcherAndTheOpenedFloatFiltersThemByLevelAndTag() {
        Context context = RuntimeEnvironment.getApplication();
        DebugTool.inst().init(context);
        assertTrue("the float is off by default", windowViews(context).isEmpty());

        // Cleared first so that records from earlier tests don't change the count of 3.
        DebugTool.logger.clear();
        DebugTool.d("net", "connected");
        DebugTool.e("ui", "crashed", new IllegalStateException());
        DebugTool.d("ui", "drawn");
        // A null argument returns every record, unfiltered.
        assertEquals(3, DebugTool.logger.getRecords(null).size());

        DebugTool.inst().setEnable(true);
        // The first init, made while disabled, added no window view, so init has to run again
        // after setEnable(true) for the float to appear.
        DebugTool.inst().init(context);
        DebugToolFloatView floatView = (DebugToolFloatView) windowViews(context).get(0);
        // Idles the main looper so that posted UI work runs before the click.
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewGroup) floatView.getChildAt(0)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LogListView list = floatView.findViewById(R.id.log_list);
        assertEquals("connected crashed drawn", shown(list.getAdapter()));

        LogLevelSelector levels = floatView.findViewById(R.id.log_level_selector);
        // Child 4 of the level selector is E. Clicking it again deselects it.
        levels.getChildAt(4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("E keeps errors only", "crashed", shown(list.getAdapter()));
        levels.getChildAt(4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("deselected, every level shows", "connected crashed drawn", shown(list.getAdapter()));

        LogTagSelector tags = floatView.findViewById(R.id.log_tag_selector);
        ViewGroup tagRow = (ViewGroup) tags.getChildAt(0);
        // Two tags, net and ui, one per distinct tag logged. The click picks child 1, which the
        // later assertion shows is ui.
        assertEquals(2, tagRow.getChildCount());
        tagRow.getChildAt(1).performClick();
        // Records logged after the tag is chosen are filtered too, so "lost" under net doesn't
        // show.
        DebugTool.d("ui", "again");
        DebugTool.d("net", "lost");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("tag ui, new records too", "crashed drawn again", shown(list.getAdapter()));

        floatView.onOutsideTouch();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("collapsed, the list no longer listens", 0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, floatView.getChildAt(0).getVisibility());
    }
}
