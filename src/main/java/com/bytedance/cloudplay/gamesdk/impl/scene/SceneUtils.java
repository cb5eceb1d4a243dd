/*
 * Keeps one instance per scene interface in a static map. injectScenes creates the scenes and
 * copies them into the caller's name-keyed map, and getScene later finds them by interface class.
 * injectScenes must therefore run before any getScene call, or getScene returns null. The shared
 * main-thread Handler and the SdkConfig helpers live here too; every helper casts to
 * SdkConfigImpl.
 */
package com.bytedance.cloudplay.gamesdk.impl.scene;

import android.os.Handler;
import android.os.Looper;

import com.bytedance.cloudplay.gamesdk.api.model.SdkConfig;
import com.bytedance.cloudplay.gamesdk.api.scene.AccountScene;
import com.bytedance.cloudplay.gamesdk.api.scene.AdScene;
import com.bytedance.cloudplay.gamesdk.api.scene.ArchiveScene;
import com.bytedance.cloudplay.gamesdk.api.scene.FollowScene;
import com.bytedance.cloudplay.gamesdk.api.scene.GameRoomScene;
import com.bytedance.cloudplay.gamesdk.api.scene.GameScene;
import com.bytedance.cloudplay.gamesdk.api.scene.GroupScene;
import com.bytedance.cloudplay.gamesdk.api.scene.HighlightScene;
import com.bytedance.cloudplay.gamesdk.api.scene.MessageScene;
import com.bytedance.cloudplay.gamesdk.api.scene.MiniApkScene;
import com.bytedance.cloudplay.gamesdk.api.scene.PayScene;
import com.bytedance.cloudplay.gamesdk.api.scene.PushScene;
import com.bytedance.cloudplay.gamesdk.api.scene.RecordingScene;
import com.bytedance.cloudplay.gamesdk.api.scene.Scene;
import com.bytedance.cloudplay.gamesdk.api.scene.ShareScene;

import java.util.HashMap;
import java.util.Map;

/** Builds each scene once and hands it out by the interface a game asks for. */
public class SceneUtils {
    /**
     * Created when the class loads and bound to the main Looper; AccountListenerWrapper posts
     * through it to reach the main thread.
     */
    public static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Keyed by interface class (or by the class itself for SceneCommon and RealNameVerifyScene); a
     * plain HashMap, written under injectScenes' lock.
     */
    private static final Map<Class<?>, Scene<?>> sScenes = new HashMap<>();

    public static SdkConfig newSdkConfig() {
        return new SdkConfigImpl();
    }

    /** Builds every scene, registers it here by its interface and puts it in sceneMap by its name. */
    public static synchronized void injectScenes(Map<String, Scene<?>> sceneMap) {
        register(sceneMap, SceneCommon.class, new SceneCommon());
        register(sceneMap, AccountScene.class, new AccountSceneImpl());
        register(sceneMap, AdScene.class, new AdSceneImpl());
        register(sceneMap, ArchiveScene.class, new ArchiveSceneImpl());
        register(sceneMap, FollowScene.class, new FollowSceneImpl());
        register(sceneMap, GameRoomScene.class, new GameRoomSceneImpl());
        register(sceneMap, GameScene.class, new GameSceneImpl());
        register(sceneMap, GroupScene.class, new GroupSceneImpl());
        register(sceneMap, HighlightScene.class, new HighlightSceneImpl());
        register(sceneMap, MessageScene.class, new MessageSceneImpl());
        register(sceneMap, MiniApkScene.class, new MiniApkSceneImpl());
        register(sceneMap, PayScene.class, new PaySceneImpl());
        register(sceneMap, PushScene.class, new PushSceneImpl());
        register(sceneMap, RecordingScene.class, new RecordingSceneImpl());
        register(sceneMap, ShareScene.class, new ShareSceneImpl());
        register(sceneMap, RealNameVerifyScene.class, new RealNameVerifyScene());
    }

    private static void register(Map<String, Scene<?>> sceneMap, Class<?> key, Scene<?> scene) {
        if (!sScenes.containsKey(key)) {
            sScenes.put(key, scene);
        }
        // Reads back from sScenes instead of using the scene argument, so a repeat call maps names
        // to the instance already registered. If two scenes shared a name, the later one would win
        // in sceneMap.
        sceneMap.put(sScenes.get(key).getSceneName(), sScenes.get(key));
    }

    @SuppressWarnings("unchecked")
    public static <S extends Scene<?>> S getScene(Class<? extends S> clazz) {
        return (S) sScenes.get(clazz);
    }

    public static Map<String, Object> getCommonParams(SdkConfig config) {
        // Throws ClassCastException for any SdkConfig not made by newSdkConfig.
        return ((SdkConfigImpl) config).getCommonParams();
    }

    public static void setAppId(SdkConfig config, String appId) {
        ((SdkConfigImpl) config).setAppId(appId);
    }

    public static void setToken(SdkConfig config, String token) {
        ((SdkConfigImpl) config).setToken(token);
    }
}
