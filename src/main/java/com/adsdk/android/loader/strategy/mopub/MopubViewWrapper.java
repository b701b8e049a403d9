/*
 * Extends the MoPub ad view to tell an optional listener when its window visibility changes. It
 * also exposes the ad view controller's adapter, base ad class name and auto-refresh status. The
 * listener is attached with setListener and receives both the old and the new visibility.
 */
package com.adsdk.android.loader.strategy.mopub;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.mopub.mobileads.AdAdapter;
import com.mopub.mobileads.MoPubView;

import java.util.Objects;

public class MopubViewWrapper extends MoPubView {

    public MopubViewWrapper(Context context) {
        super(context);
    }

    VisibilityChangeListener listener;

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Only transitions that MoPub's Visibility helper treats as screen visibility changes
        // reach the listener; windowVisibility starts as GONE, so the first VISIBLE call counts.
        if (com.mopub.common.util.Visibility.hasScreenVisibilityChanged(windowVisibility, visibility)){
            int oldVisibility = windowVisibility;
            if (listener != null) listener.onVisibilityChange(this,oldVisibility,visibility);
            // Updated after notifying, so the listener receives the previous value as
            // oldVisibility.
            windowVisibility = visibility;
        }
    }

    // last window visibility passed to the listener
    int windowVisibility = GONE;

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

    }

    /**
     * Returns this for chaining; passing null stops notifications.
     */
    public MopubViewWrapper setListener(VisibilityChangeListener listener) {
        this.listener = listener;
        return this;
    }

    interface VisibilityChangeListener {
        void onVisibilityChange(@NonNull MoPubView view, int oldVisibility, int visibility);
    }

    public AdAdapter getAdAdapter() {
        // requireNonNull throws NullPointerException when the view has no ad view controller, and
        // the two getters below behave the same way.
        return Objects.requireNonNull(getAdViewController()).getAdAdapter();
    }

    public String getBaseAdClassName() {
        return Objects.requireNonNull(getAdViewController()).getBaseAdClassName();
    }

    public boolean getCurrentAutoRefreshStatus() {
        return Objects.requireNonNull(getAdViewController()).getCurrentAutoRefreshStatus();
    }
}
