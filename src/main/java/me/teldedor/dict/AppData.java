/*
 * Loads a resource of whitespace-separated name and number pairs once into two static maps and
 * answers lookups both ways: index turns a name into its number (0 if unknown) and name turns a
 * number back into a name ("" if unknown). Lines that fail to split or parse are logged and
 * skipped.
 */
package me.teldedor.dict;

import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import me.teldedor.base.ResourceFileReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppData extends ResourceFileReader {
    private static final Logger log = LoggerFactory.getLogger(AppData.class);
    private static final Map<String, Integer> appOrder = Maps.newHashMap();
    private static final Map<Integer, String> orderApp = Maps.newHashMap();
    private static volatile boolean loaded = false;
    /**
     * Declared after the maps and the flag so they are already initialised when this constructor
     * runs load; placed above them, load would meet null maps.
     */
    private static AppData instance = new AppData();

    public static AppData getInstance() {
        return instance;
    }

    private AppData() {
        load();
    }

    private synchronized void load() {
        if (loaded) return;
        long startAt = System.currentTimeMillis();
        List<String> lines = readLines("/app_secret.txt");
        assert lines != null;
        for (String line : lines) {
            try {
                String[] items = line.trim().split("\\s+");
                int value = Integer.parseInt(items[1]);
                appOrder.put(items[0], value);
                // Duplicate numbers keep the first name read while duplicate names keep the last
                // number, so for lines 'a 1' and 'b 1' name(1) gives 'a' and both names give 1.
                orderApp.putIfAbsent(value, items[0]);
            } catch (Exception e) {
                log.warn("[" + line + "] failed !!!", e);
            }
        }
        loaded = true;
    }

    public String name(Integer idx) {
        if (!loaded) load();
        String value = orderApp.get(idx);
        if (value != null) return value;
        return "";
    }

    public int index(String name) {
        if (!loaded) load();
        Integer val = appOrder.get(name);
        if (val != null) return val;
        return 0;
    }
}
