package app.model;

public enum ActionType {
    NULL,
    CLICK,
    VIEW,
    BUY;

    public static ActionType[] copyValues() {
        return values().clone();
    }

    public static ActionType fromName(String name) {
        return Enum.valueOf(ActionType.class, name);
    }

    public static ActionType fromOrdinal(int ordinal) {
        if (ordinal < 0 || ordinal >= copyValues().length)
            return NULL;
        return copyValues()[ordinal];
    }

    public static ActionType parseOrNull(String name) {
        try {
            return fromName(name);
        } catch (Exception e) {
            return NULL;
        }
    }
}
