/*
 * Translates player, ad and playhead events from one PlayerController into calls on a shared
 * AppSdk measurement interface. startInternal registers the listener objects held in fields, and
 * releaseInternal or detachFromControllerInternal removes them. State changes, including those
 * passed in through reportPlayerStateInternal, all run through contentPlayerListener. The flags
 * contentFinished, contentPlayReported and contentNeedLoadMetadata, together with assetId and ad,
 * are shared by the listeners and ad callbacks. They decide when play, stop, end and loadMetadata
 * are sent, so the calls made depend on the order in which events arrive. Metadata objects are
 * built on demand from the controller's analytics metadata, its player config and its ad client
 * listener.
 */
package com.branovex.sdk.nielsen;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.analytics.AnalyticsMetaData;
import com.branovex.analytics.AnalyticsSession;
import com.branovex.android.adverts.Ad;
import com.branovex.android.adverts.AdClientInterface;
import com.branovex.android.adverts.AdInterface;
import com.branovex.android.player.AbstractPlayerListener;
import com.branovex.android.player.MetadataListener;
import com.branovex.android.player.PlayerConfig;
import com.branovex.android.player.PlayerController;
import com.branovex.android.player.PlayerControllerListener;
import com.branovex.android.player.PlayerListener;
import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.branovex.android.utils.DataUtils;
import com.branovex.logutils.Log;
import com.branovex.utils.StringUtils;
import com.branovex.utils.TimeUtils;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.id3.PrivFrame;

import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

/**
 * NielsenPlayerControllerPlugin.create makes one instance per controller, and getAppSdk exposes
 * the same AppSdk that the plugin hands to every session.
 */
class NielsenAnalyticsSession extends AnalyticsSession implements NielsenComponent {

    private static final String TAG = "Nielsen-Component";
    /**
     * Only ID3 PRIV frames whose owner starts with this prefix are forwarded.
     */
    private static final String METADATA_PREFIX = "www.nielsen.com";
    /**
     * Owners of this length or longer are cut to METADATA_MAX_LENGTH - 1 characters. For example,
     * a 300-character owner is sent as its first 248 characters.
     */
    private static final int METADATA_MAX_LENGTH = 249;
    // ID3 metadata listener is not registered while this is false
    private static final boolean ENABLE_SENDING_ID3_METADATA = false;

    /**
     * Set in startInternal and cleared on release or detach, so the metadata builders and the
     * state branches check it for null before use.
     */
    @Nullable
    private PlayerController playerController;

    /**
     * Taken from the plugin at construction, which caches one instance, so every session created
     * from one plugin shares it.
     */
    @Nullable
    private AppSdk appSdk;

    /**
     * Becomes true once content is stopped on release, finished, or ended by a postroll. While it
     * is true, ID3 frames are dropped, and the next Playing state with no active ad sends a fresh
     * play.
     */
    private boolean contentFinished = false;
    /**
     * Set on the first play and never cleared, so the Preparing branch reports play at most once
     * per session.
     */
    private boolean contentPlayReported = false;
    /**
     * When true, the next Playing state sends content metadata. It is set after a pause, a finish
     * or a release so that measurement resumes with metadata.
     */
    private boolean contentNeedLoadMetadata = true;
    /**
     * Asset last reported as playing. Preparing compares it so that re-preparing the same asset
     * counts as a resume rather than a new play.
     */
    @Nullable
    private String assetId = null;
    /**
     * Ad in progress, set by adStartInternal and cleared by adStopInternal. While it is non-null,
     * the Playing restart is blocked and release always sends stop.
     */
    @Nullable
    private Ad ad = null;

    private final PlayerControllerListener contentPlayerControllerListener = new PlayerControllerListener() {
        @Override
        public void onDestroy(PlayerController playerController) {
            //Do Nothing
        }

        @Override
        public void onRelease(PlayerController playerController) {
            // Stops measurement once when the controller releases, unless content already
            // finished. Unlike the Finished state, no end is sent here.
            if (!contentFinished) {
                Log.d(TAG, "Stop");
                appSdk.stop();
                contentFinished = true;
                assetId = null;
            }
        }
    };

