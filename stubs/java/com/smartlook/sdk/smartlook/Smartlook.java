// Stand-in for the session-recording SDK's entry point, which no registry serves: starts the session manager.
package com.smartlook.sdk.smartlook;

import app.core.SdkCore;

public final class Smartlook {

    private Smartlook() {
    }

    public static void setupAndStartRecording(String key) {
        SdkCore.getSessionManager().startSession();
    }
}
