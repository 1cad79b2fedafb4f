/*
 * Asks the Android package manager, through the current Unity activity, which package installed
 * this app, and returns caller-supplied strings when no installer is recorded or the lookup fails.
 */
package io.voodoo.tools.installstore;

import android.content.Context;
import android.content.pm.InstallSourceInfo;

import com.unity3d.player.UnityPlayer;

public class InstallStore
{
    /**
     * Returns the installer's package name, defaultReturnValue when none is recorded, or
     * errorReturnValue when the lookup throws.
     */
    public static String get(String errorReturnValue, String defaultReturnValue)
    {
        try
        {
            final Context context = UnityPlayer.currentActivity;

            InstallSourceInfo sourceInfo = context.getPackageManager().getInstallSourceInfo(context.getPackageName());

            String installingPackageName = null;
            if (sourceInfo != null)
                installingPackageName = sourceInfo.getInstallingPackageName();

            // An empty name counts as missing, so it also yields defaultReturnValue.
            if (installingPackageName != null && !installingPackageName.isEmpty())
                return installingPackageName;
            else
                return defaultReturnValue;
        }
        catch (Exception | NoSuchMethodError e)
        {
            // Includes a null currentActivity, NameNotFoundException, and Android before 11 (API
            // 30), which lacks getInstallSourceInfo.
            return errorReturnValue;
        }
    }
}
