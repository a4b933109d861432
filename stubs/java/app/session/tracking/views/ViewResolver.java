// Stand-in for the session-recording SDK's view resolver, which no registry serves: names a screen by its class's simple name.
package app.session.tracking.views;

import android.app.Activity;
import android.support.v4.app.Fragment;

public final class ViewResolver {

    private ViewResolver() {
    }

    public static String getName(Activity activity) {
        return activity.getClass().getSimpleName();
    }

    public static String getName(Fragment fragment) {
        return fragment.getClass().getSimpleName();
    }
}
