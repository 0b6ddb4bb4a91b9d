package app.useragent;

/**
 * Device type, manufacturer and model strings, written by the owning UserAgentParser's parse
 * steps.
 */
class DeviceInfo {
    String type;
    String manufacturer;
    String model;
    final UserAgentParser parser;

    DeviceInfo(UserAgentParser parser) {
        this.parser = parser;
    }
}
