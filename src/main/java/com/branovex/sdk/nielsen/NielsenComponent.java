/*
 * Declares the eight measurement calls the session makes on a wrapped SDK instance, plus access to
 * that instance, keeping sessions independent of the library type.
 */
package com.branovex.sdk.nielsen;

import android.content.Context;

import androidx.annotation.Nullable;

import org.json.JSONObject;

public interface NielsenComponent {

    interface AppSdk {
        void loadMetadata(JSONObject data);
        /**
         * Takes whole seconds; the session divides milliseconds by 1000 before calling.
         */
        void setPlayheadPosition(long playheadPositionSec);
        void sendID3(String metaData);
        void play(JSONObject channelObj);
        void stop();
        void end();
        void appInForeground(Context context);
        void appInBackground(Context context);
    }

    @Nullable
    AppSdk getAppSdk();
}
