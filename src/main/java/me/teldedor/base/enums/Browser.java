/*
 * Browser kinds with NULL as the fallback; both lookups return NULL instead of throwing.
 */
package me.teldedor.base.enums;

public enum Browser {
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

    /**
     * Device stores browsers by ordinal, so the constants must keep their positions.
     */
    public static Browser valueOf(int ordinal) {
        if (ordinal < 0 || ordinal >= Browser.values().length) return NULL;
        return Browser.values()[ordinal];
    }

    public static Browser from(String name) {
        try {
            return Browser.valueOf(name);
        } catch (Exception e) {
            return NULL;
        }
    }
}
