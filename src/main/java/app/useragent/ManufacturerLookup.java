package app.useragent;

public class ManufacturerLookup {
    public String lookup(String s) {
        return null;
    }

    public void handle(UserAgentParser parser) {

    }
}
