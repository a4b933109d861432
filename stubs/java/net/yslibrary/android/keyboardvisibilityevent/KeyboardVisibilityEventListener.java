// Stand-in for the KeyboardVisibilityEvent library (net.yslibrary.android.keyboardvisibilityevent),
// which no registry serves: the callback told when the soft keyboard opens or closes.
package net.yslibrary.android.keyboardvisibilityevent;

public interface KeyboardVisibilityEventListener {
    void onVisibilityChanged(boolean isOpen);
}
