// Stand-in for the video player SDK's ad player interface (the host program, not rebuilt here).
package com.branovex.android.adverts;

import com.branovex.android.player.exceptions.BranovexPlayerException;

import java.util.ArrayList;
import java.util.List;

public class AdInterface {

    public interface Listener {
        void onAdWillStart(Ad ad);

        void onAdStarted(Ad ad);

        void onAdCompleted();

        void onAdError(Ad ad, BranovexPlayerException e);

        void onAdSkipped();

        void onAdPlaybackPositionChanged(long playbackPositionMs);

        void onAdPaused();

        void onAdResumed(Ad ad);

        void onAdClicked(String s);
    }

    private final List<Listener> listeners = new ArrayList<>();

    public void addAdListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeAdListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * The host's part: the ad player reached this position.
     */
    public void setAdPlaybackPosition(long playbackPositionMs) {
        for (Listener listener : listeners) {
            listener.onAdPlaybackPositionChanged(playbackPositionMs);
        }
    }
}
