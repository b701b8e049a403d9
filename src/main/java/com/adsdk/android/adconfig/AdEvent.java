/*
 * Sink for named events with a Bundle of parameters, used here for revenue-tier reporting.
 */
package com.adsdk.android.adconfig;

import android.os.Bundle;

public interface AdEvent {
    void logEvent(String key, Bundle bundle);
}
