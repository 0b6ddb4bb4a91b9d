package app.model;

public enum BrowserType {
    NULL,
    UCBrowser,
    MZBrowser,
    SogouMobileBrowser,
    MiuiBrowser,
    MQQBrowser,
    VivoBrowser,
    baidubrowser,
    OppoBrowser,
    SamsungBrowser,
    ChromeBrowser;

    public static BrowserType[] copyValues() {
        return values().clone();
    }

    public static BrowserType fromName(String name) {
        return Enum.valueOf(BrowserType.class, name);
    }

    public static BrowserType fromOrdinal(int ordinal) {
        if (ordinal < 0 || ordinal >= copyValues().length)
            return NULL;
        return copyValues()[ordinal];
    }

    public static BrowserType parseOrNull(String name) {
        try {
            return fromName(name);
        } catch (Exception e) {
            return NULL;
        }
    }
}
