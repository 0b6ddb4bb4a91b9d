package app.model;

public enum AdSource {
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
    dangbei;

    public static AdSource[] copyValues() {
        return values().clone();
    }

    public static AdSource fromName(String name) {
        return Enum.valueOf(AdSource.class, name);
    }

    public static AdSource fromOrdinal(int ordinal) {
        if (ordinal < 0 || ordinal >= copyValues().length)
            return na;
        return copyValues()[ordinal];
    }

    public static AdSource parseOrNull(String name) {
        try {
            return fromName(name);
        } catch (Exception e) {
            return na;
        }
    }
}
