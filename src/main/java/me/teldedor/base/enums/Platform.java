/*
 * Ad platform identifiers, with na as the fallback for unknown ordinals or names; DailyModel
 * stores them by ordinal.
 */
package me.teldedor.base.enums;

/**
 * Appending keeps stored ordinals valid; inserting or reordering would make old records decode to
 * different platforms.
 */
public enum Platform {
    na,
    google_mobile,
    sohu,
    tencent,
    adview,
    sina,
    gdt,
    inmobi,
    letv,
    iqiyi,
    adin,
    funadx,
    google,
    lingji,
    youku,
    baidu,
    taobao,
    tencent_brand,
    xiaomi,
    toutiao,
    allyes,
    mangotv,
    momo,
    weibo,
    xunfei,
    vam,
    acelink,
    new_acelink,
    baofeng,
    ipmp,
    optimus,
    meitu,
    momoshen,
    jiatou,
    bestv,
    smartad,
    baofengrtb,
    dangbei,

    ;

    public static Platform valueOf(int ordinal) {
        if (ordinal < 0 || ordinal >= Platform.values().length) return na;
        return Platform.values()[ordinal];
    }

    /**
     * Enum.valueOf throws for a null or unmatched name, and both cases map to na.
     */
    public static Platform from(String name){
        try {
            return Platform.valueOf(name);
        } catch (Exception e){
            return na;
        }
    }
}
