// Stand-in for the session-recording SDK's visitor info, which no registry serves: holds a visitor URL.
package app.api.model;

public class VisitorInfo {

    private final String visitorUrl;

    public VisitorInfo(String visitorUrl) {
        this.visitorUrl = visitorUrl;
    }

    public String getVisitorUrl() {
        return visitorUrl;
    }
}
