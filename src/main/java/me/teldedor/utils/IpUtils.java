/*
 * Looks up IPv4 addresses in a datx database loaded lazily through City from /17monipdb.datx. It
 * also finds the local address used for outgoing traffic and converts dotted IPv4 strings to and
 * from a packed long. The database and the local address are each kept in an AtomicReference after
 * the first successful load, so later calls reuse them.
 */
package me.teldedor.utils;

import com.google.common.base.Strings;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import net.ipip.datx.City;
import net.ipip.datx.IPv4FormatException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IpUtils {

    private static final Logger log = LoggerFactory.getLogger(IpUtils.class);

    private static AtomicReference<String> address_cache = new AtomicReference<>();

    private static AtomicReference<City> city_cache = new AtomicReference<>();

    /**
     * A malformed address yields four empty strings instead of an exception. Other failures, such
     * as the database failing to load, still propagate.
     */
    public static String[] parse(String ip) {
        try {
            return getCity().find(ip);
        } catch (IPv4FormatException e) {
            return new String[]{"", "", "", ""};
        }
    }

    /**
     * There is no catch here, so any exception from find reaches the caller.
     */
    public static String[] parse(long ip) {
        return getCity().find(ip);
    }

    public static void main(String[] args) {

        System.out.println(Arrays.asList(parse("203.0.113.100")));
    }

    /**
     * If two threads load at once, compareAndSet caches only the first instance stored, but each
     * thread returns the City it built itself. Any load failure becomes a RuntimeException.
     */
    private static City getCity() {
        if (city_cache.get() != null) {
            return city_cache.get();
        } else {
            try {
                City city = new City("/17monipdb.datx");
                city_cache.compareAndSet(null, city);
                return city;
            } catch (Exception e) {
                throw new RuntimeException("failed to parse 17monipdb.datx ");
            }
        }
    }

    public static String localAddress() {
        if (address_cache.get() != null) {
            return address_cache.get();
        }
        // connecting a UDP socket sends nothing; it only selects the outgoing local interface
        try (DatagramSocket socket = new DatagramSocket()) {
            // The target comes from the probeAddress system property and defaults to 8.8.8.8. Any
            // failure returns null and leaves the cache empty, so the next call tries again.
            socket.connect(InetAddress.getByName(System.getProperty("probeAddress", "8.8.8.8")), 10002);
            String result = socket.getLocalAddress().getHostAddress();
            if (result != null) {
                address_cache.set(result);
            }
            return result;
        } catch (Exception e) {
            return null;
        }
    }


    public static long toLong(String strIp) {

        try {
            if (Strings.isNullOrEmpty(strIp))
                return 0;


            String[] items = strIp.trim().split("\\.");
            if (items.length != 4)
                return 0;

            long ip[] = new long[4];

            ip[0] = Long.parseLong(items[0]);
            ip[1] = Long.parseLong(items[1]);
            ip[2] = Long.parseLong(items[2]);
            ip[3] = 0;
            if (!"*".equals(items[3]))
                ip[3] = Long.parseLong(items[3]);

            return (ip[0] << 24) +
                    (ip[1] << 16) +
                    (ip[2] << 8) +
                    ip[3];
        } catch (Exception e) {
            log.warn("invalid ip address : {}", strIp, e);
            return 0;
        }
    }

    public static String toIP(long longIp) {
        if (longIp == 0)
            return "";
        return String.valueOf(longIp >>> 24) +
                "." +
                String.valueOf((longIp & 0x00FFFFFF) >>> 16) +
                "." +
                String.valueOf((longIp & 0x0000FFFF) >>> 8) +
                "." +
                String.valueOf(longIp & 0x000000FF);
    }

}
