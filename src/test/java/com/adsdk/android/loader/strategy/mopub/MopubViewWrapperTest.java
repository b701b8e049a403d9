/*
 * Checks how MopubViewWrapper reacts to window visibility changes: which old and new values reach
 * its listener, and that auto refresh is on while visible and off while invisible. It also expects
 * the getters to throw NullPointerException once destroy has run.
 */
package com.adsdk.android.loader.strategy.mopub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MopubViewWrapperTest {
    private final MopubViewWrapper view =
            new MopubViewWrapper(Robolectric.buildActivity(Activity.class).setup().get());

    @Test
    public void listenerGetsEachChangeWithTheLastReportedValueAsOld() {
        List<String> changes = new ArrayList<>();
        view.setListener((v, oldVisibility, visibility) -> changes.add(oldVisibility + ">" + visibility));
        // INVISIBLE to GONE is no change, so the next report still has INVISIBLE as old.
        for (int visibility : new int[]{View.VISIBLE, View.INVISIBLE, View.GONE, View.VISIBLE}) {
            view.dispatchWindowVisibilityChanged(visibility);
        }
        // 8 is View.GONE, 0 is VISIBLE and 4 is INVISIBLE. The first report's old value is GONE,
        // and the four dispatches give three changes.
        assertEquals(Arrays.asList("8>0", "0>4", "4>0"), changes);
    }

    @Test
    public void autoRefreshPausesWhileInvisibleAndGettersThrowAfterDestroy() {
        // Auto refresh is toggled both ways, so it is expected to resume after a pause, not just
        // to start once.
        view.dispatchWindowVisibilityChanged(View.VISIBLE);
        assertTrue(view.getCurrentAutoRefreshStatus());
        view.dispatchWindowVisibilityChanged(View.INVISIBLE);
        assertFalse(view.getCurrentAutoRefreshStatus());
        view.dispatchWindowVisibilityChanged(View.VISIBLE);
        assertTrue(view.getCurrentAutoRefreshStatus());

        // After destroy each getter is expected to throw NullPointerException, so nothing may read
        // them past this point.
        view.destroy();
        assertThrows(NullPointerException.class, view::getCurrentAutoRefreshStatus);
        assertThrows(NullPointerException.class, view::getBaseAdClassName);
        assertThrows(NullPointerException.class, view::getAdAdapter);
    }
}
