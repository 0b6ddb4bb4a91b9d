package app.useragent;

import app.model.BrowserType;
import app.model.Manufacturer2;
import app.model.OsType;

import me.teldedor.ua.UserAgent;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * Both user agent parsers, and the Device of each family built on them, read the same agent alike.
 */
public class UserAgentParsingTest {

    static final String CHROME_ANDROID = "Mozilla/5.0 (Linux; Android 8.0.0; MI 6 Build/OPR1.170623.027) "
            + "AppleWebKit/537.36 (KHTML, like Gecko) Chrome/62.0.3202.84 Mobile Safari/537.36";

    // os, os version, device type, manufacturer, browser of both parsers
    private static void check(String ua, String os, double osVersion, String type, String manufacturer, String browser) {
        UserAgentParser parser = new UserAgentParser();
        parser.parse(ua);
        UserAgent userAgent = new UserAgent();
        userAgent.parse(ua);
        String[] expected = {os, String.valueOf(osVersion), type, manufacturer, browser};
        assertEquals(ua, String.join("|", expected), String.join("|", parser.getOsType().name(),
                String.valueOf(parser.getOsVersion()), parser.getDeviceType().name(),
                parser.getManufacturer().name(), parser.getBrowserType().name()));
        assertEquals(ua, String.join("|", expected), String.join("|", userAgent.getOsName().name(),
                String.valueOf(userAgent.getOsVersion()), userAgent.getDeviceType().name(),
                userAgent.getManufacturer().name(), userAgent.getBrowserName().name()));
    }

    @Test
    public void androidAgentGetsItsMakerFromTheModelTableAndItsBrowser() {
        check(CHROME_ANDROID, "Android", 8, "NULL", "Xiaomi", "ChromeBrowser");
        // a Huawei model written without its "HUAWEI " prefix
        check("Mozilla/5.0 (Linux; Android 7.0; ALP-AL00 Build/HUAWEIALP-AL00) AppleWebKit/537.36 Chrome/55.0 "
                + "UCBrowser/11.8.2.962 Mobile Safari/537.36", "Android", 7, "NULL", "Huawei", "UCBrowser");
        // a model the table does not know
        check("Mozilla/5.0 (Linux; Android 6.0; Nexus 5 Build/MRA58N) AppleWebKit/537.36", "Android", 6, "NULL", "NULL", "NULL");
        // an agent cut off before its closing parenthesis
        check("Dalvik/2.1.0 (Linux; U; Android 7.1.2; vivo X9 Build/N2G47H", "Android", 7, "NULL", "Vivo", "NULL");
    }

    @Test
    public void urlEncodedAgentIsDecodedFirst() {
        check("Mozilla%2F5.0%20%28Linux%3B%20Android%207.0%3B%20SM-G9550%20Build%2FNRD90M%29%20AppleWebKit%2F537.36"
                + "%20Chrome%2F55.0%20MQQBrowser%2F7.1", "Android", 7, "NULL", "Samsung", "MQQBrowser");
        check("Mozilla%252F5.0%2520%2528Linux%253B%2520Android%25206.0%253B%2520vivo%2520X9%2520Build%252FMMB29M%2529",
                "Android", 6, "NULL", "Vivo", "NULL");
    }

    @Test
    public void appleAgentsAreApple() {
        check("Mozilla/5.0 (iPhone; CPU iPhone OS 11_2_1 like Mac OS X) AppleWebKit/604.4.7 (KHTML, like Gecko)",
                "IOS", 11, "IPHONE", "Apple", "NULL");
        check("Mozilla/5.0 (iPad; CPU OS 10_3 like Mac OS X) AppleWebKit/603.1.30", "IOS", 10, "IPAD", "Apple", "NULL");
        check("xiaodu/1.0; Pasta = ios 10.2.2; zh_CN", "IOS", 10, "NULL", "Apple", "NULL");
        check("Funshion/1.1.7 (iPhone/8.1.3;iPad4,4;#=Funshion)", "NULL", 8, "IPAD", "Apple", "NULL");
    }

    @Test
    public void momoChatAgentNamesItsMakerByAlias() {
        check("MomoChat/7.5 (Mi-4c;Android 5.1.1;Scale/1.50;xiaomi)", "Android", 5, "NULL", "Xiaomi", "NULL");
        check("MomoChat/7.5 (iPhone9,1;iOS 11.2;Scale/2.00;apple)", "IOS", 11, "NULL", "Apple", "NULL");
    }

    @Test
    public void scriptedClientsAreCheaters() {
        check("curl/7.1", "NULL", 0, "CHEATER", "NULL", "NULL");
        check("Apache-HttpClient/4.5 (Java/1.8.0_151)", "NULL", 0, "CHEATER", "NULL", "NULL");
        check("", "NULL", 0, "NULL", "NULL", "NULL");
    }

    @Test
    public void deviceOfEachFamilyTakesTheParsedAgent() {
        app.session.Device device = new app.session.Device(CHROME_ANDROID);
        assertEquals(OsType.Android, device.getOs());
        assertEquals(Manufacturer2.Xiaomi, device.getManufacturer());
        assertEquals(BrowserType.ChromeBrowser, device.getBrowser());

        me.teldedor.db.history.Device device2 = new me.teldedor.db.history.Device(CHROME_ANDROID);
        assertEquals(OsType.Android, device2.getOs());
        assertEquals(me.teldedor.base.enums.Manufacturer.Xiaomi, device2.getManufacturer());
        assertEquals(me.teldedor.base.enums.Browser.ChromeBrowser, device2.getBrowser());

        assertEquals(OsType.NULL, new app.session.Device(null).getOs());
    }
}
