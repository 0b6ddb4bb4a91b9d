package app.useragent;

/**
 * Browser name and major version, filled in by the UserAgentParser that owns it.
 */
class BrowserInfo {
    String name;
    double majorVersion;
    final UserAgentParser parser;

    BrowserInfo(UserAgentParser parser) {
        this.parser = parser;
    }
}
