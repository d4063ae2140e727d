// Stand-in for the video player SDK's Plugin base class (the host program, not rebuilt here).
package com.branovex.android;

/**
 * A plug-in of the player SDK: the SDK calls {@link #register()} from {@link PlayerSDK#init}.
 */
public abstract class Plugin {

    protected abstract void register();

    public abstract String getId();

    public abstract void setEnabled(boolean enabled);
}
