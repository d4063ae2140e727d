/*
 * Runs one plug-in through a VOD session with preroll, midroll and postroll, then a live session,
 * then a controller built after measuring is switched off, and prints every call the newest AppSdk
 * recorded. The plug-in must be registered through PlayerSDK.init before any controller exists,
 * because a PlayerController asks the registered plugins for components only while it is being
 * constructed.
 */
package com.branovex.sdk.nielsen;

import android.app.Application;
import android.os.Bundle;

import com.branovex.analytics.AnalyticsMetaData;
import com.branovex.android.PlayerSDK;
import com.branovex.android.adverts.Ad;
import com.branovex.android.player.PlayerConfig;
import com.branovex.android.player.PlayerController;
import com.branovex.android.player.PlayerController.State;
import com.nielsen.app.sdk.AppSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part of an app with the player SDK: starts the plug-in, plays a VOD asset with ads and
 * a live asset, and prints each call that the Nielsen App SDK received.
 * Run with {@code mvn -q test -Dtest=NielsenExample}.
 */
@RunWith(RobolectricTestRunner.class)
public class NielsenExample {

    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        NielsenPlugin nielsenPlugin = new NielsenPlugin("P0000000-0000-0000-0000-000000000000",
                "Example Player", "1.0", NielsenPlugin.SF_CODE_DCR);
        // init clears the plugins that any earlier init registered before this plug-in registers,
        // so it has to come before the controllers below.
        PlayerSDK.init(app, nielsenPlugin);

        Bundle extra = new Bundle();
        extra.putString("title", "The Example Movie");
        PlayerController vod = new PlayerController(new PlayerConfig("https://media.test/movie.m3u8"),
                new AnalyticsMetaData("movie-42", false, 5400, extra));
        // Consulted for each started ad; the test class expects the bundle it returns to be merged
        // into that ad's metadata.
        vod.getAdClientInterface().setClientListener(ad -> {
            Bundle metadata = new Bundle();
            metadata.putString("adloadtype", "2");
            return metadata;
        });
        vod.setPlayerState(State.Preparing);
        vod.adStart(new Ad("ad-pre", "Preroll", 0, 15000));
        // Ad positions are in milliseconds and are expected to reach setPlayheadPosition as whole
        // seconds, so 5000 gives 5.
        vod.getAdInterface().setAdPlaybackPosition(5000);
        vod.adStop();
        vod.setPlayerState(State.Playing);
        vod.setPlaybackPosition(1000);
        vod.setPlaybackPosition(2000);
        vod.setPlaybackPosition(3000);
        vod.setPlayerState(State.Pausing);
        vod.setPlayerState(State.Playing);
        vod.adStart(new Ad("ad-mid", "Midroll", 1, 30000));
        vod.getAdInterface().setAdPlaybackPosition(10000);
        vod.adStop();
        // The state is still Playing, so this should appear as setPlayheadPosition 2700 (2,700,000
        // ms / 1000).
        vod.setPlaybackPosition(2700000);
        // The postroll plays once the content has run out, and the player finishes after it.
        vod.adStart(new Ad("ad-post", "Postroll", 2, 10000));
        vod.adStop();
        vod.setPlayerState(State.Finished);
        vod.release();

        // A live asset: its playheads are expected to be the wall clock in seconds, not these 1000
        // and 2000 ms.
        PlayerController live = new PlayerController(new PlayerConfig("https://media.test/live.m3u8"),
                new AnalyticsMetaData("channel-1", true, 0, null));
        live.setPlayerState(State.Preparing);
        live.setPlayerState(State.Playing);
        live.setPlaybackPosition(1000);
        live.setPlaybackPosition(2000);
        live.release();

        // Affects only controllers built after this call; vod keeps its component, which is read
        // below.
        nielsenPlugin.setEnabled(false);
        PlayerController unmeasured = new PlayerController(new PlayerConfig("https://media.test/other.m3u8"),
                new AnalyticsMetaData("other", false, 60, null));

        NielsenComponent component = (NielsenComponent) vod.getComponent(NielsenComponent.class);
        // These calls go straight to the shared AppSdk rather than through a session, and they are
        // recorded like every other call.
        component.getAppSdk().appInBackground(app);
        component.getAppSdk().appInForeground(app);

        // AppSdk.instances() is static and is not cleared here, so the last entry is taken as the
        // plug-in's instance.
        for (AppSdk.Call call : AppSdk.instances().get(AppSdk.instances().size() - 1).calls) {
            System.out.println(call);
        }
        System.out.println("Controller after setEnabled(false) has a Nielsen component: "
                + (unmeasured.getComponent(NielsenComponent.class) != null));
    }
}
