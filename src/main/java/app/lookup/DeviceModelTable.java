/*
 * Builds, once, a static map from device model strings to manufacturer names out of the resource
 * "/model_secret.txt", and guesses a manufacturer from free-form device text. The resource is read
 * as pairs of lines: a manufacturer line, possibly wrapped in "==", followed by a "|"-separated
 * list of models. load also fills an alias map with lowercased forms of each manufacturer plus a
 * few fixed entries, which normalizeAlias reads. manufacturerOf first tries the text before
 * "Build", then grows a space-joined prefix of up to four tokens and tests several variants of it.
 */
package app.lookup;

import app.throttle.ResourceReader;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceModelTable extends ResourceReader {
    private static final Logger log = LoggerFactory.getLogger(DeviceModelTable.class);
    private static Map<String, String> mm = Maps.newHashMap();
    private static Map<String, String> modelToManufacturer = Maps.newHashMap();
    private static Map<String, String> aliasToName = Maps.newHashMap();
    private static volatile boolean loaded = false;
    private static DeviceModelTable instance = new DeviceModelTable();
    static String manufacturers[] = new String[]{"Huawei", "Xiaomi", "Coolpad", "Lenovo", "Sony Ericsson", "ZTE", "HTC", "Panasonic", "Sony", "Vivo", "Oppo"};

    public DeviceModelTable() {
        load();
    }

    public static DeviceModelTable getInstance() {
        return instance;
    }

    /**
     * Trims and lowercases before lookup, so unknown aliases come back in that form: "  Bird "
     * becomes "Bird" through the fixed entry, while " Foo " becomes "foo". A null text throws
     * NullPointerException.
     */
    public String normalizeAlias(String text) {
        if (!loaded) load();
        text = text.trim().toLowerCase();
        if (aliasToName.containsKey(text)) {
            return aliasToName.get(text);
        } else {
            return text;
        }
    }

    private synchronized void load() {
        if (loaded) return;
        List<String> lines = readLines("/model_secret.txt");
        Sets.newHashSet("Huawei", "Samsung", "Coolpad", "Lenovo", "Micromax", "ZTE");
        aliasToName.put("360", "Q360");
        aliasToName.put("iphone", "Apple");
        aliasToName.put("la-s35", "xiaolajiao");
        aliasToName.put("la-s31", "xiaolajiao");
        aliasToName.put("smartisan", "Smartisan");
        aliasToName.put("bird", "Bird");
        // Steps two lines at a time, so the line count must be even; with an odd count,
        // lines.get(i + 1) throws IndexOutOfBoundsException on the last pair.
        for (int i = 0; i < lines.size(); i = i + 2) {
            String manufacturer = lines.get(i).trim().replaceAll("==", "");
            // Registers two alias keys per manufacturer. "Foo(Bar)" gives "foo-bar" here, and
            // "Sony Ericsson" gives "sony ericsson" here and "sony-ericsson" on the next line.
            aliasToName.put(manufacturer.replaceAll("\\(", "-").replaceAll("\\)", "").toLowerCase(), manufacturer);
            aliasToName.put(manufacturer.replaceAll("\\s+", "-").toLowerCase(), manufacturer);
            String models = lines.get(i + 1);
            Arrays.stream(models.trim().split("\\|")).forEach(model -> {
                // When a model is listed under several manufacturers, the first one read keeps it.
                if (!modelToManufacturer.containsKey(model)) modelToManufacturer.put(model, manufacturer);
            });
        }
        log.info("manufacturer : {} , models : {}", aliasToName.size(), modelToManufacturer.size());
        loaded = true;
    }

    /**
     * Returns null for null or blank input and when no candidate matches.
     */
    public String manufacturerOf(String deviceModel) {
        if (!loaded) load();
        if (deviceModel == null || deviceModel.trim().isEmpty()) return null;
        int s = deviceModel.indexOf("Build");
        if (s > 0) {
            // substring(0, s - 1) drops the character just before "Build". For " MI 3W
            // Build/KOT49H) ", s is 7, so the candidate becomes " MI 3W", which trims to "MI 3W".
            String prefixModel = deviceModel.substring(0, s - 1).trim();
            if (modelToManufacturer.containsKey(prefixModel)) {
                return modelToManufacturer.get(prefixModel);
            }
        }
        String[] items = deviceModel.trim().split("\\s+");
        boolean firstTry = true;
        String lastTry = "";
        // Joins tokens with single spaces, looking at no more than the first four. Tokens ending
        // in ";" are skipped, and a token starting with "Build" ends the search with null.
        for (int i = 0; i < items.length && i < 4; i++) {
            if (items[i].endsWith(";")) {
                continue;
            }
            if (items[i].startsWith("Build")) return null;
            if (lastTry.isEmpty()) {
                lastTry += items[i];
            } else {
                firstTry = false;
                lastTry = lastTry + " " + items[i];
            }
            if (modelToManufacturer.containsKey(lastTry)) return modelToManufacturer.get(lastTry);
            // firstTry stays true only while lastTry holds a single token. In that case the brand
            // variants are tried: "HUAWEIP9" is retried as "HUAWEI P9", and any other token is
            // retried with a "HUAWEI ", "Coolpad " or "OPPO " prefix.
            if (firstTry) {
                if (lastTry.startsWith("HUAWEI")) {
                    String ml = lastTry.replace("HUAWEI", "HUAWEI ");
                    if (modelToManufacturer.containsKey(ml)) {
                        return modelToManufacturer.get(ml);
                    }
                } else {
                    String huaweiTry = "HUAWEI " + lastTry;
                    if (modelToManufacturer.containsKey(huaweiTry)) {
                        return modelToManufacturer.get(huaweiTry);
                    }
                    String coolpadTry = "Coolpad " + lastTry;
                    if (modelToManufacturer.containsKey(coolpadTry)) {
                        return modelToManufacturer.get(coolpadTry);
                    }

                    String oppoTry = "OPPO " + lastTry;
                    if (modelToManufacturer.containsKey(oppoTry)) {
                        return modelToManufacturer.get(oppoTry);
                    }
                }
            }
            // Retries without the last character, which matches a prefix with one trailing
            // character, e.g. "MI 3W)" as "MI 3W".
            String shortened = lastTry.substring(0, lastTry.length() - 1);
            if (modelToManufacturer.containsKey(shortened)) return modelToManufacturer.get(shortened);
        }
        return null;
    }
}
