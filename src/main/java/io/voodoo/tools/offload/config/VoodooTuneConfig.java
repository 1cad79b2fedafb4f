package io.voodoo.tools.offload.config;

import android.content.SharedPreferences;

/**
 * Additional query parameters for the VoodooTune call: a ready query string, such as
 * "segment=b&cohort=2", that the game saves in its Unity PlayerPrefs.
 */
public class VoodooTuneConfig {

    private static final String KEY_ADDITIONAL_PARAMETERS = "VoodooTune_AdditionalParameters";

    private final String additionalParameters;

    public VoodooTuneConfig(SharedPreferences sharedPrefs) {
        additionalParameters = sharedPrefs.getString(KEY_ADDITIONAL_PARAMETERS, null);
    }

    /**
     * Appends the additional parameters to the query; the URL is returned unchanged without them.
     */
    public String updateUrlWithAdditionalParameters(String url) {
        if (additionalParameters == null || additionalParameters.isEmpty()) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + additionalParameters;
    }
}
