// Stand-in for the session-recording SDK's crash event, which no registry serves.
package app.session.tracking.events;

public class CrashEvent {
}
