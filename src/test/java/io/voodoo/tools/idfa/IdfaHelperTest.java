/*
 * Checks IdfaHelper against the id kept in the advertising-id preferences file. It must return the
 * stored id, return null once limitAdTracking is set, and keep answering with the first id it
 * looked up.
 */
package io.voodoo.tools.idfa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IdfaHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();
    // The advertising id service's own file, as the stand-in in stubs/ keeps it.
    private final SharedPreferences adIdPrefs = context.getSharedPreferences("advertising-id", Context.MODE_PRIVATE);

    @Test
    public void answersTheAdvertisingId() {
        String idfa = IdfaHelper.getInstance().getIdfa(context);

        assertNotNull(idfa);
        assertEquals(adIdPrefs.getString("id", null), idfa);
    }

    @Test
    public void answersNullWhenLimitAdTrackingIsOn() {
        adIdPrefs.edit().putBoolean("limitAdTracking", true).commit();

        // A fresh helper is used because looksTheIdUpOnce shows an instance keeps its first
        // answer.
        assertNull(new IdfaHelper().getIdfa(context));
    }

    @Test
    public void looksTheIdUpOnce() {
        IdfaHelper helper = new IdfaHelper();
        String first = helper.getIdfa(context);
        // The stored id changes after the first lookup, yet the second answer must still equal the
        // first.
        adIdPrefs.edit().putString("id", "another-id").commit();

        assertEquals(first, helper.getIdfa(context));
    }
}
