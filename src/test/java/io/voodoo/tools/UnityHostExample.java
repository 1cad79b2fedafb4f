/*
 * Runs the plug-in once as a Unity game would and prints what it produces. A local server echoes
 * each request, the test records an installer and writes PlayerPrefs, then relaunches the
 * application and prints every file under the app's external files directory. It asserts nothing;
 * its output is meant to be read.
 */
package io.voodoo.tools;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.unity3d.player.UnityPlayerActivity;

import io.voodoo.tools.idfa.IdfaHelper;
import io.voodoo.tools.installstore.InstallStore;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The game's part, played under Robolectric: Unity ships the asset apiOffloadingSettings.json,
 * saves its PlayerPrefs and calls the plug-in. Run it with: mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void run() throws Exception {
        // A local API server that answers each request with the path and query it received.
        MockWebServer server = new MockWebServer();
        // Each request gets a default 200 answer naming its own path and query, so the printed
        // files show which URL each offloaded call built.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody("requested " + request.getPath());
            }
        });
        server.start();

        // setup runs onCreate, which makes this activity UnityPlayer.currentActivity before the
        // installer is looked up.
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // The device reports the store that installed the game.
        shadowOf(activity.getPackageManager()).setInstallSourceInfo(activity.getPackageName(), null, "com.android.vending");
        System.out.println("install store: " + InstallStore.get("error", "unknown"));
        System.out.println("advertising id: " + IdfaHelper.getInstance().getIdfa(activity));

        Application app = RuntimeEnvironment.getApplication();
        // ApiServerPort carries the local server's port; commit writes synchronously, so the
        // launch below already sees every value.
        SharedPreferences playerPrefs = app.getSharedPreferences(app.getPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE);
        playerPrefs.edit()
                .putInt("ApiOffloading_IsEnabled", 1)
                .putString("ApiServerPort", String.valueOf(server.getPort()))
                .putString("PlayerLevel", "3")
                .putString("VoodooTune_AdditionalParameters", "segment=b&cohort=2")
                .commit();
        app.getSharedPreferences("game-prefs", Context.MODE_PRIVATE).edit().putString("userId", "player-1").commit();

        // The next launch offloads the configured calls.
        app.onCreate();
        // The calls finish after onCreate returns, so a fixed three-second wait gives them time to
        // write; a slower run prints fewer files.
        Thread.sleep(3000);
        File dir = app.getExternalFilesDir(null);
        try (Stream<Path> files = Files.walk(dir.toPath())) {
            // Sorting gives a stable listing order, and the Iterable cast lets the stream's
            // iterator drive a for-each loop.
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile).sorted()::iterator) {
                System.out.println(dir.toPath().relativize(file) + ": " + Files.readString(file));
            }
        }
        server.shutdown();
    }
}
