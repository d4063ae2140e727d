// Stand-in for the video player SDK's player configuration (the host program, not rebuilt here).
package com.branovex.android.player;

public class PlayerConfig {

    public String contentUrl;

    public PlayerConfig(String contentUrl) {
        this.contentUrl = contentUrl;
    }
}
