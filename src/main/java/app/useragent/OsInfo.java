package app.useragent;

/**
 * OS name and major version, set by the owning UserAgentParser.
 */
class OsInfo {
    String name;
    double majorVersion;
    final UserAgentParser parser;

    OsInfo(UserAgentParser parser) {
        this.parser = parser;
    }
}
