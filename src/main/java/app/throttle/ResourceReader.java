package app.throttle;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.common.io.ByteStreams;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class ResourceReader {
    protected String readText(String file) {
        return Joiner.on("\n").join(readLines(file));
    }

    protected List readLines(String file) {
        try {
            List sql = Lists.newArrayList();
            InputStream in = getClass().getResourceAsStream(file);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                sql.add(line);
            }
            in.close();
            return sql;
        } catch (Exception e) {
            throw new RuntimeException("read " + file + " failed. ", e);
        }
    }

    protected byte[] readBytes(String file) {
        try (InputStream in = getClass().getResourceAsStream(file)) {
            return ByteStreams.toByteArray(in);
        } catch (Exception e) {
            throw new RuntimeException("read " + file + " failed. ", e);
        }
    }
}
