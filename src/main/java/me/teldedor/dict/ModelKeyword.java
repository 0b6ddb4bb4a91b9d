/*
 * Builds, once, a dictionary from a resource whose lines pair a manufacturer name with a
 * '|'-separated model list, plus a few fixed aliases. manufacturer normalises a brand string to
 * its canonical name, and findModel maps a raw model string to the manufacturer that lists it.
 * Both call load while the volatile flag is false; load is synchronized and rechecks the flag, so
 * the maps fill only once.
 */
package me.teldedor.dict;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import me.teldedor.base.ResourceFileReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModelKeyword extends ResourceFileReader {
    private static final Logger log = LoggerFactory.getLogger(ModelKeyword.class);
    private static Map<String, Pattern> patternMap = Maps.newHashMap();
    private static Map<String, String> modelMap = Maps.newHashMap();
    private static Map<String, String> manufacturerMap = Maps.newHashMap();
    private static volatile boolean loaded = false;

    private static ModelKeyword instance = new ModelKeyword();

    public ModelKeyword() {
        load();
    }

    public static ModelKeyword getInstance() {
        return instance;
    }

    /**
     * Trims and lowercases before lookup, so 'IPhone ' hits the 'iphone' alias and gives 'Apple';
     * an unknown key comes back in that lowercase form, never null, and a null key throws.
     */
    public String manufacturer(String key) {
        if (!loaded) load();
        key = key.trim().toLowerCase();
        if (manufacturerMap.containsKey(key)) return manufacturerMap.get(key);
        return key;
    }

    private synchronized void load() {
        if (loaded) return;
        List<String> lines = readLines("/model_secret.txt");
        Set<String> manu = Sets.newHashSet("Huawei", "Samsung", "Coolpad", "Lenovo", "Micromax", "ZTE");

        // These aliases go in before the resource entries, so a resource name that normalises to
        // the same key replaces them.
        manufacturerMap.put("360", "Q360");
        manufacturerMap.put("iphone", "Apple");
        manufacturerMap.put("la-s35", "xiaolajiao");
        manufacturerMap.put("la-s31", "xiaolajiao");
        manufacturerMap.put("smartisan", "Smartisan");
        manufacturerMap.put("bird", "Bird");

        // lines alternate: manufacturer name, then its models separated by '|'
        for (int i = 0; i < lines.size(); i += 2) {
            String name = lines.get(i).trim().replaceAll("==", "");
            // Each name is stored under two lowercase spellings: here '(' becomes '-' and ')' is
            // dropped, and below whitespace runs become '-', so 'Sony Ericsson' is also found as
            // 'sony-ericsson'.
            manufacturerMap.put(
                    name.replaceAll("\\(", "-").replaceAll("\\)", "").toLowerCase(), name);
            manufacturerMap.put(name.replaceAll("\\s+", "-").toLowerCase(), name);

            // Reading i + 1 requires the resource to have an even number of lines.
            String models = lines.get(i + 1).trim();
            Arrays.stream(models.split("\\|"))
                    .forEach(
                            s -> {
                                // A model listed under several manufacturers keeps the first one
                                // read.
                                if (!modelMap.containsKey(s)) modelMap.put(s, name);
                            });
        }

        log.info("manufacturer : {} , models : {}", manufacturerMap.size(), modelMap.size());
        loaded = true;
    }

    static String[] candidates = {
        "Huawei", "Xiaomi", "Coolpad", "Lenovo", "Sony Ericsson", "ZTE", "HTC", "Panasonic", "Sony",
        "Vivo", "Oppo"
    };

    /**
     * Returns the manufacturer name stored for the model, or null.
     */
    public String findModel(String rawModel) {
        if (!loaded) load();
        if (rawModel == null || rawModel.trim().isEmpty()) return null;
        {
            // Text before 'Build' minus the character just before it is tried first, so 'MI 6
            // Build/OPR1' tries the key 'MI 6'.
            int tryIdx = rawModel.indexOf("Build");
            if (tryIdx > 0) {
                String key = rawModel.substring(0, tryIdx - 1).trim();
                if (modelMap.containsKey(key)) {
                    return modelMap.get(key);
                }
            }
        }

        String[] items = rawModel.trim().split("\\s+");
        String key = "";
        boolean first = true;
        // Grows a key over at most four tokens, skipping ones ending in ';' and giving up at a
        // 'Build' token; after each step it tries the key, vendor-prefixed forms while the key is
        // one token, then the key minus its last character, so 'P10s' also tries 'P10'.
        for (int i = 0; i < items.length && i < 4; ++i) {
            if (items[i].endsWith(";")) continue;
            if (items[i].startsWith("Build")) return null;
            if (key.isEmpty()) key += items[i];
            else {
                first = false;
                key += " " + items[i];
            }
            if (modelMap.containsKey(key)) {
                return modelMap.get(key);
            }
            if (first) {
                if (key.startsWith("HUAWEI")) {
                    String key2 = key.replace("HUAWEI", "HUAWEI ");
                    if (modelMap.containsKey(key2)) return modelMap.get(key2);
                } else {
                    String key2 = "HUAWEI " + key;
                    if (modelMap.containsKey(key2)) return modelMap.get(key2);
                    key2 = "Coolpad " + key;
                    if (modelMap.containsKey(key2)) return modelMap.get(key2);
                    key2 = "OPPO " + key;
                    if (modelMap.containsKey(key2)) return modelMap.get(key2);
                }
            }

            {
                String shortened = key.substring(0, key.length() - 1);
                if (modelMap.containsKey(shortened)) return modelMap.get(shortened);
            }
        }
        return null;
    }
}
