/*
 * Factory that gives each PlayerController a new analytics session bound to the owning
 * NielsenPlugin, or none while disabled.
 */
package com.branovex.sdk.nielsen;

import androidx.annotation.Nullable;

import com.branovex.android.player.PlayerController;
import com.branovex.android.player.PlayerControllerPlugin;

class NielsenPlayerControllerPlugin implements PlayerControllerPlugin {

    private final NielsenPlugin nielsenPlugin;
    /**
     * Defaults to false; NielsenPlugin.register copies its own flag in right after construction.
     */
    private boolean enabled;

    NielsenPlayerControllerPlugin(NielsenPlugin nielsenPlugin) {
        this.nielsenPlugin = nielsenPlugin;
    }

    @Nullable
    @Override
    public Component create(PlayerController playerController) {
        if (!enabled) {
            // Returning null attaches no session to that controller.
            return null;
        }
        return new NielsenAnalyticsSession(nielsenPlugin);
    }

    @Override
    public String toString() {
        return "Nielsen-Plugin";
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
