// Stand-in for the video player SDK's controller listener (the host program, not rebuilt here).
package com.branovex.android.player;

public interface PlayerControllerListener {

    void onDestroy(PlayerController playerController);

    void onRelease(PlayerController playerController);
}
