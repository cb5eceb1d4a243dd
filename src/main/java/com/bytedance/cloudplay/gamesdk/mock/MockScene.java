/*
 * An immutable holder, read by Gson from the bundled JSON or built in code, then passed to
 * MockTool.setMockScene for the panel to show. The cases map is stored as given, not copied, so
 * later changes to it show through.
 */
package com.bytedance.cloudplay.gamesdk.mock;

import java.util.Map;

/**
 * The cases the mock panel offers for one @Mock(SCENE) name, keyed by the text of their buttons.
 */
public class MockScene {
    private final String name;
    private final String hint;
    private final Map<String, MockCase> cases;

    public MockScene(String name, String hint, Map<String, MockCase> cases) {
        this.name = name;
        this.hint = hint;
        this.cases = cases;
    }

    public String getName() {
        return name;
    }

    public String getHint() {
        return hint;
    }

    public Map<String, MockCase> getCases() {
        return cases;
    }
}
