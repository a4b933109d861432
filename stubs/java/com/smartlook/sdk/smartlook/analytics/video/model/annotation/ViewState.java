// Stand-in for the session-recording SDK's view states, which no registry serves.
package com.smartlook.sdk.smartlook.analytics.video.model.annotation;

public enum ViewState {
    START,
    STOP
}
