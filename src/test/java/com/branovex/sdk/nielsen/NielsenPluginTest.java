/*
 * Checks the plug-in by building controllers after the same PlayerSDK.init registration the player
 * uses, driving their state, positions and ads by hand, and reading the ordered names and
 * arguments in the newest AppSdk's calls list. The AppSdk list is static, so setUp empties it and
 * re-inits with a fresh plug-in before each test; the newest instance is then the one that test
 * caused, and call indexes start at 0. Expected sequences are compared as whole lists, so any
 * extra or missing call fails the test.
 */
package com.branovex.sdk.nielsen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import com.branovex.analytics.AnalyticsMetaData;
import com.branovex.analytics.AnalyticsSession;
import com.branovex.android.PlayerSDK;
import com.branovex.android.adverts.Ad;
import com.branovex.android.player.PlayerConfig;
import com.branovex.android.player.PlayerController;
import com.branovex.android.player.PlayerController.State;
import com.nielsen.app.sdk.AppSdk;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Drives the plug-in the way the player SDK does and reads what the Nielsen App SDK received.
 */
@RunWith(RobolectricTestRunner.class)
public class NielsenPluginTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private NielsenPlugin plugin;

    @Before
    public void setUp() {
        // Without this, instances from earlier tests would stay in the static list and the empty
        // check below would fail.
        AppSdk.instances().clear();
        plugin = new NielsenPlugin("app-id", "app-name", "1.0", NielsenPlugin.SF_CODE_DCR);
        PlayerSDK.init(app, plugin);
    }

    @Test
    public void createsOneAppSdkOnFirstUseForAllSessions() throws Exception {
        // init alone must not build an AppSdk; it is expected on first use.
        assertTrue(AppSdk.instances().isEmpty());
        controller("first", false, 60, null).setPlayerState(State.Preparing);
        controller("second", false, 60, null).setPlayerState(State.Preparing);

        // Two sessions share one AppSdk, and each Preparing sends its own play.
        assertEquals(1, AppSdk.instances().size());
        AppSdk sdk = nielsen();
        assertSame(app, sdk.context);
        assertEquals("app-id", sdk.config.getString("appid"));
        assertEquals("app-name", sdk.config.getString("appname"));
        assertEquals("1.0", sdk.config.getString("appversion"));
        assertEquals("dcr", sdk.config.getString("sfcode"));
        assertEquals(Arrays.asList("play", "play"), names());

        // A second init with a JSONObject-built plug-in: merely constructing a controller must
        // create its AppSdk, and the config must be the same object that was passed in.
        JSONObject configuration = new JSONObject().put("appid", "json-id");
        PlayerSDK.init(app, new NielsenPlugin(configuration));
        controller("third", false, 60, null);
        assertSame(configuration, nielsen().config);
    }

    @Test
    public void registersAComponentOnEachNewController() {
        assertEquals("nielsen", plugin.getId());
        // getComponent matches on id(), so this also requires the component to report
        // NielsenComponent.class as its id.
        assertTrue(controller("a", false, 60, null).getComponent(NielsenComponent.class) instanceof NielsenComponent);
    }

    @Test
    public void setEnabledDecidesForLaterControllers() {
        NielsenPlugin disabled = new NielsenPlugin("app-id", "app-name", "1.0", NielsenPlugin.SF_CODE_DCR);
        disabled.setEnabled(false);
        PlayerSDK.init(app, disabled);
        // The enabled flag is read as each controller is built: while it is disabled a controller
        // gets no component, re-enabling affects only new controllers, and disabling later does
        // not remove an existing one.
        assertNull(controller("a", false, 60, null).getComponent(NielsenComponent.class));

        disabled.setEnabled(true);
        PlayerController enabled = controller("b", false, 60, null);
        assertNotNull(enabled.getComponent(NielsenComponent.class));

        disabled.setEnabled(false);
        assertNull(controller("c", false, 60, null).getComponent(NielsenComponent.class));
        assertNotNull(enabled.getComponent(NielsenComponent.class));
    }

    @Test
    public void reportsContentPlayStopAndEnd() throws Exception {
        Bundle extra = new Bundle();
        extra.putString("assetid", "app-asset");
        extra.putString("title", "Movie");
        // The app's own assetid in extra must win over the controller's asset id movie.
        PlayerController controller = controller("movie", false, 5400, extra);

        // Expected trace: Preparing sends play; each Playing sends loadMetadata; Pausing sends
        // stop; Finished sends stop and end, and a second Finished sends nothing; Playing after
        // the end starts over with play and loadMetadata.
        controller.setPlayerState(State.Preparing);
        controller.setPlayerState(State.Playing);
        controller.setPlayerState(State.Pausing);
        controller.setPlayerState(State.Playing);
        controller.setPlayerState(State.Finished);
        controller.setPlayerState(State.Finished);
        controller.setPlayerState(State.Playing);
        // Calling the session directly must act the same as a state delivered through the
        // controller: stop, then loadMetadata.
        session(controller).reportPlayerState(State.Pausing);
        session(controller).reportPlayerState(State.Playing);

        assertEquals(Arrays.asList("play", "loadMetadata", "stop", "loadMetadata", "stop", "end",
                "play", "loadMetadata", "stop", "loadMetadata"), names());
        JSONObject play = argument(0);
        assertEquals("https://cdn.test/movie.m3u8", play.getString("videoUrl"));
        assertEquals("movie", play.getString("channelName"));
        JSONObject content = argument(1);
        assertEquals("app-asset", content.getString("assetid"));
        assertEquals("Movie", content.getString("title"));
        assertEquals(5400, content.getInt("length"));
        assertEquals("content", content.getString("type"));
    }

    @Test
    public void contentLengthFallsBackToThePlayerDuration() throws Exception {
        // Duration 0 in the metadata makes the plug-in fall back to the player's duration in
        // microseconds: 5,400,000,000 / 1,000,000 = 5400 seconds.
        PlayerController controller = controller("movie", false, 0, null);
        controller.setDuration(5_400_000_000L);
        controller.setPlayerState(State.Playing);

        // No Preparing came first, so there is no play call and the content loadMetadata is call
        // 0.
        assertEquals(5400, argument(0).getInt("length"));
    }

    @Test
    public void sendsPlayheadInSecondsOnlyWhilePlaying() {
        PlayerController vod = controller("vod", false, 600, null);
        vod.setPlaybackPosition(5000);
        vod.setPlayerState(State.Playing);
        vod.setPlaybackPosition(90500);
        vod.setPlayerState(State.Pausing);
        vod.setPlaybackPosition(91000);
        // Positions outside Playing are dropped: 5000 before Playing and 91000 after the pause
        // send nothing, while 90500 ms is truncated to 90, not rounded.
        assertEquals(Arrays.asList("loadMetadata", "setPlayheadPosition", "stop"), names());
        assertEquals(90L, nielsen().calls.get(1).argument);

        nielsen().calls.clear();
        PlayerController live = controller("live", true, 0, null);
        live.setPlayerState(State.Playing);
        // For live the playhead is the current epoch time in seconds, not the 1000 ms given, so it
        // is bracketed by two clock reads truncated the same way.
        long before = System.currentTimeMillis() / 1000;
        live.setPlaybackPosition(1000);
        long after = System.currentTimeMillis() / 1000;
        long sent = (Long) nielsen().calls.get(1).argument;
        assertTrue(before <= sent && sent <= after);
    }

    @Test
    public void reportsEachAdPositionWithTheAppsAdMetadata() throws Exception {
        PlayerController controller = controller("movie", false, 600, null);
        // The app's bundle adds category, but its title must lose to the ad's own title Preroll.
        controller.getAdClientInterface().setClientListener(ad -> {
            Bundle metadata = new Bundle();
            metadata.putString("title", "from the app");
            metadata.putString("category", "cars");
            return metadata;
        });
        controller.setPlayerState(State.Preparing);
        controller.adStart(new Ad("pre", "Preroll", 0, 30000));
        controller.getAdInterface().setAdPlaybackPosition(15500);
        controller.adStop();
        controller.setPlayerState(State.Playing);
        controller.adStart(new Ad("mid", "Midroll", 1, 20000));
        controller.adStop();
        controller.adStart(new Ad("post", "Postroll", 2, 10000));
        controller.adStop();
        controller.setPlayerState(State.Finished);

        // Index map: content loadMetadata at 1, 5 and 9; preroll, midroll and postroll at 2, 7 and
        // 12; the ad position at 3; end at 11, before the postroll's metadata.
        assertEquals(Arrays.asList("play", "loadMetadata", "loadMetadata", "setPlayheadPosition", "stop",
                "loadMetadata", "stop", "loadMetadata", "stop", "loadMetadata", "stop", "end", "loadMetadata",
                "stop"), names());
        assertEquals("content", argument(1).getString("type"));
        JSONObject preroll = argument(2);
        assertEquals("preroll", preroll.getString("type"));
        // 30000 ms of ad duration is reported as 30 seconds, and the ad id becomes the assetid.
        assertEquals(30, preroll.getInt("length"));
        assertEquals("pre", preroll.getString("assetid"));
        assertEquals("Preroll", preroll.getString("title"));
        assertEquals("cars", preroll.getString("category"));
        assertEquals(15L, nielsen().calls.get(3).argument);
        assertEquals("content", argument(5).getString("type"));
        assertEquals("midroll", argument(7).getString("type"));
        assertEquals("content", argument(9).getString("type"));
        assertEquals("postroll", argument(12).getString("type"));
    }

    @Test
    public void endingASessionSendsStopOnce() {
        PlayerController released = controller("a", false, 60, null);
        released.setPlayerState(State.Playing);
        released.release();
        assertEquals(Arrays.asList("loadMetadata", "stop"), names());

        nielsen().calls.clear();
        PlayerController finished = controller("b", false, 60, null);
        finished.setPlayerState(State.Finished);
        finished.release();
        session(finished).stop();
        // After Finished has sent stop and end, neither release nor a direct stop adds another.
        assertEquals(Arrays.asList("stop", "end"), names());

        nielsen().calls.clear();
        PlayerController inPostroll = controller("c", false, 60, null);
        inPostroll.adStart(new Ad("post", "Postroll", 2, 10000));
        session(inPostroll).stop();
        // A postroll with no content playing still ends the content first; the later stop adds
        // exactly one more stop.
        assertEquals(Arrays.asList("stop", "end", "loadMetadata", "stop"), names());

        nielsen().calls.clear();
        PlayerController detached = controller("d", false, 60, null);
        session(detached).detachFromController();
        detached.setPlayerState(State.Playing);
        detached.setPlaybackPosition(1000);
        detached.setPlayerState(State.Finished);
        // Once the session is detached, no controller event may reach the AppSdk.
        assertTrue(names().isEmpty());
    }

    @Test
    public void passesBackgroundAndForegroundOn() {
        NielsenComponent component = (NielsenComponent) controller("a", false, 60, null)
                .getComponent(NielsenComponent.class);
        component.getAppSdk().appInBackground(app);
        component.getAppSdk().appInForeground(app);

        assertEquals(Arrays.asList("appInBackground", "appInForeground"), names());
        assertSame(app, nielsen().calls.get(1).argument);
    }

    private static PlayerController controller(String assetId, boolean live, int durationSeconds, Bundle extra) {
        return new PlayerController(new PlayerConfig("https://cdn.test/" + assetId + ".m3u8"),
                new AnalyticsMetaData(assetId, live, durationSeconds, extra));
    }

    /**
     * Returns null when the controller has no component, as for one built while the plug-in was
     * disabled.
     */
    private static AnalyticsSession session(PlayerController controller) {
        return (AnalyticsSession) controller.getComponent(NielsenComponent.class);
    }

    /**
     * With no AppSdk built, size() - 1 is -1 and get throws IndexOutOfBoundsException.
     */
    private static AppSdk nielsen() {
        return AppSdk.instances().get(AppSdk.instances().size() - 1);
    }

    private static List<String> names() {
        List<String> names = new ArrayList<>();
        for (AppSdk.Call call : nielsen().calls) {
            names.add(call.name);
        }
        return names;
    }

    /**
     * Throws ClassCastException for a Long argument such as setPlayheadPosition's; stop and end
     * give null.
     */
    private static JSONObject argument(int index) {
        return (JSONObject) nielsen().calls.get(index).argument;
    }
}
