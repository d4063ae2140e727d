// Stand-in for the video player SDK's entry point (the host program, not rebuilt here).
package com.branovex.android;

import android.content.Context;

import com.branovex.android.player.PlayerControllerPlugin;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's context and the controller plugins that the plug-ins register.
 */
public final class PlayerSDK {

    private static Context context;
    private static final List<PlayerControllerPlugin> playerControllerPlugins = new ArrayList<>();

    private PlayerSDK() {
    }

    /**
     * Starts the SDK anew: keeps the context and has each plug-in register itself.
     */
    public static void init(Context context, Plugin... plugins) {
        PlayerSDK.context = context;
        playerControllerPlugins.clear();
        for (Plugin plugin : plugins) {
            plugin.register();
        }
    }

    public static Context getContext() {
        return context;
    }

    public static void register(PlayerControllerPlugin playerControllerPlugin) {
        playerControllerPlugins.add(playerControllerPlugin);
    }

    /**
     * The registered controller plugins; each new PlayerController asks them for a component.
     */
    public static List<PlayerControllerPlugin> getPlayerControllerPlugins() {
        return playerControllerPlugins;
    }
}
