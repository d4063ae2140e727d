// Stand-in for the video player SDK's ad client interface (the host program, not rebuilt here).
package com.branovex.android.adverts;

import android.os.Bundle;

public class AdClientInterface {

    /**
     * Set by the app to give the metadata of each ad.
     */
    public interface Listener {
        Bundle onGetMetadata(Ad ad);
    }

    private Listener clientListener;

    public Listener getClientListener() {
        return clientListener;
    }

    public void setClientListener(Listener clientListener) {
        this.clientListener = clientListener;
    }
}
