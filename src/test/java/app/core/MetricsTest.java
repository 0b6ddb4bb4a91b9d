package app.core;

import com.codahale.metrics.MetricRegistry;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import store.Metrics2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Both metrics registries; app.core.Metrics logs every 45 s, store.Metrics2 sends to Graphite every
 * minute when the node setting is given (here a plain socket on this machine stands for Graphite).
 */
public class MetricsTest {

    static ServerSocket graphite;

    @BeforeClass
    public static void settings() throws Exception {
        graphite = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
        graphite.setSoTimeout(90_000);
        System.setProperty("node", "test-node");
        System.setProperty("graphiteHost", "127.0.0.1");
        System.setProperty("graphitePort", String.valueOf(graphite.getLocalPort()));
    }

    @AfterClass
    public static void close() throws Exception {
        graphite.close();
    }

    @Test
    public void helpersRegisterEachNameOnce() {
        assertSame(Metrics.counter2(MetricsTest.class, "a", "b"), Metrics.counter2(MetricsTest.class, "a", "b"));
        assertSame(Metrics.meter2(MetricsTest.class, "m"), Metrics.getRegistry().getMeters().get("app.core.MetricsTest.m"));
        assertSame(Metrics.timer2(MetricsTest.class, "t"), Metrics.getRegistry().getTimers().get("app.core.MetricsTest.t"));
        assertSame(Metrics.histogram2(MetricsTest.class, "h"), Metrics.getRegistry().getHistograms().get("app.core.MetricsTest.h"));
        assertSame(Metrics2.newCounter(MetricsTest.class, "c"), Metrics2.getRegistry().getCounters().get("app.core.MetricsTest.c"));
        assertSame(Metrics2.newMeter(MetricsTest.class, "m"), Metrics2.getRegistry().getMeters().get("app.core.MetricsTest.m"));
        assertSame(Metrics2.newTimer(MetricsTest.class, "t"), Metrics2.getRegistry().getTimers().get("app.core.MetricsTest.t"));
        assertSame(Metrics2.newHistogram(MetricsTest.class, "h"), Metrics2.getRegistry().getHistograms().get("app.core.MetricsTest.h"));
    }

    @Test(timeout = 120_000)
    public void reportersSendTheCounts() throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true, "UTF-8"));
        try {
            Metrics.counter2(MetricsTest.class, "logged").inc(3);
            Metrics2.newCounter(MetricsTest.class, "graphed").inc(4);
            String line = "";
            try (Socket socket = graphite.accept();
                 BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                while (!line.startsWith("test-node.app.core.MetricsTest.graphed.count ")) line = reader.readLine();
            }
            assertEquals("4", line.split(" ")[1]);
            // the log reporter's first report came 15 s before Graphite's
            assertTrue(new String(log.toByteArray(), StandardCharsets.UTF_8)
                    .contains("type=COUNTER, name=" + MetricRegistry.name(MetricsTest.class, "logged") + ", count=3"));
        } finally {
            System.setErr(err);
        }
    }
}
