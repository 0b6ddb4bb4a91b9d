package app.model;

public enum DeviceType2 {
    NULL,
    IPHONE,
    IPAD,
    IPOD,
    APAD,
    APHONE,
    ATV,
    ITV,
    AGAME,
    IGAME,
    CHEATER;

    public static DeviceType2[] copyValues() {
        return values().clone();
    }

    public static DeviceType2 fromName(String name) {
        return Enum.valueOf(DeviceType2.class, name);
    }

    public static DeviceType2 fromOrdinal(int ordinal) {
        if (ordinal < 0 || ordinal >= copyValues().length)
            return NULL;
        return copyValues()[ordinal];
    }

    public static DeviceType2 parseOrNull(String name) {
        try {
            return fromName(name);
        } catch (Exception e) {
            return NULL;
        }
    }
}
