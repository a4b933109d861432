// Stand-in for the KeyboardVisibilityEvent library (net.yslibrary.android.keyboardvisibilityevent),
// which no registry serves: treats the keyboard as open when it hides over 15% of the root view.
package net.yslibrary.android.keyboardvisibilityevent;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Checks each global layout of the root view and calls the listener only when the open state
 * flips; a keyboard closed from the start is never reported.
 */
public class KeyboardVisibilityEvent {
    private static final float KEYBOARD_MIN_HEIGHT_RATIO = 0.15f;

    public static void setEventListener(Activity activity, KeyboardVisibilityEventListener listener) {
        View root = activity.findViewById(android.R.id.content).getRootView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private final Rect visible = new Rect();
            private boolean wasOpen;

            @Override
            public void onGlobalLayout() {
                root.getWindowVisibleDisplayFrame(visible);
                int height = root.getHeight();
                boolean isOpen = height - visible.height() > height * KEYBOARD_MIN_HEIGHT_RATIO;
                if (isOpen != wasOpen) {
                    wasOpen = isOpen;
                    listener.onVisibilityChanged(isOpen);
                }
            }
        });
    }
}
