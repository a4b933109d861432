// Stand-in for the session-recording SDK's log aspects, which no registry serves.
package com.smartlook.sdk.smartlook.util.annotations;

public enum LogAspect {
    PRIVATE
}