    private final PlayerListener contentPlayerListener = new AbstractPlayerListener() {
        @Override
        public void onStateChanged(@NonNull PlayerController.State state) {
            if (appSdk == null) {
                return;
            }
            switch (state) {
                // Example: assetId "A" survives a Pausing, and the controller still reports "A",
                // so the re-prepare is a resume and no second play is sent. assetId is updated to
                // the current asset in either case.
                case Preparing:
                    if (playerController != null && playerController.getAnalyticsMetaData() != null) {
                        boolean assetResumed = assetId != null &&
                                assetId.equals(playerController.getAnalyticsMetaData().assetId);
                        if (!assetResumed && !contentPlayReported) {
                            Log.d(TAG, "Play");
                            appSdk.play(getChannelInfo());
                            contentPlayReported = true;
                        }
                        assetId = playerController.getAnalyticsMetaData().assetId;
                    }
                    break;
                // Stop is sent here, and metadata is flagged so that the following Playing reloads
                // content metadata.
                case Pausing:
                    Log.d(TAG, "Stop");
                    appSdk.stop();
                    contentNeedLoadMetadata = true;
                    break;
                // Restarts measurement after content has finished, for example on replay, but not
                // while an ad is active, because the ad callbacks handle stop and metadata during
                // ads.
                case Playing:
                    if (playerController != null && playerController.getAnalyticsMetaData() != null &&
                            ad == null && contentFinished) {
                        Log.d(TAG, "Play");
                        appSdk.play(getChannelInfo());
                        contentPlayReported = true;
                        contentNeedLoadMetadata = true;
                        contentFinished = false;
                        assetId = playerController.getAnalyticsMetaData().assetId;
                    }
                    // Placed after the restart block so that a restart, which sets this flag, is
                    // immediately followed by loadMetadata.
                    if (contentNeedLoadMetadata) {
                        Log.d(TAG, "Load metadata: content");
                        appSdk.loadMetadata(getContentMetadata());
                        contentNeedLoadMetadata = false;
                    }
                    break;
                case Finished:
                    // The guard keeps a repeated Finished, or a Finished after a release or a
                    // postroll, from sending stop and end a second time.
                    if (!contentFinished) {
                        Log.d(TAG, "Stop");
                        appSdk.stop();

                        Log.d(TAG, "End");
                        appSdk.end();
                        contentNeedLoadMetadata = true;
                        contentFinished = true;
                        assetId = null;
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPlaybackPositionChanged(long playbackPositionMs) {
            // Only playing content updates the playhead; ad positions arrive through adListener
            // instead.
            if (appSdk != null && playerController != null &&
                    playerController.getPlayerState() == PlayerController.State.Playing) {

                long playheadPositionMs = playbackPositionMs;
                //Let's send the absolute timestamp for live contents
                if (playerController.getAnalyticsMetaData() != null && 
                        playerController.getAnalyticsMetaData().live) {
                    // Live content reports wall-clock time instead of the stream position.
                    playheadPositionMs = Calendar.getInstance().getTimeInMillis();
                }
                // Integer division to whole seconds, so 90,999 ms is sent as 90.
                appSdk.setPlayheadPosition(playheadPositionMs / 1000);
            }
        }
    };

    private final MetadataListener metadataListener = new MetadataListener() {
        @Override
        public void onMetadata(@NonNull List<Metadata.Entry> metadata) {
            // Scans each batch for PRIV frames carrying the prefix; the whole batch is ignored
            // once content has finished.
            if (appSdk == null || metadata == null || contentFinished) {
                return;
            }
            for (Metadata.Entry entry : metadata) {
                if (entry instanceof PrivFrame) {
                    PrivFrame privFrame = (PrivFrame) entry;
                    if (privFrame.owner != null && privFrame.owner.startsWith(METADATA_PREFIX)) {
                        String currentMetadata = privFrame.owner;
                        if (privFrame.owner.length() >= METADATA_MAX_LENGTH) {
                            currentMetadata = privFrame.owner.substring(0, METADATA_MAX_LENGTH - 1);
                        }
                        Log.d(TAG, "Send Id3: " + currentMetadata);
                        appSdk.sendID3(currentMetadata);
                    }
                }
            }
        }
    };

    /**
     * Only ad playhead updates are forwarded from here; ad start and stop are handled in
     * adStartInternal and adStopInternal.
     */
    private final AdInterface.Listener adListener = new AdInterface.Listener() {
        @Override
        public void onAdWillStart(@NonNull Ad ad) {
            //Do nothing
        }

        @Override
        public void onAdStarted(@NonNull Ad ad) {
            //Do nothing
        }

        @Override
        public void onAdCompleted() {
            //Do nothing
        }

        @Override
        public void onAdError(Ad ad, BranovexPlayerException e) {
            //Do nothing
        }

        @Override
        public void onAdSkipped() {
            //Do nothing
        }

        @Override
        public void onAdPlaybackPositionChanged(long playbackPositionMs) {
            if (appSdk != null) {
                // Sends the ad position in whole seconds, without the live wall-clock substitution
                // used for content.
                appSdk.setPlayheadPosition(playbackPositionMs / 1000);
            }
        }

        @Override
        public void onAdPaused() {
            //Do nothing
        }

        @Override
        public void onAdResumed(Ad ad) {
            //Do nothing
        }

        @Override
        public void onAdClicked(String s) {
            //Do nothing
        }
    };

    NielsenAnalyticsSession(NielsenPlugin nielsenPlugin) {
        appSdk = nielsenPlugin.getAppSdk();
    }

    @Override
    public void startInternal(@NonNull PlayerController playerController, @NonNull AnalyticsMetaData analyticsMetaData) {
        this.playerController = playerController;
        Log.d(TAG, "Controller connected, adding listeners");
        // Listeners are added only after the controller is stored, because the callbacks read
        // playerController.
        addListeners(playerController);
    }

    @Override
    public void stopInternal() {
        // Delegates to the inherited release().
        release();
    }

    @Override
    public void releaseInternal() {
        if (playerController != null) {
            removeListeners(playerController);
        }

        // Stop is sent while content is still running or an ad is in progress. Content metadata is
        // flagged for reload only when no ad was active, and contentFinished makes a later Playing
        // send a new play.
        if (appSdk != null && (!contentFinished || ad != null)) {
            Log.d(TAG, "Stop");
            appSdk.stop();
            if (ad == null) {
                contentNeedLoadMetadata = true;
            }
            contentFinished = true;
        }

        playerController = null;
    }

    @Override
    public void adStartInternal(Ad ad) {
        // The ad is stored even without an AppSdk, so adStopInternal and the Playing guard still
        // see it.
        this.ad = ad;
        if (appSdk != null) {
            // Position codes match getAdMetadata: 0 is preroll, 1 is midroll and 2 is postroll. A
            // midroll pauses content measurement, and a postroll stops and ends it.
            if (ad.position == 1) {
                Log.d(TAG, "Stop");
                appSdk.stop();
            } else if (ad.position == 2) {
                Log.d(TAG, "Stop");
                appSdk.stop();
                Log.d(TAG, "End");
                appSdk.end();
                contentFinished = true;
                assetId = null;
            } else if (ad.position == 0) {
                Log.d(TAG, "Load metadata: content");
                appSdk.loadMetadata(getContentMetadata());
                contentNeedLoadMetadata = false;
            }
            Log.d(TAG, "Load metadata: ads");
            // Ad metadata is loaded for every position, including unknown ones.
            appSdk.loadMetadata(getAdMetadata(ad));
        }
    }

    @Override
    public void adStopInternal() {
        // Stops ad measurement. After a preroll or midroll, content metadata is reloaded so
        // content resumes, while after a postroll content stays ended. Clearing ad lets the
        // Playing branch restart content later.
        if (appSdk != null && ad != null) {
            Log.d(TAG, "Stop");
            appSdk.stop();
            if (ad.position == 0 || ad.position == 1) {
                Log.d(TAG, "Load metadata: content");
                appSdk.loadMetadata(getContentMetadata());
                contentNeedLoadMetadata = false;
            }
            ad = null;
        }
    }

    @Override
    public void reportPlayerStateInternal(PlayerController.State state) {
        // Externally reported states go through the same switch as player callbacks, so the shared
        // flags stay consistent.
        contentPlayerListener.onStateChanged(state);
    }

    @Override
    public void sendErrorInternal(String errorCode, String source, int chapter) {
        //Do Nothing
    }

    @Override
    public void seekStartInternal(long newPosition) {
        //Do Nothing
    }

    @Override
    public void seekEndInternal() {
        //Do Nothing
    }

    @Override
    public void seekProcessedInternal() {
        //Do Nothing
    }

    @Override
    public void detachFromControllerInternal() {
        // Unlike releaseInternal, this sends no stop and leaves every flag untouched.
        if (playerController != null) {
            removeListeners(playerController);
            playerController = null;
        }
    }

    @Override
    public void onExoPlayerStateChangedInternal(boolean playWhenReady, int playbackState) {
        //Do Nothing
    }

    @Nullable
    @Override
    public Class id() {
        // The component interface class serves as this component's identifier.
        return NielsenComponent.class;
    }

    @Override
    public void onDestroy(@NonNull PlayerController playerController) {
        //Do Nothing
    }

    @Override
    public void onOpenBundle(@NonNull PlayerController playerController, @NonNull Bundle bundle) {
        //Do Nothing
    }

    @Override
    public void onOpenState(PlayerController playerController, PlayerConfig playerConfig) {
        //Do Nothing
    }

    /**
     * removeListeners must undo exactly these registrations with the same listener instances,
     * including the flag-gated metadata listener.
     */
    private void addListeners(@NonNull PlayerController playerController) {
        playerController.addPlayerListener(contentPlayerListener);
        playerController.addPlayerControllerListener(contentPlayerControllerListener);
        playerController.getAdInterface().addAdListener(adListener);
        if (ENABLE_SENDING_ID3_METADATA) {
            playerController.addMetadataListener(metadataListener);
        }
    }

    private void removeListeners(@NonNull PlayerController playerController) {
        playerController.removePlayerListener(contentPlayerListener);
        playerController.removePlayerControllerListener(contentPlayerControllerListener);
        playerController.getAdInterface().removeAdListener(adListener);
        if (ENABLE_SENDING_ID3_METADATA) {
            playerController.removeMetadataListener(metadataListener);
        }
    }

    @NonNull
    private JSONObject getChannelInfo() {
        // Both fields default to empty strings when the controller, its metadata or its config is
        // missing. The asset id is sent as the channel name, and a put failure is logged with the
        // partly filled object returned.
        JSONObject channelInfo = new JSONObject();
        String assetId = "";
        String videoUrl = "";
        if (playerController != null) {
            if (playerController.getAnalyticsMetaData() != null) {
                assetId = playerController.getAnalyticsMetaData().assetId;
            }
            if (playerController.getPlayerConfig() != null) {
                videoUrl = playerController.getPlayerConfig().contentUrl;
            }
        }
        try {
            channelInfo.put("videoUrl", videoUrl).put("channelName", assetId);
        } catch (Exception ex) {
            Log.e(TAG, "Error while creating channel info: " + ex.getMessage(), ex);
        }
        return channelInfo;
    }

    @NonNull
    private JSONObject getContentMetadata() {
        JSONObject contentMetadata = new JSONObject();
        try {
            if (playerController != null &&
                    playerController.getAnalyticsMetaData() != null) {
                // The app's extras become the base object, so keys the app supplies win; assetid,
                // length and type are added only when absent.
                contentMetadata = DataUtils.bundleToJSON(playerController.getAnalyticsMetaData().extra);
                if (!contentMetadata.has("assetid")) {
                    contentMetadata.put("assetid", playerController.getAnalyticsMetaData().assetId);
                }
                if (!contentMetadata.has("length")) {
                    int contentDurationS = playerController.getAnalyticsMetaData().durationSeconds;
                    // When the metadata duration is 0 and the player reports a positive duration,
                    // the player duration is converted with TimeUtils.us2s and used instead.
                    if (contentDurationS == 0 && playerController.getDuration() > 0) {
                        contentDurationS = (int)TimeUtils.us2s(playerController.getDuration());
                        Log.d(TAG, "Reporting content length for non-live content as " +
                                StringUtils.stringForTime(contentDurationS));
                    }
                    contentMetadata.put("length", contentDurationS);
                }
            }
            if (!contentMetadata.has("type")) {
                contentMetadata.put("type", "content");
            }
        } catch (Exception ex) {
            Log.e(TAG, "Error while creating content metadata: " + ex.getMessage(), ex);
        }
        Log.d(TAG, "Content metadata: " + contentMetadata.toString());
        return contentMetadata;
    }

    @NonNull
    private JSONObject getAdMetadata(@NonNull Ad ad) {
        JSONObject adMetadata = new JSONObject();
        try {
            if (playerController != null) {
                // Client-supplied ad metadata forms the base when a client listener is set;
                // otherwise an empty object is used.
                AdClientInterface.Listener adClientListener = playerController.getAdClientInterface().getClientListener();
                if (adClientListener != null) {
                    adMetadata = DataUtils.bundleToJSON(adClientListener.onGetMetadata(ad));
                }
            }
            switch (ad.position) {
                case 0:
                    adMetadata.put("type", "preroll");
                    break;
                case 1:
                    adMetadata.put("type", "midroll");
                    break;
                case 2:
                    adMetadata.put("type", "postroll");
                    break;
                // Positions other than 0, 1 and 2 leave type as the client metadata set it, or
                // absent.
                default:
                    break;
            }
            // These three puts replace any same-named keys from the client metadata.
            adMetadata.put("length", TimeUtils.ms2s(ad.durationMs));
            adMetadata.put("assetid", ad.id);
            adMetadata.put("title", ad.title);
        } catch (Exception ex) {
            Log.e(TAG, "Error while creating content metadata: " + ex.getMessage(), ex);
        }
        Log.d(TAG, "Ad metadata: " + adMetadata.toString());
        return adMetadata;
    }

    @Nullable
    @Override
    public AppSdk getAppSdk() {
        return appSdk;
    }
}
