/*
 * Parses one user-agent string into OS, device and browser details kept in three inner holder
 * objects. parse decodes URL escapes, sends MomoChat and Funshion prefixes to their own regex
 * readers and otherwise tries the Android, iOS and generic readers in turn, each writing straight
 * into the holders. The model found is then looked up in the ModelKeyword dictionary for a
 * manufacturer, and strings with no OS are checked for scripting-tool words. Getters convert
 * stored strings to enums, falling back to NULL; fields are never reset, so one instance suits one
 * parse.
 */
package me.teldedor.ua;

import com.google.common.base.Strings;
import com.google.common.collect.Sets;

import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.teldedor.dict.ModelKeyword;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserAgent {

    private static final Logger log = LoggerFactory.getLogger(UserAgent.class);

    class OS {
        String name;
        double version;
    }

    class Device {
        String type;
        String manufacturer;
        String model;
    }

    class Browser {
        String name;
        double version;
    }


    OS os = new OS();
    Device device = new Device();
    Browser browser = new Browser();


    public app.model.ProbeKind getModel() {
        return app.model.ProbeKind.NULL;
    }

    public me.teldedor.base.enums.DeviceType getDeviceType() {
        return me.teldedor.base.enums.DeviceType.from(device.type);
    }

    /**
     * valueOf needs the exact constant name, so a manufacturer string that matches no constant
     * yields NULL instead of an exception.
     */
    public me.teldedor.base.enums.Manufacturer getManufacturer() {
        try {
            if (device.manufacturer == null) return me.teldedor.base.enums.Manufacturer.NULL;
            return me.teldedor.base.enums.Manufacturer.valueOf(device.manufacturer);
        } catch (Exception e) {
            return me.teldedor.base.enums.Manufacturer.NULL;
        }
    }

    /**
     * A null or unmatched browser name makes valueOf throw, which maps to NULL.
     */
    public me.teldedor.base.enums.Browser getBrowserName() {
        try {
            return me.teldedor.base.enums.Browser.valueOf(browser.name);
        } catch (Exception e) {
            return me.teldedor.base.enums.Browser.NULL;
        }
    }

    public double getBrowserVersion() {
        return browser.version;
    }

    public boolean hasManufacturer() {
        return device.manufacturer != null;
    }

    public double getOsVersion() {
        return os.version;
    }

    /**
     * Compared ignoring case, so 'IOS' from a Funshion string counts, but a longer name such as
     * 'iPhone OS' gives NULL.
     */
    public app.model.OsType getOsName() {
        if ("ios".equalsIgnoreCase(os.name)) return app.model.OsType.IOS;
        if ("Android".equalsIgnoreCase(os.name)) return app.model.OsType.Android;
        return app.model.OsType.NULL;
    }

    public String deviceModel() {
        return device.model;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("UserAgent1{");
        sb.append("os=").append(os.name).append("=").append(os.version);
        sb.append(", device=")
                .append(device.type)
                .append("=")
                .append(device.model)
                .append("=")
                .append(device.manufacturer);
        sb.append(", browser=").append(browser.name).append("=").append(browser.version);
        sb.append('}');
        return sb.toString();
    }

    public OS getOs() {
        return os;
    }

    public Device getDevice() {
        return device;
    }

    public Browser getBrowser() {
        return browser;
    }

    /**
     * Needs at least three ';' inside the parentheses: '(MI 6; Android 8.0; zh_CN; xiaomi)' gives
     * model 'MI 6', OS text ' Android 8.0' and manufacturer text ' xiaomi' from after the last
     * ';'.
     */
    static final String momoRegex = "MomoChat.*?\\((.*?);(.*?);.*;(.*)\\)";
    static final Pattern momoPattern = Pattern.compile(momoRegex, Pattern.CASE_INSENSITIVE);

    /**
     * For '(IOS/12.1;iphone;iPhone10,3)' the groups are OS 'IOS', version '12.1', type 'iphone'
     * and model 'iPhone10,3'.
     */
    static final String funRegex = ".*?\\((.*)\\/(.*?)\\)?;(.*?);(.*)\\)";
    static final Pattern funPattern = Pattern.compile(funRegex, Pattern.CASE_INSENSITIVE);

    private void parseIOSType(String lowerCaseType) {
        if (lowerCaseType.startsWith("iph")) {
            device.type = me.teldedor.base.enums.DeviceType.IPHONE.name();
        } else if (lowerCaseType.startsWith("ipa")) {
            device.type = me.teldedor.base.enums.DeviceType.IPAD.name();
        } else if (lowerCaseType.startsWith("ipo")) {
            device.type = me.teldedor.base.enums.DeviceType.IPOD.name();
        }
    }

    private boolean funshion(String ua) {
        Matcher matcher = funPattern.matcher(ua);
        if (matcher.find()) {
            os.name = matcher.group(1);
            os.version = majorVersion(matcher.group(2));
            // A type starting with 'i' means Apple; 'aph' and 'apo' only set the Android device
            // type and leave the manufacturer unset.
            String lowerCaseType = matcher.group(3).trim().toLowerCase();
            if (lowerCaseType.startsWith("i")) {
                device.manufacturer = "Apple";
                parseIOSType(lowerCaseType);
            } else if (lowerCaseType.startsWith("aph")) {
                device.type = me.teldedor.base.enums.DeviceType.APHONE.name();
            } else if (lowerCaseType.startsWith("apo")) {
                device.type = me.teldedor.base.enums.DeviceType.APAD.name();
            }
            device.model = matcher.group(4);
            return true;
        }
        return false;
    }

    private ModelKeyword modelKeyword = ModelKeyword.getInstance();

    private boolean momo(String ua) {
        Matcher matcher = momoPattern.matcher(ua);
        if (matcher.find()) {
            device.model = matcher.group(1);
            // The last segment goes through the alias dictionary first; OS text without 'Android'
            // then overrides it with Apple.
            device.manufacturer = modelKeyword.manufacturer(matcher.group(3));
            String osText = matcher.group(2);
            if (osText.contains("Android")) {
                os.name = "Android";
            } else {
                os.name = "iOS";
                device.manufacturer = "Apple";
            }
            // The version is the text after the last space, so ' Android 8.0' gives 8.
            os.version = majorVersion(osText.substring(osText.lastIndexOf(' ') + 1));
            return true;
        }
        return false;
    }

    static Set<String> unknowns = Sets.newHashSet("", "androidVersion", "unknown", "LMY47D" );
    /**
     * Group 1 is the device token after '(' or ';' and group 3 the version with '.' or '_'
     * separators: '(iPhone; CPU iPhone OS 12_1 like Mac OS X)' gives 'iPhone' and 12.
     */
    static final String iosRegex = "[(;]((iphone|ipad|ipod).*?);\\s+.*?OS\\s+([\\d._]+)";

    /**
     * Keeps the characters before the first '.' or '_', skipping spaces, so '8.1.0' gives 8 and '
     * 10_3' gives 10; a result that is not an integer, such as 'v4' or the empty text from '.5',
     * logs a warning with the whole input and gives 0.
     */
    private int majorVersion(String v) {
        if(v==null || unknowns.contains(v.trim())) return 0;
        StringBuilder str= new StringBuilder();
        for (int i = 0; i < v.length(); i++) {
            if(v.charAt(i)==' ') continue;
            if(v.charAt(i)=='.' || v.charAt(i)=='_') break;
            str.append(v.charAt(i));
        }
        try {
            return Integer.parseInt(str.toString());
        }catch (Exception e){
            log.warn("解析 {} 失败, {}", v, input);
            return 0;
        }
    }
    static final Pattern iosPattern = Pattern.compile(iosRegex, Pattern.CASE_INSENSITIVE);

    private boolean ios(String ua) {
        Matcher m = iosPattern.matcher(ua);
        if (m.find()) {
            os.name = "iOS";
            device.manufacturer = "Apple";
            os.version = majorVersion(m.group(3));
            String lowerCaseType = m.group(1).trim().toLowerCase();
            if (lowerCaseType.startsWith("i")) {
                device.manufacturer = "Apple";
                parseIOSType(lowerCaseType);
            }
            return true;
        }
        return false;
    }

    /**
     * Only reached as the last Android fallback: group 3 is an optional numeric version ended by
     * ';' and group 4 a model of word characters, spaces, '/' and '-'.
     */
    static final String androidRegex = "Android(.*?);(([\\d\\.\\-]+);)?([\\w\\s\\/-]*)";
    static final Pattern androidPattern = Pattern.compile(androidRegex, Pattern.CASE_INSENSITIVE);

    /**
     * The lazy gap takes the first number run followed by ';' as the version and everything after
     * it as the model, so 'Android 9;SM-G960F' gives 9 and 'SM-G960F'.
     */
    static final String genericOsRegex = "((Android|iOs|Iphone)\\s*(OS)?).*?([\\d.]+);(.*)";
    static final Pattern genericOsPattern = Pattern.compile(genericOsRegex, Pattern.CASE_INSENSITIVE);

    private boolean parseAndroidOrIos(String ua){
        Matcher m = genericOsPattern.matcher(ua);
        if (m.find()) {
            if("Android".equalsIgnoreCase(m.group(2))){
                os.name="Android";
            }else{
                os.name = "iOS";
                device.manufacturer = "Apple";
            }
            os.version = majorVersion(m.group(4));
            device.model = m.group(5);
            return true;
        }
        return false;
    }

    /**
     * Only these vendor browsers get named from the string; in android a Chrome-based string
     * without one is labelled ChromeBrowser.
     */
    static Pattern browserPattern =
            Pattern.compile(
                    "(UCBrowser|MZBrowser|SogouMobileBrowser|MiuiBrowser|MQQBrowser|VivoBrowser|OppoBrowser|SamsungBrowser)/([0-9\\.]+)",
                    Pattern.CASE_INSENSITIVE);

    private String input;

    /**
     * Needs 'Android ' after the first character; idx + 7 is the space after the word. For 'Linux;
     * Android 9; SM-G960F Build/PPR1) AppleWebKit/537.36 Chrome/74' the version ' 9' gives 9 and
     * the model is ' SM-G960F Build/PPR1) ', left untrimmed for findModel.
     */
    private boolean android(String ua) {
        int idx = ua.indexOf("Android ");
        if (idx > 0) {
            os.name = "Android";
            int versionIdx = ua.indexOf(";", idx + 7);
            if (versionIdx > 0) {
                String version = ua.substring(idx + 7, versionIdx);
                os.version = majorVersion(version);
                int webKitIdx = ua.indexOf("AppleWebKit", versionIdx + 1);

                // With Chrome/ present a listed vendor browser wins over the ChromeBrowser label;
                // without it the browser stays unset but the match still succeeds.
                if (webKitIdx > 0) {
                    device.model = ua.substring(versionIdx + 1, webKitIdx);
                    int chromeIdx = ua.indexOf("Chrome/", webKitIdx);
                    if (chromeIdx > 0) {
                        Matcher m = browserPattern.matcher(ua);
                        if (m.find()) {
                            browser.version = majorVersion(m.group(2));
                            browser.name = m.group(1);
                        } else {
                            browser.name = "ChromeBrowser";
                        }
                        return true;
                    }
                    return true;
                }
                int modelEndIdx = ua.indexOf(")", versionIdx);
                if (modelEndIdx > 0) {
                    device.model = ua.substring(versionIdx + 1, modelEndIdx);
                    return true;
                }
                Matcher matcher = androidPattern.matcher(ua);
                if (matcher.find()) {
                    if (matcher.group(3) != null) os.version = majorVersion(matcher.group(3));
                    device.model = matcher.group(4);
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    public String getInput() {
        return input;
    }

    private static ModelParser modelParser = new ModelParser();
    static final Pattern cheat_pattern = Pattern.compile("(java|python|curl|http)", Pattern.CASE_INSENSITIVE);

    /**
     * A null from decode ends parsing with nothing set. The MomoChat and Funshion branches return
     * early, skipping the dictionary lookup and the scripted-client check.
     */
    public void parse(String input) {
        input = decode(input);
        if (Strings.isNullOrEmpty(input)) return;

        if (input.regionMatches(true, 0, "MomoChat", 0, 8)) {
            momo(input);
            return;
        }
        if (input.regionMatches(true, 0, "Funshion", 0, 8)) {
            funshion(input);
            return;
        }
        // Stops at the first reader returning true; a reader returning false may already have set
        // os.name or the version.
        if (android(input) || ios(input) || parseAndroidOrIos(input)) {
        }

        // A dictionary hit overrides any manufacturer a reader set, Apple included; a null model
        // gives null and keeps the earlier value.
        String manufacturer = modelParser.extractManufacturer(device.model);
        if (!Strings.isNullOrEmpty(manufacturer)) device.manufacturer = manufacturer;

        // no OS recognised: flag scripted clients
        if(os.name==null){
            // Matches these words anywhere, ignoring case, so 'https' also counts; only reached
            // when no OS name was set.
            Matcher m = cheat_pattern.matcher(input);
            if(m.find()){
                device.type = me.teldedor.base.enums.DeviceType.CHEATER.name();
            }
        }
    }

    private void handleModel() {
    }

    /**
     * '%252F' is an encoded '/' whose '%' is itself encoded, so it needs two decodes, while '%2F'
     * or '%20%28' get one; URLDecoder also turns '+' into a space. Any exception, including null
     * input or a malformed escape, returns null and leaves this.input unchanged.
     */
    private String decode(String input) {
        try {
            if (input.contains("%252F")) {
                input =
                    java.net.URLDecoder.decode(
                            java.net.URLDecoder.decode(input, "UTF-8"), "UTF-8");
            } else if (input.contains("%2F") || input.contains("%20%28")) {
                input = java.net.URLDecoder.decode(input, "UTF-8");
            }
        } catch (Exception e) {
            return null;
        }
        // Kept so majorVersion warnings can quote the decoded string.
        this.input = input;
        return input;
    }
}
