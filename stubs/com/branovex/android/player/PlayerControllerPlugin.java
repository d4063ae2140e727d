// Stand-in for the video player SDK's controller plugin (the host program, not rebuilt here).
package com.branovex.android.player;

import android.os.Bundle;

/**
 * Asked by each new PlayerController for a component; null attaches none.
 */
public interface PlayerControllerPlugin {

    Component create(PlayerController playerController);

    interface Component {
        Class id();

        void onDestroy(PlayerController playerController);

        void onOpenBundle(PlayerController playerController, Bundle bundle);

        void onOpenState(PlayerController playerController, PlayerConfig playerConfig);
    }
}
