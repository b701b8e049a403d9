/*
 * Drives AdValueUtils under Robolectric and checks the ad revenue it keeps in the MavlADSDK_sp
 * preferences. Each test passes amounts to recorderIaaValue, where an amount of 150000 is reported
 * as revenue 0.15, and collects every event as key=revenue. Together the tests expect each
 * threshold to fire once per day, an earlier day to restart the total, the stored total to
 * saturate, and thresholds to come from firebaseConfigValues when it is set.
 */
package com.adsdk.android.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.adsdk.android.adconfig.AdEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdValueUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = context.getSharedPreferences("MavlADSDK_sp", 0);
    private final List<String> events = new ArrayList<>();
    /**
     * Reads the revenue the util put in the bundle, so each entry shows which threshold fired and
     * at what day total.
     */
    private final AdEvent adEvent = (key, bundle) ->
            events.add(key + "=" + bundle.getDouble(AdValueUtils.S_USER_REVENUE));

    @After
    public void resetConfig() {
        // firebaseConfigValues is static, so thresholds set by one test would otherwise carry into
        // the next.
        AdValueUtils.firebaseConfigValues = null;
    }

    /**
     * Returns the shared events list after clearing it, so a result holds only that call's events
     * and must be checked before the next call.
     */
    private List<String> record(long... amounts) {
        events.clear();
        for (long amount : amounts) {
            AdValueUtils.recorderIaaValue(context, amount, adEvent);
        }
        return events;
    }

    @Test
    public void eachThresholdFiresOnceADayWithTheDayTotal() {
        // The running totals are 0.15, 0.25, 0.35 and 0.6, and each new amount adds exactly one
        // event.
        assertEquals(Arrays.asList(AdValueUtils.S_TOP40 + "=0.15", AdValueUtils.S_TOP30 + "=0.25",
                        AdValueUtils.S_TOP20 + "=0.35", AdValueUtils.S_TOP10 + "=0.6"),
                record(150000, 100000, 100000, 250000));
        // The total reaches 1.1, but every threshold has already fired today, so nothing is sent
        // while the sum is still stored.
        assertEquals(Arrays.asList(), record(500000));
        assertEquals(1100000, prefs.getLong(AdValueUtils.PREF_IAA_VALUE, 0));
    }

    @Test
    public void recordInstallTimeKeepsTheFirstTime() throws InterruptedException {
        // recordInstallTime takes no Context, so recorderIaaValue is called first with one.
        record(0);
        AdValueUtils.recordInstallTime();
        long first = prefs.getLong(AdValueUtils.PREF_INSTALL_TIME_FOR_AD, 0);
        assertTrue(first > 0);
        // The pause makes a later clock reading differ, so an overwrite of the first time would
        // show.
        Thread.sleep(5);
        AdValueUtils.recordInstallTime();
        assertEquals(first, prefs.getLong(AdValueUtils.PREF_INSTALL_TIME_FOR_AD, 0));
    }

    @Test
    public void aZeroTotalFiresNothingEvenWithNegativeThresholds() {
        AdValueUtils.firebaseConfigValues = new Double[]{-0.1, -0.1, -0.1, -0.1};
        assertEquals(Arrays.asList(), record(0));
    }

    @Test
    public void anEarlierDayClearsFlagsAndRestartsTheTotal() {
        // The prefs are seeded two days back with 300000 and all flags false. The expected 0.15,
        // not 0.45, shows that the old total is dropped.
        prefs.edit().putLong(AdValueUtils.PREF_IAA_LAST_TIME,
                        System.currentTimeMillis() - 2 * AdValueUtils.ONE_DAY)
                .putLong(AdValueUtils.PREF_IAA_VALUE, 300000)
                .putString(AdValueUtils.PREF_IAA_LTV_VALUE,
                        "{\"top10\":false,\"top20\":false,\"top30\":false,\"top40\":false}")
                .commit();
        assertEquals(Arrays.asList(AdValueUtils.S_TOP40 + "=0.15"), record(150000));
        assertEquals(150000, prefs.getLong(AdValueUtils.PREF_IAA_VALUE, 0));
    }

    @Test
    public void theTotalSaturatesAtLongMax() {
        // Adding 100 would wrap past Long.MAX_VALUE, and the stored total is expected to stop
        // there instead.
        prefs.edit().putLong(AdValueUtils.PREF_IAA_VALUE, Long.MAX_VALUE - 10).commit();
        record(100);
        assertEquals(Long.MAX_VALUE, prefs.getLong(AdValueUtils.PREF_IAA_VALUE, 0));
    }

    @Test
    public void configuredThresholdsReplaceTheDefaultsAndZeroNeverFires() {
        // The events show that index 2 is the top30 threshold and index 1 the top20 one. A total
        // of 0.15 clears 0.05, and 0.55 is the first total past 0.5. The later 1.55 fires nothing
        // more.
        AdValueUtils.firebaseConfigValues = new Double[]{0.0, 0.5, 0.05, 0.0};
        assertEquals(Arrays.asList(AdValueUtils.S_TOP30 + "=0.15"), record(150000));
        assertEquals(Arrays.asList(AdValueUtils.S_TOP20 + "=0.55"), record(400000, 1000000));
    }
}
