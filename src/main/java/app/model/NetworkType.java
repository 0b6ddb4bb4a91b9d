package app.model;

public enum NetworkType {
    NULL,
    wifi,
    g2,
    g3,
    g4,
    g5;

    public static NetworkType[] copyValues() {
        return values().clone();
    }

    public static NetworkType fromName(String name) {
        return Enum.valueOf(NetworkType.class, name);
    }

    public static NetworkType fromOrdinal(int ordinal) {
        if (ordinal < 0 || ordinal >= copyValues().length)
            return NULL;
        return copyValues()[ordinal];
    }

    public static NetworkType parseOrNull(String name) {
        try {
            return fromName(name);
        } catch (Exception e) {
            return NULL;
        }
    }
}
