package me.teldedor.utils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class IpUtilsTest {

    static final String[] NO_REGION = {"", "", "", ""};

    @Test
    public void dottedStringToLongAndBack() {
        long ip = IpUtils.toLong(" 203.0.113.100 ");
        assertEquals((203L << 24) + (113 << 8) + 100, ip);
        assertEquals("203.0.113.100", IpUtils.toIP(ip));
        assertEquals("255.255.255.255", IpUtils.toIP(IpUtils.toLong("255.255.255.255")));
        assertEquals(IpUtils.toLong("10.1.2.0"), IpUtils.toLong("10.1.2.*"));
        assertEquals(0, IpUtils.toLong("10.1.2"));
        assertEquals(0, IpUtils.toLong("a.b.c.d"));
        assertEquals(0, IpUtils.toLong(null));
        assertEquals("", IpUtils.toIP(0));
    }

    @Test
    public void regionOfAnAddress() {
        String[] hangzhou = {"中国", "杭州", "浙江", "移动"};
        assertArrayEquals(hangzhou, IpUtils.parse("203.0.113.100"));
        assertArrayEquals(hangzhou, IpUtils.parse(IpUtils.toLong("203.0.113.255")));
        assertArrayEquals(NO_REGION, IpUtils.parse("203.0.114.0"));
        assertArrayEquals(NO_REGION, IpUtils.parse(0L));
        // text that is not an IPv4 address
        assertArrayEquals(NO_REGION, IpUtils.parse("999.1.1.1"));
        assertArrayEquals(NO_REGION, IpUtils.parse("::1"));
        assertArrayEquals(NO_REGION, IpUtils.parse((String) null));
    }

    @Test
    public void localAddressTowardsTheProbeAddress() {
        // the build points the probe at 127.0.0.1, so the outward interface is the loopback
        assertEquals("127.0.0.1", System.getProperty("probeAddress"));
        assertEquals("127.0.0.1", IpUtils.localAddress());
    }

    @Test
    public void mainPrintsTheRegion() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true, "UTF-8"));
        try {
            IpUtils.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertEquals(Arrays.asList("中国", "杭州", "浙江", "移动").toString(),
                new String(buffer.toByteArray(), StandardCharsets.UTF_8).trim());
    }
}
