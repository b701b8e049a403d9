/*
 * Holds four per-tier flags recording which revenue-tier events may still be sent. AdValueUtils
 * stores it as JSON through Gson, reads it back before checking thresholds, and clears a flag once
 * that tier's event is logged. A cleared or unreadable stored value falls back to a new instance.
 */
package com.adsdk.android.adconfig;

import java.io.Serializable;

public class IaaValueLtv implements Serializable {
    private boolean top10;
    private boolean top20;
    private boolean top30;
    private boolean top40;

    /**
     * All tiers start enabled, so each tier's event can fire once before its flag is cleared.
     */
    public IaaValueLtv() {
        this.top10 = true;
        this.top20 = true;
        this.top30 = true;
        this.top40 = true;
    }

    public boolean isTop10() {
        return top10;
    }

    public boolean isTop20() {
        return top20;
    }

    public boolean isTop30() {
        return top30;
    }

    public boolean isTop40() {
        return top40;
    }

    public void setTop10(boolean top10) {
        this.top10 = top10;
    }

    public void setTop20(boolean top20) {
        this.top20 = top20;
    }

    public void setTop30(boolean top30) {
        this.top30 = top30;
    }

    public void setTop40(boolean top40) {
        this.top40 = top40;
    }

    @Override
    public String toString() {
        return "IaaValueLtv{" +
                "top10=" + top10 +
                ", top20=" + top20 +
                ", top30=" + top30 +
                ", top40=" + top40 +
                '}';
    }
}
