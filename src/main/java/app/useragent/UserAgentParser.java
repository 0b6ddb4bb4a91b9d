/*
 * Parses one user-agent string into OS, device and browser fields, held in three holder objects
 * that point back to this parser. parse URL-decodes the text, then sends MomoChat and Funshion
 * strings to their own regex parsers and stops there. Any other text tries the Android, iOS and
 * generic OS parsers in that order, stopping at the first that returns true. Afterwards it may
 * replace the manufacturer using the device model table and marks crawler-like text that has no OS
 * as CHEATER. Getters turn the stored strings into enums, falling back to NULL values.
 */
package app.useragent;

import app.lookup.DeviceModelTable;
import app.model.BrowserType;
import app.model.DeviceType2;
import app.model.Manufacturer2;
import app.model.OsType;
import app.model.ProbeKind;

import com.google.common.base.Strings;
import com.google.common.collect.Sets;

import java.net.URLDecoder;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserAgentParser {
    private static final Logger log = LoggerFactory.getLogger(UserAgentParser.class);
    OsInfo osInfo = new OsInfo(this);
    DeviceInfo deviceInfo = new DeviceInfo(this);
    BrowserInfo browserInfo = new BrowserInfo(this);
    /**
     * Groups: 1 is the model, 2 is the OS text (e.g. "Android 5.1.1"), and 3 is the field after
     * the last ";" before ")", which is used as the manufacturer alias.
     */
    final static String momoChatRegex = "MomoChat.*?\\((.*?);(.*?);.*;(.*)\\)";
    final static Pattern momoChatPattern = Pattern.compile(momoChatRegex, Pattern.CASE_INSENSITIVE);

    /**
     * Group 1 is the OS name before a "/" inside the parentheses, group 2 the version, group 3 the
     * device name, and group 4 the text before the final ")", which is used as the model.
     */
    final static String funshionRegex = ".*?\\((.*)\\/(.*?)\\)?;(.*?);(.*)\\)";
    final static Pattern funshionPattern = Pattern.compile(funshionRegex, Pattern.CASE_INSENSITIVE);
    private DeviceModelTable modelTable = DeviceModelTable.getInstance();
    /**
     * parseVersion returns 0 for any of these values once trimmed.
     */
    static Set<String> placeholderValues = Sets.newHashSet("", "androidVersion", "unknown", "LMY47D");

    /**
     * Group 1 starts with iphone, ipad or ipod; group 3 is the version, with dots or underscores.
     * For "(iPhone; CPU iPhone OS 10_2 like Mac OS X)", group 1 is "iPhone" and group 3 is "10_2".
     */
    final static String iosRegex = "[(;]((iphone|ipad|ipod).*?);\\s+.*?OS\\s+([\\d._]+)";
    final static Pattern iosPattern = Pattern.compile(iosRegex, Pattern.CASE_INSENSITIVE);
    /**
     * Used only as the last fallback inside parseAndroid. Group 3 is an optional numeric version
     * and group 4 the model characters that follow it.
     */
    final static String androidRegex = "Android(.*?);(([\\d\\.\\-]+);)?([\\w\\s\\/-]*)";
    final static Pattern androidPattern = Pattern.compile(androidRegex, Pattern.CASE_INSENSITIVE);

    /**
     * Group 2 picks the OS, group 4 gives the version, and group 5, everything after the ";" that
     * follows the version, becomes the model.
     */
    final static String genericOsRegex = "((Android|iOs|Iphone)\\s*(OS)?).*?([\\d.]+);(.*)";
    final static Pattern genericOsPattern = Pattern.compile(genericOsRegex, Pattern.CASE_INSENSITIVE);

    /**
     * Group 1 is the vendor browser name and group 2 its dotted version.
     */
    static Pattern browserPattern = Pattern.compile("(UCBrowser|MZBrowser|SogouMobileBrowser|MiuiBrowser|MQQBrowser|VivoBrowser|OppoBrowser|SamsungBrowser)/([0-9\\.]+)", Pattern.CASE_INSENSITIVE);
    private String input;
    /**
     * Shared by every parser instance.
     */
    private static ManufacturerLookup manufacturerLookup = new ManufacturerLookup();

    public ProbeKind getModel() {
        return ProbeKind.NULL;
    }

    public DeviceType2 getDeviceType() {
        return DeviceType2.parseOrNull(deviceInfo.type);
    }

    /**
     * Any exception from Manufacturer2.fromName, such as an unrecognized name, also maps to NULL.
     */
    public Manufacturer2 getManufacturer() {
        try {
            if (deviceInfo.manufacturer == null) return Manufacturer2.NULL;
            return Manufacturer2.fromName(deviceInfo.manufacturer);
        } catch (Exception e) {
            return Manufacturer2.NULL;
        }
    }

    public BrowserType getBrowserType() {
        try {
            return BrowserType.fromName(browserInfo.name);
        } catch (Exception e) {
            return BrowserType.NULL;
        }
    }

    public double getBrowserVersion() {
        return browserInfo.majorVersion;
    }

    public boolean hasManufacturer() {
        return deviceInfo.manufacturer != null;
    }

    public double getOsVersion() {
        return osInfo.majorVersion;
    }

    /**
     * Only "ios" and "android", in any letter case, map to a type. Other names, such as an OS name
     * taken from a Funshion string, give NULL.
     */
    public OsType getOsType() {
        if ("ios".equalsIgnoreCase(osInfo.name)) return OsType.IOS;
        if ("Android".equalsIgnoreCase(osInfo.name)) return OsType.Android;
        return OsType.NULL;
    }

    public String getDeviceModel() {
        return deviceInfo.model;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("UserAgent1{");
        builder.append("os=").append(osInfo.name).append("=").append(osInfo.majorVersion);
        builder.append(", device=").append(deviceInfo.type).append("=").append(deviceInfo.model).append("=").append(deviceInfo.manufacturer);
        builder.append(", browser=").append(browserInfo.name).append("=").append(browserInfo.majorVersion);
        builder.append('}');
        return builder.toString();
    }

    public OsInfo getOsInfo() {
        return osInfo;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public BrowserInfo getBrowserInfo() {
        return browserInfo;
    }

    /**
     * Expects lowercased input. Other prefixes leave the device type as it was.
     */
    private void applyIosDeviceType(String str) {
        if (str.startsWith("iph")) {
            deviceInfo.type = DeviceType2.IPHONE.name();
        } else if (str.startsWith("ipa")) {
            deviceInfo.type = DeviceType2.IPAD.name();
        } else if (str.startsWith("ipo")) {
            deviceInfo.type = DeviceType2.IPOD.name();
        }
    }


    /*
    *
    * Funshion/1.1.7/iPhone/8.1.3;iPad4,4;#=Funshion\Build/1.1.7\Resolution/1136x640\DPI/4608x2592\OS/iPhone 8.1.3;"
    *
    * */
    private boolean parseFunshion(String text) {
        // Any non-null group 2 goes through parseVersion.
        Matcher matcher = funshionPattern.matcher(text);
        if (matcher.find()) {
            this.osInfo.name = matcher.group(1);
            this.osInfo.majorVersion = parseVersion(matcher.group(2));
            String deviceName = matcher.group(3).trim().toLowerCase();
            // A name starting with "i" is taken as an Apple device. "aph" and "apo" names set only
            // the device type, leaving the manufacturer unset.
            if (deviceName.startsWith("i")) {//iphone or ipad or ipod
                deviceInfo.manufacturer = "Apple";
                applyIosDeviceType(deviceName);
            } else if (deviceName.startsWith("aph")) {//a-phone
                deviceInfo.type = DeviceType2.APHONE.name();
            } else if (deviceName.startsWith("apo")) {//a-pod
                deviceInfo.type = DeviceType2.APAD.name();
            }
            deviceInfo.model = matcher.group(4);
            return true;
        }
        return false;
    }

    /*
    * MomoChat/6.20.6 (Mi-4c;Android 5.1.1;Scale/1.50)
    *
    * */
    private boolean parseMomoChat(String text) {
        Matcher matcher = momoChatPattern.matcher(text);
        if (matcher.find()) {
            deviceInfo.model = matcher.group(1);
            deviceInfo.manufacturer = modelTable.normalizeAlias(matcher.group(3));
            String os = matcher.group(2);
            // Anything other than Android is treated as iOS, and "Apple" then overrides the alias
            // from group 3.
            if (os.contains("Android")) {
                osInfo.name = "Android";
            } else {
                osInfo.name = "iOS";
                deviceInfo.manufacturer = "Apple";
            }
            // Takes the text after the last space, e.g. "Android 5.1.1" gives "5.1.1", which
            // parses to 5.
            String osVer = os.substring(os.lastIndexOf(' ') + 1);
            osInfo.majorVersion = parseVersion(osVer);
            return true;
        }
        return false;
    }

    /**
     * Keeps only the part before the first '.' or '_', skipping spaces: " 4.4.2" gives 4 and
     * "10_2" gives 10. Non-numeric text such as "KitKat" logs the decoded input and gives 0.
     */
    private int parseVersion(String version) {
        if (version == null || placeholderValues.contains(version.trim()))
            return 0;
        StringBuilder value = new StringBuilder();
        for (int i = 0; i < version.length(); i++) {
            if (version.charAt(i) == ' ') continue;
            if (version.charAt(i) == '.' || version.charAt(i) == '_') break;
            value.append(version.charAt(i));
        }
        try {
            return Integer.parseInt(value.toString());
        } catch (Exception e) {
            log.warn("解析 {} 失败, {}", version, input);
        }
        return 0;
    }

    private boolean parseIosUserAgent(String text) {
        Matcher matcher = iosPattern.matcher(text);
        if (matcher.find()) {
            this.osInfo.name = "iOS";
            this.deviceInfo.manufacturer = "Apple";
            this.osInfo.majorVersion = parseVersion(matcher.group(3));
            String deviceName = matcher.group(1).trim().toLowerCase();
            if (deviceName.startsWith("i")) {
                deviceInfo.manufacturer = "Apple";
                applyIosDeviceType(deviceName);
            }
            return true;
        }
        return false;

    }


    /*
   *
   *   xiaodu/1.0; Pasta = ios 10.2.2
   * */
    private boolean parseGenericOs(String text) {
        Matcher matcher = genericOsPattern.matcher(text);
        if (matcher.find()) {
            if ("Android".equalsIgnoreCase(matcher.group(2))) {
                osInfo.name = "Android";
            } else {
                osInfo.name = "iOS";
                deviceInfo.manufacturer = "Apple";
            }
            osInfo.majorVersion = parseVersion(matcher.group(4));
            deviceInfo.model = matcher.group(5);
            return true;
        }
        return false;

    }

    private boolean parseAndroid(String text) {
        // Needs "Android " with a trailing space at an index above 0, so text that begins with
        // "Android " is left to the later parsers.
        int startIndex = text.indexOf("Android ");
        if (startIndex > 0) {// Android
            this.osInfo.name = "Android";
            // startIndex + 7 is the space after "Android". If no ";" follows, the method returns
            // false with the OS name already set to Android, and the iOS and generic parsers still
            // run.
            int index = text.indexOf(";", startIndex + 7);
            if (index > 0) {// Android4.1;
                // For "Linux; Android 4.4.2; MI 3W Build/KOT49H) AppleWebKit/537.36", osVer is "
                // 4.4.2", which gives 4.
                String osVer = text.substring(startIndex + 7, index);
                this.osInfo.majorVersion = parseVersion(osVer);
                int second = text.indexOf("AppleWebKit", index + 1);
                if (second > 0) {
                    // The model keeps everything up to AppleWebKit, e.g. " MI 3W Build/KOT49H) ".
                    // manufacturerOf later cuts this at "Build".
                    this.deviceInfo.model = text.substring(index + 1, second);
                    int chindex = text.indexOf("Chrome/", second);
                    // A Chrome token records a vendor browser if browserPattern matches, and
                    // otherwise records ChromeBrowser. Either way the parse counts as handled.
                    if (chindex > 0) {
                        Matcher matcher = browserPattern.matcher(text);
                        if (matcher.find()) {
                            this.browserInfo.majorVersion = parseVersion(matcher.group(2));
                            this.browserInfo.name = matcher.group(1);
                        } else {
                            this.browserInfo.name = "ChromeBrowser";
                        }
                        return true;
                    } else {
                        return true;
                    }
                }
                // Without AppleWebKit, the model is the text between the ";" and the next ")".
                second = text.indexOf(")", index);//xxx;android_6.0.1;xiaomi)
                if (second > 0) {
                    this.deviceInfo.model = text.substring(index + 1, second);
                    return true;
                }
                // Reached only when no ")" follows the version's ";".
                Matcher matcher = androidPattern.matcher(text);
                if (matcher.find()) {
                    if (matcher.group(3) != null) this.osInfo.majorVersion = parseVersion(matcher.group(3));
                    this.deviceInfo.model = matcher.group(4);
                    return true;
                }
            }
        }
        return false;
    }

    public String getInput() {
        return input;
    }


    /**
     * Null input or text that fails to decode leaves every field unset.
     */
    public void parse(String userAgent) {
        String text = decode(userAgent);
        if (Strings.isNullOrEmpty(text)) {
            return;
        }
        // Compares the first eight characters ignoring case. Both branches return before the
        // manufacturer lookup and the crawler check.
        if (text.regionMatches(true, 0, "MomoChat", 0, 8)) {
            parseMomoChat(text);
            return;
        } else if (text.regionMatches(true, 0, "Funshion", 0, 8)) {
            parseFunshion(text);
            return;
        }
        // stop at the first parser that recognizes the text
        boolean handled = parseAndroid(text) || parseIosUserAgent(text) || parseGenericOs(text);

        // manufacturerOf returns null for a null or blank model, so a manufacturer already set,
        // such as "Apple" from the iOS parser, is only replaced by a non-empty match.
        final String manufacturer = manufacturerLookup.lookup(deviceInfo.model);
        if (!Strings.isNullOrEmpty(manufacturer))
            deviceInfo.manufacturer = manufacturer;
        // Only text for which no parser set an OS name can be marked. "curl/7.58.0" sets no OS and
        // contains "curl", so its device type becomes CHEATER.
        if (osInfo.name == null && crawlerPattern.matcher(text).find()) {
            deviceInfo.type = DeviceType2.CHEATER.name();
        }
    }

    private void reset() {
    }

    /**
     * Matches these words anywhere in the text, ignoring case.
     */
    final static Pattern crawlerPattern = Pattern.compile("(java|python|curl|http)", Pattern.CASE_INSENSITIVE);


    private String decode(String text) {
        // "%252F" is a doubly encoded "/", so it is decoded twice: "%252F" becomes "%2F" and then
        // "/". Null input throws inside the try and is turned into a null return.
        try {
            if (text.contains("%252F"))
                text = URLDecoder.decode(URLDecoder.decode(text, "UTF-8"), "UTF-8");
            else if (text.contains("%2F") || text.contains("%20%28"))
                text = URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return null;
        }
        // Kept so that parseVersion warnings can quote the decoded input.
        this.input = text;
        return text;
    }
}
