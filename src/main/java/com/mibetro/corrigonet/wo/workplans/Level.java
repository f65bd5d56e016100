package com.mibetro.corrigonet.wo.workplans;

/**
 * Level of a work plan item below the root work order. The ids must match the server's "l"
 * attribute.
 */
public enum Level {

    /**
     * Directly under the root work order; only this level can have children of its own.
     */
    CHILD       (1),
    /**
     * Only the ids cross the protocol, so constants may be reordered but their numbers must not
     * change.
     */
    GRANDCHILD  (2);

    private final int _levelId;

    Level(int levelId) {
        _levelId = levelId;
    }

    public int toInt() {
        return _levelId;
    }

    /**
     * An unknown id, such as 0 or 3, throws instead of returning null.
     */
    public static Level fromInt(int levelId) {
        for (Level level : Level.values()) {
            if (level.toInt() == levelId) {
                return level;
            }
        }
        throw new RuntimeException("Work plan level not found!");
    }
}
