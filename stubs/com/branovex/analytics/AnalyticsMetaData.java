// Stand-in for the video player SDK's analytics metadata (the host program, not rebuilt here).
package com.branovex.analytics;

import android.os.Bundle;

public class AnalyticsMetaData {

    public String assetId;
    public boolean live;
    public int durationSeconds;
    public Bundle extra;

    public AnalyticsMetaData(String assetId, boolean live, int durationSeconds, Bundle extra) {
        this.assetId = assetId;
        this.live = live;
        this.durationSeconds = durationSeconds;
        this.extra = extra;
    }
}
