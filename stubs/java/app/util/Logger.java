// Stand-in for the session-recording SDK's logger, which no registry serves: writes to android.util.Log.
package app.util;

import android.util.Log;

import com.smartlook.sdk.smartlook.util.annotations.LogAspect;

public final class Logger {

    private Logger() {
    }

    public static void log(LogAspect aspect, String tag, String message) {
        Log.d(tag, message);
    }
}
