// Stand-in for the video player SDK's empty player listener (the host program, not rebuilt here).
package com.branovex.android.player;

public abstract class AbstractPlayerListener implements PlayerListener {

    @Override
    public void onStateChanged(PlayerController.State state) {
    }

    @Override
    public void onPlaybackPositionChanged(long playbackPositionMs) {
    }
}
