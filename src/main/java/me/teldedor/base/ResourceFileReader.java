/*
 * Helpers that let subclasses load classpath resources as lines, as one joined string, or as raw
 * bytes. Names are resolved through the runtime class's getResourceAsStream, and every failure
 * becomes a RuntimeException that names the file.
 */
package me.teldedor.base;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.common.io.ByteStreams;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class ResourceFileReader {

    protected String readText(String fileName) {
        // readLine drops line terminators, so the joined text uses "\n" throughout and has no
        // trailing newline.
        Joiner joiner = Joiner.on("\n");
        return joiner.join(readLines(fileName));
    }

    protected List<String> readLines(String fileName) {
        try {
            List<String> lines = Lists.newArrayList();
            InputStream in = this.getClass().getResourceAsStream(fileName);
            // A missing resource gives a null stream, which fails here and comes out as the
            // wrapped RuntimeException; decoding uses the platform default charset.
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            String line;
            while ((line = reader.readLine()) != null) lines.add(line);
            in.close();
            return lines;
        } catch (Exception e) {
            throw new RuntimeException("read " + fileName + " failed. ", e);
        }
    }

    protected byte[] readBytes(String fileName) {
        try (InputStream is = this.getClass().getResourceAsStream(fileName)) {
            return ByteStreams.toByteArray(is);
        } catch (Exception e) {
            throw new RuntimeException("read " + fileName + " failed. ", e);
        }
    }
}
