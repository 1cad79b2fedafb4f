/*
 * Drives the offloading flow end to end. Each test points the calls at a local server through
 * PlayerPrefs, relaunches the application and polls the files the calls write under the external
 * files directory, comparing them with the paths the server echoed. The server records each path
 * it serves, so tests can count calls per endpoint. The last test checks which activity stop
 * writes the first-session flag.
 */
package io.voodoo.tools.offload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.google.gson.Gson;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Launches the game as the manifest joins it, with the config asset src/test/assets/apiOffloadingSettings.json.
 */
@RunWith(RobolectricTestRunner.class)
public class OffloadingTest {

    private final MockWebServer server = new MockWebServer();
    /**
     * Filled on the server's threads and read on the test thread, so a copy-on-write list is used.
     */
    private final List<String> requested = new CopyOnWriteArrayList<>();
    private Application app;
    private SharedPreferences playerPrefs;

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requested.add(request.getPath());
                return new MockResponse().setBody(request.getPath());
            }
        });
        server.start();
        app = RuntimeEnvironment.getApplication();
        playerPrefs = app.getSharedPreferences(app.getPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE);
        // The configured calls reach this server through ApiServerPort, written before each test
        // with the port just opened.
        playerPrefs.edit().putString("ApiServerPort", String.valueOf(server.getPort())).commit();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void launch() {
        // Without this flag a launch requests nothing, as the first test checks.
        playerPrefs.edit().putInt("ApiOffloading_IsEnabled", 1).commit();
        app.onCreate();
    }

    /**
     * Polls every 50 ms for up to 200 tries, about ten seconds, until the file exists and its
     * content passes ready, else fails naming the path. The predicate lets a test wait for a
     * rewritten file rather than read the previous launch's content.
     */
    private String output(String path, Predicate<String> ready) throws Exception {
        File file = new File(app.getExternalFilesDir(null), path);
        for (int i = 0; i < 200; i++) {
            if (file.exists()) {
                String content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                if (ready.test(content)) return content;
            }
            Thread.sleep(50);
        }
        throw new AssertionError(path + " was not written");
    }

    private String output(String path) throws Exception {
        return output(path, content -> !content.isEmpty());
    }

    @Test
    public void launchRequestsTheConfiguredApisAndWritesTheirAnswers() throws Exception {
        assertTrue(app instanceof OffloadingApplication);
        playerPrefs.edit().putString("PlayerLevel", "12").commit();
        app.getSharedPreferences("game-prefs", Context.MODE_PRIVATE).edit().putString("userId", "u1").commit();
        app.onCreate(); // without ApiOffloading_IsEnabled: requests nothing
        launch();

        // The body echoes the request path, so this compares the built query: PlayerLevel 12
        // becomes level, userId becomes user, and the device model is URL-encoded.
        assertEquals("/config/1.0?platform=android&level=12&user=u1&device_model=" + URLEncoder.encode(Build.MODEL, "UTF-8"),
                output("offload/config.json"));
        // The status file keeps its values as strings, so flags are compared as "true" or "false"
        // and callTime is parsed.
        Map<?, ?> status = new Gson().fromJson(output("offload/config.json.status"), Map.class);
        assertEquals("true", status.get("isApiCallSuccess"));
        // Only the URL before the query is compared with the server's address.
        assertEquals(server.url("/config/1.0").toString(), ((String) status.get("finalUrl")).split("\\?")[0]);
        assertEquals("false", status.get("useJsonOverride"));
        assertEquals("", status.get("jsonOverrideFileTimestamp"));
        assertTrue(Integer.parseInt((String) status.get("callTime")) >= 0);
        // Each other item must also write a non-empty file.
        for (String path : new String[] {"offload/override.json", "offload/url-override.json", "offload/tune.json"}) output(path);
        assertEquals(4, server.getRequestCount());
    }

    @Test
    public void urlOverrideAdditionalParametersIncrementsAndMissingValues() throws Exception {
        playerPrefs.edit()
                .putString("OverrideUrl", server.url("/stored").toString() + "?a&n=4")
                .putString("VoodooTune_AdditionalParameters", "segment=b&cohort=2")
                .commit();
        launch();

        // The stored URL is reused with n raised from 4 to 5, while a, which has no value, stays
        // bare.
        assertEquals("/stored?a&n=5", output("offload/url-override.json"));
        // The stored OverrideUrl is removed once used, so it serves only one launch.
        assertFalse(playerPrefs.contains("OverrideUrl"));
        // The additional parameters follow the item's own query, joined with & because a ? is
        // already present.
        assertEquals("/tune?count=8&mode=a&segment=b&cohort=2", output("offload/tune.json"));
        // When a query value such as token is missing, the item's file gets the exception's class
        // name and message instead of a response.
        assertEquals("CancelApiOffloadingException: Api Offloading cancelled since query value token was not found",
                output("offload/session.json"));
    }

    @Test
    public void jsonOverrideFileIsMergedAndRequiredAfterTheFirstSession() throws Exception {
        // The override file sits at the root of the external files directory; its values, ios and
        // u, appear in the query below.
        File overrideFile = new File(app.getExternalFilesDir(null), "override.json");
        Files.write(overrideFile.toPath(), "{\"platform\": \"ios\", \"user\": \"u\"}".getBytes(StandardCharsets.UTF_8));
        playerPrefs.edit().putString("PlayerLevel", "a b").commit();
        launch();

        // level is encoded once; developer_device_id has no value and is left out.
        assertEquals("/override?platform=ios&user=u&level=a+b", output("offload/override.json"));
        Map<?, ?> status = new Gson().fromJson(output("offload/override.json.status"), Map.class);
        assertEquals("true", status.get("useJsonOverride"));
        // A used override records the file's timestamp, and the file is deleted after use.
        assertFalse(((String) status.get("jsonOverrideFileTimestamp")).isEmpty());
        assertFalse(overrideFile.exists());

        // An empty object no longer supplies user, so this launch cancels; the predicate waits for
        // the file to be rewritten.
        Files.write(overrideFile.toPath(), "{}".getBytes(StandardCharsets.UTF_8));
        launch();
        assertEquals("CancelApiOffloadingException: Api Offloading cancelled since query value user was not found",
                output("offload/override.json", content -> content.startsWith("Cancel")));

        // Stopping the Unity activity ends the first session, after which a missing override file
        // cancels the item.
        Robolectric.buildActivity(UnityPlayerActivity.class).setup().stop();
        launch();

        assertEquals("CancelApiOffloadingException: Api Offloading cancelled since JSON override file was not found",
                output("offload/override.json", content -> content.contains("JSON override")));
        // Waits, at most about ten seconds, for the three launches to send their requests before
        // counting.
        for (int i = 0; i < 200 && server.getRequestCount() < 10; i++) Thread.sleep(50);
        // Only the first launch reached /override; both later ones cancelled before sending.
        assertEquals(1, requested.stream().filter(path -> path.startsWith("/override")).count());
    }

    @Test
    public void onlyStoppingTheUnityPlayerActivityEndsTheFirstSession() {
        // The flag lives in the first-session preferences file; while it is absent, no first
        // session has ended.
        SharedPreferences firstSession = app.getSharedPreferences("first-session", Context.MODE_PRIVATE);
        // Stopping a plain Activity must leave the flag unwritten.
        Robolectric.buildActivity(Activity.class).setup().stop();
        assertFalse(firstSession.contains("isFirstSession"));

        Robolectric.buildActivity(UnityPlayerActivity.class).setup().stop();
        // The default true makes this fail if the key is still missing.
        assertFalse(firstSession.getBoolean("isFirstSession", true));
    }
}
