// Stand-in for the video player SDK's analytics session base class (the host program, not rebuilt
// here): each public call hands on to its ...Internal method.
package com.branovex.analytics;

import com.branovex.android.adverts.Ad;
import com.branovex.android.player.PlayerController;
import com.branovex.android.player.PlayerControllerPlugin;

public abstract class AnalyticsSession implements PlayerControllerPlugin.Component {

    public void start(PlayerController playerController, AnalyticsMetaData analyticsMetaData) {
        startInternal(playerController, analyticsMetaData);
    }

    public void stop() {
        stopInternal();
    }

    public void release() {
        releaseInternal();
    }

    public void adStart(Ad ad) {
        adStartInternal(ad);
    }

    public void adStop() {
        adStopInternal();
    }

    public void reportPlayerState(PlayerController.State state) {
        reportPlayerStateInternal(state);
    }

    public void detachFromController() {
        detachFromControllerInternal();
    }

    protected abstract void startInternal(PlayerController playerController, AnalyticsMetaData analyticsMetaData);

    protected abstract void stopInternal();

    protected abstract void releaseInternal();

    protected abstract void adStartInternal(Ad ad);

    protected abstract void adStopInternal();

    protected abstract void reportPlayerStateInternal(PlayerController.State state);

    protected abstract void sendErrorInternal(String errorCode, String source, int chapter);

    protected abstract void seekStartInternal(long newPosition);

    protected abstract void seekEndInternal();

    protected abstract void seekProcessedInternal();

    protected abstract void detachFromControllerInternal();

    protected abstract void onExoPlayerStateChangedInternal(boolean playWhenReady, int playbackState);
}
