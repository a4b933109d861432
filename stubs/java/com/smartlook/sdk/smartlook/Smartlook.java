// Stand-in for the session-recording SDK's entry point, which no registry serves: keeps the API key and starts the session manager.
package com.smartlook.sdk.smartlook;

import app.core.SdkCore;

public final class Smartlook {

    private static String apiKey;

    private Smartlook() {
    }

    public static void setupAndStartRecording(String key) {
        apiKey = key;
        SdkCore.getSessionManager().startSession();
    }

    public static String getApiKey() {
        return apiKey;
    }
}
