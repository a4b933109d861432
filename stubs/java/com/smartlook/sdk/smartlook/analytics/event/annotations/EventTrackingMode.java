// Stand-in for the session-recording SDK's event tracking modes, which no registry serves.
package com.smartlook.sdk.smartlook.analytics.event.annotations;

public enum EventTrackingMode {
    FULL_TRACKING,
    IGNORE_USER_INTERACTION,
    IGNORE_NAVIGATION_INTERACTION,
    IGNORE_RAGE_CLICKS
}
