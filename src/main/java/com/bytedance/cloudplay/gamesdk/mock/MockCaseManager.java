/*
 * Keeps the mock scenes in a concurrent map keyed by scene name. The map is filled when the
 * singleton is built, from a JSON array of scenes on the classpath, and addMockScene can extend it
 * at run time. Lookups and additions may come from any thread.
 */
package com.bytedance.cloudplay.gamesdk.mock;

import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The mock scenes, by the name a @Mock(SCENE) annotation gives. Starts with the cases the SDK ships
 * in mock_cases.json beside this class.
 */
public class MockCaseManager {
    private static final MockCaseManager INSTANCE = new MockCaseManager();

    private final Map<String, MockScene> scenes = new ConcurrentHashMap<>();

    private MockCaseManager() {
        // Whole numbers in a case's params are read as Integer, the type the panel lets one edit.
        GsonBuilder gson = new GsonBuilder().setObjectToNumberStrategy(JsonReader::nextInt);
        // The resource is read as UTF-8 whatever the platform default, and try-with-resources
        // closes the reader together with the stream.
        try (Reader cases = new InputStreamReader(MockCaseManager.class.getResourceAsStream("mock_cases.json"), StandardCharsets.UTF_8)) {
            // Scenes are added in file order, so a later entry with the same name replaces an
            // earlier one. Gson builds each MockScene without calling its constructor, setting the
            // final fields by reflection.
            for (MockScene scene : gson.create().fromJson(cases, MockScene[].class)) {
                addMockScene(scene);
            }
        } catch (IOException e) {
            // Only closing can throw here; Gson reports read errors unchecked.
        }
    }

    public static MockCaseManager inst() {
        return INSTANCE;
    }

    /** A scene with the name of one added before replaces it. */
    public void addMockScene(MockScene mockScene) {
        // ConcurrentHashMap rejects null keys, so a scene must have a name.
        scenes.put(mockScene.getName(), mockScene);
    }

    /** Null when no scene has that name. */
    public MockScene getMockScene(String name) {
        return scenes.get(name);
    }
}
