package app.model;

public enum OsType {
    NULL,
    IOS,
    Android;

    public static OsType[] copyValues() {
        return values().clone();
    }

    public static OsType fromName(String name) {
        return Enum.valueOf(OsType.class, name);
    }

    public static OsType fromOrdinal(int ordinal) {
        if (ordinal < 0 || ordinal >= copyValues().length)
            return NULL;
        return copyValues()[ordinal];
    }

    public static OsType parseOrNull(String name) {
        try {
            return fromName(name);
        } catch (Exception e) {
            return NULL;
        }
    }
}
