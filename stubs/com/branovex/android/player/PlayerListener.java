// Stand-in for the video player SDK's player listener (the host program, not rebuilt here).
package com.branovex.android.player;

public interface PlayerListener {

    void onStateChanged(PlayerController.State state);

    void onPlaybackPositionChanged(long playbackPositionMs);
}
