package app.model;

public enum ProbeKind {
    NULL;

    public static ProbeKind[] copyValues() {
        return values().clone();
    }

    public static ProbeKind fromName(String name) {
        return Enum.valueOf(ProbeKind.class, name);
    }

    public static ProbeKind fromOrdinal(int ordinal) {
        if (ordinal < 0 || ordinal >= copyValues().length)
            return NULL;
        return copyValues()[ordinal];
    }

    public static ProbeKind parseOrNull(String name) {
        try {
            return fromName(name);
        } catch (Exception e) {
            return NULL;
        }
    }
}
