/*
 * Fetches the device's advertising ID from Google Play services once and caches it in a lazily
 * created shared instance; getIdfa does the lookup on its first call and returns the cached value
 * afterwards, including a cached null.
 */
package io.voodoo.tools.idfa;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class IdfaHelper {
    private String _idfa;
    /**
     * Kept apart from _idfa because null is a valid cached result, so a null _idfa cannot mean
     * "not fetched yet".
     */
    private boolean _isGetIdfaCalled = false;

    private static IdfaHelper _instance;

    public static IdfaHelper getInstance() {
        if (_instance == null) {
            _instance = new IdfaHelper();
        }
        return _instance;
    }

    private String obtainIdfaFromGoogleService(Context context) {
        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            // Returns null when limit-ad-tracking is on or the ID is missing; any Throwable from
            // the lookup also yields null.
            return (!adInfo.isLimitAdTrackingEnabled() && adInfo.getId() != null) ? adInfo.getId() : null;
        } catch (Throwable ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public String getIdfa(Context context) {
        if (!_isGetIdfaCalled) {
            _idfa = obtainIdfaFromGoogleService(context);
            _isGetIdfaCalled = true;
        }
        return _idfa;
    }
}
