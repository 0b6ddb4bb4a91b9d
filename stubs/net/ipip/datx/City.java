// Stand-in for net.ipip.datx.City, the ipip.net IP region database reader (served by no registry).
package net.ipip.datx;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the ipip.net region database reader (net.ipip.datx is served by no registry).
 * It reads its own plain table from a class path resource, one range a line, fields split by tabs:
 * <pre>
 * first-ip  last-ip  country  city  province  isp
 * </pre>
 * Empty lines and lines starting with '#' are skipped. An address that no range holds gets empty fields.
 */
public class City {

    private static final int FIELDS = 4;

    // first address of each range -> {last address, fields...}
    private final TreeMap<Long, Object[]> ranges = new TreeMap<>();

    public City(String resource) throws IOException {
        InputStream in = City.class.getResourceAsStream(resource);
        if (in == null) throw new FileNotFoundException(resource);
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().isEmpty() || line.startsWith("#")) continue;
                String[] items = line.split("\t");
                String[] fields = new String[FIELDS];
                Arrays.fill(fields, "");
                for (int i = 0; i < FIELDS && i + 2 < items.length; i++) fields[i] = items[i + 2].trim();
                try {
                    ranges.put(toLong(items[0].trim()), new Object[]{toLong(items[1].trim()), fields});
                } catch (IPv4FormatException e) {
                    throw new IOException("bad range in " + resource + ": " + line, e);
                }
            }
        }
    }

    public String[] find(String ip) throws IPv4FormatException {
        return find(toLong(ip));
    }

    public String[] find(long ip) {
        Map.Entry<Long, Object[]> entry = ranges.floorEntry(ip);
        if (entry != null && ip <= (Long) entry.getValue()[0]) {
            return ((String[]) entry.getValue()[1]).clone();
        }
        String[] empty = new String[FIELDS];
        Arrays.fill(empty, "");
        return empty;
    }

    private static long toLong(String ip) throws IPv4FormatException {
        String[] parts = ip == null ? new String[0] : ip.trim().split("\\.", -1);
        if (parts.length != 4) throw new IPv4FormatException(ip);
        long value = 0;
        for (String part : parts) {
            if (part.isEmpty() || part.length() > 3 || !part.chars().allMatch(Character::isDigit)) {
                throw new IPv4FormatException(ip);
            }
            int octet = Integer.parseInt(part);
            if (octet > 255) throw new IPv4FormatException(ip);
            value = (value << 8) | octet;
        }
        return value;
    }
}
