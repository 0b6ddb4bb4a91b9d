package app.core;

import java.util.regex.Pattern;

public interface AppConstants {
    int maxEventSizePerHour = 500;
    int maxPrefixLength = 2;
    int userAgentCacheSize = 200_000;
    int inChinaScale = 12;
    int locScale = inChinaScale + 1;
    int outChinaScale = 9;
    String keyFormat = "%s_qq_%s";
    Pattern keyPattern = Pattern.compile("(\\w+)_qq_(\\w+)");
    String tagFileName = "tag.parquet", dataDirName = "data",
        rocksDirName = "rocks";
    int historyBaseLen = 100_000, hintStepSize = 1000;
    boolean computeForeignUid = true;
    int clusterShardNum = 60;
    int maxTagSize = 100 << 20;
    int hourTagMinNum = 10, hourTagMergeStepSize = 6, maxActivitiesHours = 20;
    String shardsRootPath = "/data/impala/shards",
    shardPathPrefix = "/data/impala/shard",
    todoPath = "/data/impala/todo";
}
