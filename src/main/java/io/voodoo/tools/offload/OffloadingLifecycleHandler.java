package io.voodoo.tools.offload;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

/// this class exists to handle app-lifecycle related events, such as for determining if the first session has been completed
/// or not.

public class OffloadingLifecycleHandler implements Application.ActivityLifecycleCallbacks {

    /**
     * The flag is read once here. Later changes to the stored value are not seen by this instance.
     */
    public OffloadingLifecycleHandler(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                "first-session", Context.MODE_PRIVATE);
        isFirstSession = sharedPref.getBoolean("isFirstSession", true);
    }

    boolean isFirstSession;

    /**
     * Matching is by substring of the local class name, ignoring case, so activities whose names
     * contain either name also conclude the first session.
     */
    @Override
    public void onActivityStopped(Activity activity) {
        // Define the class names of the activities that will trigger the "first session" to be concluded
        String[] classNames = {"UnityPlayerActivity", "MessagingUnityPlayerActivity"};

        // Check if the local class name of the activity contains any of the class names
        if (containsIgnoreCase(activity.getLocalClassName(), classNames[0])
                || containsIgnoreCase(activity.getLocalClassName(), classNames[1])) {

            // Check if it is the first time opening an activity with one of the matching class names
            if (!isFirstSession) {
                return; // If it is not the first time, return
            }

            // Retrieve the SharedPreferences instance to manage settings
            SharedPreferences sharedPref = activity.getApplicationContext().getSharedPreferences(
                    "first-session", Context.MODE_PRIVATE);

            // Check if the "isFirstSession" key does not exist in the SharedPreferences
            if (sharedPref.contains("isFirstSession")) {
                // Checks for the key's presence, not its value, so once written the flag is never
                // rewritten.
                return; // If the key exists, it means that the first session has already been concluded
            }

            // Update the SharedPreferences to indicate that the first session has now been concluded
            sharedPref.edit().putBoolean("isFirstSession", false).apply();
        }
    }

    /**
     * Scans start positions from the last possible one down to 0. A substring longer than str
     * gives false; an empty substring gives true.
     */
    public static boolean containsIgnoreCase(String str, String substring) {
        int strLength = str.length();
        int substringLength = substring.length();
        if (substringLength == 0) {
            return true;
        }

        // get first characters to compare
        char c1 = Character.toLowerCase(substring.charAt(0));
        // Both cases of the first character act as a cheap filter before the full case-insensitive
        // regionMatches.
        char c2 = Character.toUpperCase(substring.charAt(0));

        for (int i = strLength - substringLength; i >= 0; --i) {
            char currentChar = str.charAt(i);
            // quickly check next character is a possible match
            if (currentChar == c1 || currentChar == c2) {
                // check match
                if (str.regionMatches(true, i, substring, 0, substringLength)) {
                    return true;
                }
            }
        }

        return false;
    }

    // unimplemented - listed below

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
