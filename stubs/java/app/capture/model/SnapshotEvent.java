// Stand-in for the session-recording SDK's snapshot event, which no registry serves.
package app.capture.model;

public class SnapshotEvent {
}
