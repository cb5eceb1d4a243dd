/*
 * Tests publishing a highlight through HighlightScene against a stub open platform that serves the
 * rules and records each publish body. A local temp folder stands in for object storage, so
 * uploaded objects can be checked as files. start() boots the SDK in the cloud with client version
 * 28500000, installs rules allowing one video and two pictures, and appends each result code's
 * name to results. publish() and waitFor tie one call to its one result, so each check reads the
 * newest entry. Only the overlap check in the refusal test starts a publish before the last one
 * has answered.
 */
package com.bytedance.cloudplay.gamesdk;

import static com.bytedance.cloudplay.gamesdk.ByteCloudGameSdkTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.bytedance.cloudplay.gamesdk.api.ByteCloudGameSdk;
import com.bytedance.cloudplay.gamesdk.api.scene.HighlightScene;
import com.bytedance.cloudplay.gamesdk.impl.scene.SceneUtils;
import com.bytedance.cloudplay.gamesdk.impl.scene.SdkConfigImpl;
import com.bytedance.cloudplay.gamesdk.impl.utils.UploaderUtils;

import jaldalix.optional.cloudgame.stub.OpenPlatformServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Unit;

/** A highlight post: checks, rules from the open platform, upload to the object storage, publish. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HighlightSceneTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The listener adds entries while the test thread polls the size, so the list is synchronized.
     */
    private final List<String> results = Collections.synchronizedList(new ArrayList<>());
    private OpenPlatformServer openPlatform;
    private HighlightScene highlight;
    private File storage;

    @Before
    public void start() throws Exception {
        // 28500000 is accepted here; the refusal test shows 28499999 is answered
        // VERSION_NOT_SUPPORTED.
        openPlatform = ByteCloudGameSdkTest.startInCloud(new JSONObject().put("client_app_version", "28500000"));
        storage = tmp.newFolder("tos");
        // root_path comes back as the body's directory_path, and the storage end point is the temp
        // folder, so an object with key k lands at storage/b/k.
        openPlatform.highlightRules = new JSONObject("{\"root_path\":\"hl\",\"video_rules\":{\"max_num\":1,\"max_size\":1},"
                + "\"picture_rules\":{\"max_num\":2,\"max_size\":1},\"storage\":{\"end_point\":\"" + storage + "\",\"bucket\":\"b\"}}");
        highlight = ByteCloudGameSdk.inst().getScene(HighlightScene.class);
        highlight.setSceneListener((HighlightScene.SceneListener) code -> results.add(code.name()));
    }

    /**
     * Writes a blank PNG of the given size; only its dimensions matter to the checks, e.g.
     * 720x1280 is 9:16 and passes while 100x100 is refused.
     */
    private String png(int width, int height) throws Exception {
        File file = tmp.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /**
     * The file is 64 zero bytes; width, height and MIME type come only from metadata registered
     * for this path on Robolectric's shadow retriever.
     */
    private String video(int width, int height, String mimeType) throws Exception {
        File file = tmp.newFile();
        Files.write(file.toPath(), new byte[64]);
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "" + width);
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "" + height);
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_MIMETYPE, mimeType);
        return file.getPath();
    }

    /** Publishes and waits for the one result. */
    private String publish(String cover, String[] pictures, String[] videos) throws Exception {
        // Counting first makes waitFor wait for a new entry rather than any earlier one, and the
        // newest entry is this call's result.
        int before = results.size();
        highlight.publishHighlight(cover, pictures, videos, null, null);
        waitFor(() -> results.size() > before);
        return results.get(results.size() - 1);
    }

    @Test
    public void aCheckedPostIsUploadedAndPublished() throws Exception {
        HighlightScene.HighlightTextInfo text = new HighlightScene.HighlightTextInfo();
        text.text = "gg";
        text.topics = Collections.singletonList("boss");
        // One cover, one picture and one 9:16 MP4 stay inside max_num for both pictures and
        // videos.
        highlight.publishHighlight(png(720, 1280), new String[]{png(1080, 1920)}, new String[]{video(720, 1280, "video/mp4")},
                text, new HighlightScene.HighlightAnchor());
        waitFor(() -> results.size() == 1);
        assertEquals("SUCCESS", results.get(0));
        JSONObject body = openPlatform.highlights.get(0);
        // The token is the one the SDK started with, which the refusal test restores after
        // blanking it.
        assertEquals("t-1", body.getString("token"));
        assertEquals("hl", body.getString("directory_path"));
        JSONArray pictures = body.getJSONArray("picture_files");
        // The cover is sent as a picture file too, so one picture plus the cover makes two keys.
        assertEquals("the cover and the picture", 2, pictures.length());
        // Distinct keys keep the cover and picture from being stored as one object.
        assertNotEquals(pictures.get(0), pictures.get(1));
        assertTrue(new File(storage, "b/" + pictures.get(1)).isFile());
        assertTrue(new File(storage, "b/" + body.getJSONArray("video_files").get(0)).isFile());
        // extra arrives as a JSON string inside the body and has to be parsed again.
        JSONObject extra = new JSONObject(body.getString("extra"));
        assertEquals("boss", extra.getJSONObject("textInfo").getJSONArray("topics").get(0));
        // An anchor with no icon set is sent with the default anchor icon.
        assertTrue(extra.getJSONObject("anchor").getString("icon").endsWith("highlight_anchor_default_icon.png"));
    }

    @Test
    public void badPostsAreRefusedAndOnlyOneRunsAtATime() throws Exception {
        String cover = png(720, 1280);
        String[] pictures = {cover};
        // Each of these is refused before any upload: a missing cover, then no pictures and an
        // empty video list.
        assertEquals("RULES_CHECK_FAIL", publish(null, pictures, null));
        assertEquals("RULES_CHECK_FAIL", publish(cover, null, new String[0]));
        assertEquals("not 9:16", "RULES_CHECK_FAIL", publish(png(100, 100), pictures, null));
        // A blank token fails authentication; it is set back to t-1 right after.
        SceneUtils.setToken(ByteCloudGameSdk.inst().getSdkConfig(), "");
        assertEquals("NO_AUTH", publish(cover, pictures, null));
        SceneUtils.setToken(ByteCloudGameSdk.inst().getSdkConfig(), "t-1");
        SdkConfigImpl config = (SdkConfigImpl) ByteCloudGameSdk.inst().getSdkConfig();
        // The extra is copied before the put, because setExtra replaces the whole object.
        config.setExtra(new JSONObject(config.getExtra().toString()).put("client_app_version", "28499999"));
        assertEquals("VERSION_NOT_SUPPORTED", publish(cover, pictures, null));
        // No refused post reached the open platform.
        assertEquals("nothing published before these checks pass", 0, openPlatform.highlights.size());

        config.setExtra(new JSONObject(config.getExtra().toString()).put("client_app_version", "28500000"));
        assertEquals("landscape video", "RULES_CHECK_FAIL", publish(cover, null, new String[]{video(1280, 720, "video/mp4")}));
        assertEquals("RULES_CHECK_FAIL", publish(cover, null, new String[]{video(720, 1280, "video/avi")}));
        String unreadable = video(720, 1280, "video/mp4");
        // The shadow retriever now throws for this file, so its metadata cannot be read.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(unreadable), new IllegalArgumentException("not a video"));
        assertEquals("unreadable video", "RULES_CHECK_FAIL", publish(cover, null, new String[]{unreadable}));
        // The cover plus three pictures makes four, over max_num 2.
        assertEquals("over max_num", "RULES_CHECK_FAIL", publish(cover, new String[]{cover, cover, cover}, null));

        // The second call starts while the first is still running and is refused at once.
        highlight.publishHighlight(cover, pictures, null, null, null);
        highlight.publishHighlight(cover, pictures, null, null, null);
        waitFor(() -> results.contains("SUCCESS"));
        // FREQUENT lands before the first call's SUCCESS, so it is second to last.
        assertEquals("FREQUENT", results.get(results.size() - 2));
        // The rules are fetched for each publish, so an emptied root_path takes effect on the next
        // call.
        openPlatform.highlightRules.put("root_path", "");
        assertEquals("a publish without its directory is refused", "PUBLISH_REQUEST_FAIL", publish(cover, pictures, null));
    }

    @Test
    public void anUploadKeepsItsStorageWhileTheNextOneStarts() throws Exception {
        // Twenty entries of one path make twenty uploads in each run, which keeps the first still
        // working while the second starts.
        String[] pictures = Collections.nCopies(20, png(720, 1280)).toArray(new String[0]);
        List<String> missing = Collections.synchronizedList(new ArrayList<>());
        AtomicInteger done = new AtomicInteger();
        // Both uploads start without waiting, each with its own end point folder, and each
        // callback checks its keys only in its own folder.
        for (File folder : new File[]{tmp.newFolder("first"), tmp.newFolder("second")}) {
            UploaderUtils.Storage settings = new UploaderUtils.Storage();
            settings.setEndPoint(folder.getPath());
            settings.setBucketName("b");
            // The callback is a Kotlin function type, so it has to return Unit.INSTANCE.
            UploaderUtils.Companion.uploadHighlightObject(pictures, new String[0], "hl", settings, (ok, keys, videos) -> {
                for (String key : keys) {
                    if (!new File(folder, "b/" + key).isFile()) {
                        missing.add(folder.getName() + ": " + key);
                    }
                }
                done.incrementAndGet();
                return Unit.INSTANCE;
            });
        }
        waitFor(() -> done.get() == 2);
        // An empty list means every key from both uploads was found in the folder its own settings
        // named.
        assertEquals(List.of(), missing);
    }
}
