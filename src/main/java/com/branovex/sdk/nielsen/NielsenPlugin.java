/*
 * Public entry point that holds the measurement configuration and registers a controller-level
 * factory with PlayerSDK. It also lazily builds the single AppSdk wrapper that sessions obtain
 * through getAppSdk. register creates NielsenPlayerControllerPlugin and pushes the current enabled
 * flag into it, so a setEnabled call made before registration still takes effect, and later calls
 * are forwarded directly. The wrapper is built on first request from the stored configuration and
 * the PlayerSDK context, then reused.
 */
package com.branovex.sdk.nielsen;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.android.PlayerSDK;
import com.branovex.android.Plugin;
import com.branovex.logutils.Log;
import com.nielsen.app.sdk.IAppNotifier;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Nielsen implementation of a {@link Plugin}.
 */
public class NielsenPlugin extends Plugin {

    private static final String TAG = "NielsenPlugin";

    /**
     * Keys written by createConfig; the JSON constructor passes its object on unchanged, whatever
     * keys it holds.
     */
    public static final String CONFIG_KEY_APPID = "appid";
    public static final String CONFIG_KEY_APPNAME = "appname";
    public static final String CONFIG_KEY_APPVERSION = "appversion";
    public static final String CONFIG_KEY_SFCODE = "sfcode";

    public static final String SF_CODE_DCR = "dcr";

    /**
     * Handed to the library AppSdk when getAppSdk first builds the wrapper.
     */
    private final JSONObject configuration;

    @Nullable
    private NielsenPlayerControllerPlugin nielsenPlayerControllerPlugin;
    /**
     * Defaults to true and is stored even before register, which applies it to the factory it
     * creates.
     */
    private boolean enabled = true;

    private NielsenComponent.AppSdk appSdk;

    /**
     * Instantiates a new NielsenPlugin.
     *
     * @param appId      The Nielsen appId configuration parameter
     * @param appName    The Nielsen appName configuration parameter
     * @param appVersion The Nielsen appVersion configuration parameter
     * @param sfCode     The Nielsen sfCode configuration parameter, for example {@link #SF_CODE_DCR}
     */
    public NielsenPlugin(String appId, String appName, String appVersion, String sfCode) {
        this(createConfig(appId, appName, appVersion, sfCode));
    }

    /**
     * Instantiates a new Nielsen Plugin from a Nielsen {@link JSONObject} configuration.
     *
     * @param configuration The nielsen configuration.
     */
    public NielsenPlugin(@NonNull JSONObject configuration) {
        this.configuration = configuration;
    }

    @Override
    protected void register() {
        Log.i(TAG, "Initialized Nielsen Plugin");
        // The factory is created here, so setEnabled only updates a flag until this has run.
        nielsenPlayerControllerPlugin = new NielsenPlayerControllerPlugin(this);
        nielsenPlayerControllerPlugin.setEnabled(enabled);
        PlayerSDK.register(nielsenPlayerControllerPlugin);
    }

    @NonNull
    @Override
    public String getId() {
        return "nielsen";
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Before register the factory is null, and only the stored flag changes.
        if (nielsenPlayerControllerPlugin != null) {
            nielsenPlayerControllerPlugin.setEnabled(enabled);
        }
    }

    @NonNull
    public NielsenComponent.AppSdk getAppSdk() {
        Log.d(TAG, "Using Nielsen AppSdk");
        // Created once and reused, so all sessions share one measurement instance and its state.
        if (appSdk == null) {
            appSdk = new AppSdkImpl(PlayerSDK.getContext(), configuration);
        }
        return appSdk;
    }

    @NonNull
    private static JSONObject createConfig(String appId, String appName, String appVersion, String sfCode) {
        // A JSONException is logged and the partly filled object is returned, so construction
        // still proceeds.
        JSONObject obj = new JSONObject();
        try {
            obj.put(CONFIG_KEY_APPID, appId);
            obj.put(CONFIG_KEY_APPNAME, appName);
            obj.put(CONFIG_KEY_APPVERSION, appVersion);
            obj.put(CONFIG_KEY_SFCODE, sfCode);
        } catch (JSONException ex) {
            Log.e(TAG, "Error while creating Nielsen Configuration: " + ex.getMessage(), ex);
        }
        return obj;
    }

    /**
     * Forwards every call unchanged to the library AppSdk.
     */
    private static class AppSdkImpl implements NielsenComponent.AppSdk {
        @NonNull
        private com.nielsen.app.sdk.AppSdk appSdk;

        private AppSdkImpl(@NonNull Context context, @NonNull JSONObject configuration) {
            // The notifier only logs library events with their time, code and description.
            appSdk = new com.nielsen.app.sdk.AppSdk(PlayerSDK.getContext(), configuration, new IAppNotifier() {
                @Override
                public void onAppSdkEvent(long millis, int code, String description) {
                    Log.i(TAG, "Nielsen Application event at " + millis + ":  [" + code + "] " + description);
                }
            });
        }

        @Override
        public void loadMetadata(JSONObject data) {
            appSdk.loadMetadata(data);
        }

        @Override
        public void setPlayheadPosition(long playheadPositionSec) {
            appSdk.setPlayheadPosition(playheadPositionSec);
        }

        @Override
        public void sendID3(String metaData) {
            appSdk.sendID3(metaData);
        }

        @Override
        public void play(JSONObject channelObj) {
            appSdk.play(channelObj);
        }

        @Override
        public void stop() {
            appSdk.stop();
        }

        @Override
        public void end() {
            appSdk.end();
        }

        @Override
        public void appInForeground(Context context) {
            appSdk.appInForeground(context);
        }

        @Override
        public void appInBackground(Context context) {
            appSdk.appInBackground(context);
        }
    }

}
