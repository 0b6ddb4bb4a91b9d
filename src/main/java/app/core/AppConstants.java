package app.core;

import java.util.regex.Pattern;

public interface AppConstants {
    int maxBatchSize = 500;
    int replicaCount = 2;
    int maxRowsPerFile = 200_000;
    int retentionMonths = 12;
    int retentionHours = retentionMonths + 1;
    int shardBits = 9;
    String keyFormat = "%s_qq_%s";
    Pattern keyPattern = Pattern.compile("(\\w+)_qq_(\\w+)");
    String tagFileName = "tag.parquet", dataDirName = "data",
        rocksDirName = "rocks";
    int maxCacheEntries = 100_000, batchFlushSize = 1000;
    boolean compressionEnabled = true;
    int flushIntervalSeconds = 60;
    int maxFileBytes = 100 << 20;
    int maxRetries = 10, threadCount = 6, queueCapacity = 20;
    String shardsRootPath = "/data/impala/shards",
    shardPathPrefix = "/data/impala/shard",
    todoPath = "/data/impala/todo";
}
