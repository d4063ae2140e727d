// Stand-in for the Nielsen App SDK (a measurement service, not rebuilt here). It sends nothing
// anywhere: it keeps each call it gets, with its argument, in order, and tells each one to its
// IAppNotifier.
package com.nielsen.app.sdk;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AppSdk {

    /**
     * One call received: its name and its argument (null for none).
     */
    public static final class Call {
        public final String name;
        public final Object argument;

        Call(String name, Object argument) {
            this.name = name;
            this.argument = argument;
        }

        @Override
        public String toString() {
            return argument == null ? name : name + " " + argument;
        }
    }

    private static final List<AppSdk> instances = new ArrayList<>();

    public final Context context;
    public final JSONObject config;
    public final List<Call> calls = new ArrayList<>();
    private final IAppNotifier notifier;

    public AppSdk(Context context, JSONObject config, IAppNotifier notifier) {
        this.context = context;
        this.config = config;
        this.notifier = notifier;
        instances.add(this);
    }

    /**
     * Every AppSdk created so far, oldest first.
     */
    public static List<AppSdk> instances() {
        return instances;
    }

    public void loadMetadata(JSONObject metadata) {
        receive("loadMetadata", metadata);
    }

    public void setPlayheadPosition(long playheadPosition) {
        receive("setPlayheadPosition", playheadPosition);
    }

    public void sendID3(String id3) {
        receive("sendID3", id3);
    }

    public void play(JSONObject channelInfo) {
        receive("play", channelInfo);
    }

    public void stop() {
        receive("stop", null);
    }

    public void end() {
        receive("end", null);
    }

    public void appInForeground(Context context) {
        receive("appInForeground", context);
    }

    public void appInBackground(Context context) {
        receive("appInBackground", context);
    }

    private void receive(String name, Object argument) {
        Call call = new Call(name, argument);
        calls.add(call);
        notifier.onAppSdkEvent(System.currentTimeMillis(), calls.size(), call.toString());
    }
}
