// Stand-in for the session-recording SDK's view types, which no registry serves.
package com.smartlook.sdk.smartlook.analytics.video.model.annotation;

public enum ViewType {
    ACTIVITY,
    FRAGMENT
}
