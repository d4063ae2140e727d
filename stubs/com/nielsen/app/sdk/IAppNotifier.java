// Stand-in for the Nielsen App SDK's event callback (a measurement service, not rebuilt here).
package com.nielsen.app.sdk;

public interface IAppNotifier {

    void onAppSdkEvent(long timestampMillis, int code, String description);
}
