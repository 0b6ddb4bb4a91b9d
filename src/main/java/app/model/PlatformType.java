package app.model;

public enum PlatformType {
    NULL,
    APP,
    WEB,
    WX_PUB;

    public static PlatformType[] copyValues() {
        return values().clone();
    }

    public static PlatformType fromName(String name) {
        return Enum.valueOf(PlatformType.class, name);
    }

    public static PlatformType fromOrdinal(int ordinal) {
        if (ordinal < 0 || ordinal >= copyValues().length)
            return NULL;
        return copyValues()[ordinal];
    }

    public static PlatformType parseOrNull(String name) {
        try {
            return fromName(name);
        } catch (Exception e) {
            return NULL;
        }
    }
}
