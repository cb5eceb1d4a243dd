package com.bytedance.cloudplay.gamesdk.mock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The mock scenes, by the name a @Mock(SCENE) annotation gives.
 */
public class MockCaseManager {
    private static final MockCaseManager INSTANCE = new MockCaseManager();

    private final Map<String, MockScene> scenes = new ConcurrentHashMap<>();

    public static MockCaseManager inst() {
        return INSTANCE;
    }

    /** A scene with the name of one added before replaces it. */
    public void addMockScene(MockScene mockScene) {
        scenes.put(mockScene.getName(), mockScene);
    }

    /** Null when no scene has that name. */
    public MockScene getMockScene(String name) {
        return scenes.get(name);
    }
}
