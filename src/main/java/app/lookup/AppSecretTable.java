/*
 * Loads a name-to-id table from the classpath resource "/app_secret.txt" once, into two static
 * maps, and answers lookups in both directions. Each line holds a name and an integer id separated
 * by whitespace. Both lookups call load() first if loading has not finished. Unknown ids give ""
 * and unknown names give 0.
 */
package app.lookup;

import app.throttle.ResourceReader;

import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppSecretTable extends ResourceReader {
    private static final Logger log = LoggerFactory.getLogger(AppSecretTable.class);
    private static final Map<String, Integer> nameToId = Maps.newHashMap();
    private static final Map<Integer, String> idToName = Maps.newHashMap();
    private static volatile boolean loaded = false;
    private static AppSecretTable instance = new AppSecretTable();

    public static AppSecretTable getInstance() {
        return instance;
    }

    private AppSecretTable() {
        load();
    }

    private synchronized void load() {
        if (loaded) return;
        long t = System.currentTimeMillis();
        List<String> lines = readLines("/app_secret.txt");
        assert lines != null;
        for (String line : lines) {
            try {
                // A line with fewer than two tokens or a non-integer id throws here; the warning
                // at the catch skips that line and loading continues.
                String[] items = line.trim().split("\\s+");
                int appId = Integer.parseInt(items[1]);
                // For a repeated name the last id read wins, while putIfAbsent below keeps the
                // first name read for a repeated id.
                nameToId.put(items[0], appId);
                idToName.putIfAbsent(appId, items[0]);
            } catch (Exception e) {
                log.warn("[" + line + "] failed !!!", e);
            }
        }
        loaded = true;
    }

    public String nameOf(Integer id) {
        if (!loaded) load();
        String n = idToName.get(id);
        if (n != null) return n;
        return "";
    }

    public int idOf(String name) {
        if (!loaded) load();
        Integer id = nameToId.get(name);
        if (id != null) return id;
        return 0;
    }


}
