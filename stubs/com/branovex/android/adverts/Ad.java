// Stand-in for the video player SDK's ad (the host program, not rebuilt here).
package com.branovex.android.adverts;

public class Ad {

    public String id;
    public String title;
    /**
     * 0, 1 or 2 for a preroll, midroll or postroll.
     */
    public int position;
    public long durationMs;

    public Ad(String id, String title, int position, long durationMs) {
        this.id = id;
        this.title = title;
        this.position = position;
        this.durationMs = durationMs;
    }
}
