// Stand-in for the session-recording SDK's network event, which no registry serves.
package app.session.network.events;

public class NetworkEvent {
}
