// Stand-in for the video player SDK's player controller (the host program, not rebuilt here):
// no media is played; the host's part sets the state, positions, duration and ads by hand.
package com.branovex.android.player;

import com.branovex.analytics.AnalyticsMetaData;
import com.branovex.analytics.AnalyticsSession;
import com.branovex.android.PlayerSDK;
import com.branovex.android.adverts.Ad;
import com.branovex.android.adverts.AdClientInterface;
import com.branovex.android.adverts.AdInterface;

import java.util.ArrayList;
import java.util.List;

public class PlayerController {

    public enum State {
        Preparing, Playing, Pausing, Finished
    }

    private final PlayerConfig playerConfig;
    private final AnalyticsMetaData analyticsMetaData;
    private final AdInterface adInterface = new AdInterface();
    private final AdClientInterface adClientInterface = new AdClientInterface();
    private final List<PlayerControllerPlugin.Component> components = new ArrayList<>();
    private final List<PlayerListener> playerListeners = new ArrayList<>();
    private final List<PlayerControllerListener> playerControllerListeners = new ArrayList<>();
    private final List<MetadataListener> metadataListeners = new ArrayList<>();
    private State playerState;
    private long durationUs;

    /**
     * Asks every registered controller plugin for a component and starts each analytics session.
     */
    public PlayerController(PlayerConfig playerConfig, AnalyticsMetaData analyticsMetaData) {
        this.playerConfig = playerConfig;
        this.analyticsMetaData = analyticsMetaData;
        for (PlayerControllerPlugin plugin : PlayerSDK.getPlayerControllerPlugins()) {
            PlayerControllerPlugin.Component component = plugin.create(this);
            if (component != null) {
                components.add(component);
            }
        }
        for (AnalyticsSession session : analyticsSessions()) {
            session.start(this, analyticsMetaData);
        }
    }

    public PlayerControllerPlugin.Component getComponent(Class id) {
        for (PlayerControllerPlugin.Component component : components) {
            if (id.equals(component.id())) {
                return component;
            }
        }
        return null;
    }

    public AnalyticsMetaData getAnalyticsMetaData() {
        return analyticsMetaData;
    }

    public PlayerConfig getPlayerConfig() {
        return playerConfig;
    }

    public State getPlayerState() {
        return playerState;
    }

    /**
     * The media duration in microseconds.
     */
    public long getDuration() {
        return durationUs;
    }

    public AdInterface getAdInterface() {
        return adInterface;
    }

    public AdClientInterface getAdClientInterface() {
        return adClientInterface;
    }

    public void addPlayerListener(PlayerListener listener) {
        playerListeners.add(listener);
    }

    public void removePlayerListener(PlayerListener listener) {
        playerListeners.remove(listener);
    }

    public void addPlayerControllerListener(PlayerControllerListener listener) {
        playerControllerListeners.add(listener);
    }

    public void removePlayerControllerListener(PlayerControllerListener listener) {
        playerControllerListeners.remove(listener);
    }

    public void addMetadataListener(MetadataListener listener) {
        metadataListeners.add(listener);
    }

    public void removeMetadataListener(MetadataListener listener) {
        metadataListeners.remove(listener);
    }

    // The host's part below.

    public void setPlayerState(State state) {
        playerState = state;
        for (PlayerListener listener : playerListeners) {
            listener.onStateChanged(state);
        }
    }

    public void setPlaybackPosition(long playbackPositionMs) {
        for (PlayerListener listener : playerListeners) {
            listener.onPlaybackPositionChanged(playbackPositionMs);
        }
    }

    public void setDuration(long durationUs) {
        this.durationUs = durationUs;
    }

    public void adStart(Ad ad) {
        for (AnalyticsSession session : analyticsSessions()) {
            session.adStart(ad);
        }
    }

    public void adStop() {
        for (AnalyticsSession session : analyticsSessions()) {
            session.adStop();
        }
    }

    /**
     * Tells the controller listeners, then releases each analytics session.
     */
    public void release() {
        for (PlayerControllerListener listener : new ArrayList<>(playerControllerListeners)) {
            listener.onRelease(this);
        }
        for (AnalyticsSession session : analyticsSessions()) {
            session.release();
        }
    }

    private List<AnalyticsSession> analyticsSessions() {
        List<AnalyticsSession> sessions = new ArrayList<>();
        for (PlayerControllerPlugin.Component component : components) {
            if (component instanceof AnalyticsSession) {
                sessions.add((AnalyticsSession) component);
            }
        }
        return sessions;
    }
}
