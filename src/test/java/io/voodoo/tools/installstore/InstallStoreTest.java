/*
 * Checks InstallStore.get against the installer the package manager reports for the running game.
 * It must return that installer, fall back to its second argument when none is recorded, and
 * return its first argument when no Unity activity is current.
 */
package io.voodoo.tools.installstore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InstallStoreTest {

    @Test
    public void answersTheInstallerOfTheRunningGame() {
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        shadowOf(activity.getPackageManager()).setInstallSourceInfo(activity.getPackageName(), null, "com.android.vending");

        assertEquals("com.android.vending", InstallStore.get("error", "unknown"));
    }

    @Test
    public void answersTheDefaultWithoutInstallerAndTheErrorValueWithoutActivity() {
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // A null installing package makes get answer its second argument, "unknown".
        shadowOf(activity.getPackageManager()).setInstallSourceInfo(activity.getPackageName(), null, null);
        assertEquals("unknown", InstallStore.get("error", "unknown"));

        // Clearing the field that UnityPlayerActivity sets in onCreate leaves no current game
        // activity, so get answers its first argument.
        UnityPlayer.currentActivity = null;
        assertEquals("error", InstallStore.get("error", "unknown"));
    }
}
