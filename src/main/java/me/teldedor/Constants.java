/*
 * Compile-time settings shared across the package: cache sizes, ID scales, tag key layout, file
 * names, tagging and cluster parameters, and local data paths.
 */
package me.teldedor;

import java.util.regex.Pattern;

public interface Constants {

    /**user agent cache size*/
    int USER_AGENT_CACHE_SIZE = 200000;

    /*
    ID格式的配置参数
     */
    int IN_CHINA_SCALE = 12;
    int LOC_SCALE = 13;
    int OUT_CHINA_SCALE = 9;
    String TAG_KEY_FORMAT = "%s_qq_%s";
    /**
     * Inverse of TAG_KEY_FORMAT: formatting "a" and "b" gives "a_qq_b", and the two groups capture
     * them back. Because \w also matches underscores, the first group extends to the last "_qq_".
     */
    Pattern TAG_KEY_PATTERN = Pattern.compile("(\\w+)_qq_(\\w+)");
    /*
    文件命名相关的配置参数
     */
    String TAG_FILE_NAME = "tag.parquet";
    String DATA_FILE_NAME = "data";
    String ROCK_FILE_NAME = "rocks";

    /*
    打标签相关的配置参数
     */
    int HINT_STEP_SIZE = 1000;
    boolean COMPUTE_FOREIGN_UID = true;

    /*
    集群相关的配置参数
     */
    int CLUSTER_SHARD_NUM = 60;


    /*
    紧凑标签相关的配置参数
     */
    int HISTORY_BASE_LEN = 100000;
    int MAX_PREFIX_LENGTH = 2;

    int MAX_EVENT_SIZE_PER_HOUR = 500;
    /*
    小时标签相关的配置参数
     */
    int HOUR_TAG_MIN_NUM = 10;
    int HOUR_TAG_MERGE_STEP_SIZE = 6;
    int MAX_TAG_SIZE = 100 * 1024 * 1024; //最大

    /*
    活跃天数相关的配置参数
     */
    int MAX_ACTIVITIES_HOURS = 20;

    /*
    文件路径相关配置
     */
    String LOCAL_DATA_DIR = "/data/impala/shards";
    String SHARD_FILE = "/data/impala/shard";
    String DAY_TO_ADD_DIR = "/data/impala/todo";
}
