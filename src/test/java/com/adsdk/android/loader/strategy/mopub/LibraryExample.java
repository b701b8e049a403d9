/*
 * Walks the revenue helper through four amounts and the install-time record, then drives a
 * MopubViewWrapper through visibility changes, printing each callback and getter result.
 */
package com.adsdk.android.loader.strategy.mopub;

import android.app.Activity;
import android.view.View;

import com.adsdk.android.data.AdValueUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays the calling app for both parts of the library and prints what they do. Asserts nothing;
 * run it with the README's example command.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample {

    @Test
    public void run() {
        // A set-up Activity serves both as the Context for AdValueUtils and as the host of the
        // view.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // These are the same amounts as in AdValueUtilsTest, so the four threshold events print at
        // totals from 0.15 to 0.6.
        for (long amount : new long[]{150000, 100000, 100000, 250000}) {
            System.out.println("recorderIaaValue(" + amount + ")");
            AdValueUtils.recorderIaaValue(activity, amount, (key, bundle) ->
                    System.out.println("  event " + key + " Ad_User_Revenue="
                            + bundle.getDouble(AdValueUtils.S_USER_REVENUE)));
        }
        AdValueUtils.recordInstallTime();
        System.out.println("recordInstallTime() stored "
                + activity.getSharedPreferences("MavlADSDK_sp", 0)
                .getLong(AdValueUtils.PREF_INSTALL_TIME_FOR_AD, 0));

        MopubViewWrapper view = new MopubViewWrapper(activity);
        // Printing inside the listener shows the auto-refresh state as it stands when the listener
        // runs.
        view.setListener((v, oldVisibility, visibility) -> System.out.println(
                "visibility " + oldVisibility + " -> " + visibility
                        + ", auto refresh " + view.getCurrentAutoRefreshStatus()));
        for (int visibility : new int[]{View.VISIBLE, View.INVISIBLE, View.VISIBLE}) {
            view.dispatchWindowVisibilityChanged(visibility);
        }
        // These getters are read while the view is still live, since MopubViewWrapperTest expects
        // them to throw after destroy.
        System.out.println("base ad class " + view.getBaseAdClassName()
                + ", adapter " + view.getAdAdapter());
    }
}
