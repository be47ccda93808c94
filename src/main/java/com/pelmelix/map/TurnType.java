package com.pelmelix.map;

/**
 * Turn codes of a voice point's value that SoundUtils treats specially (see its turnMap: 1 left,
 * 2 right, 3 left lane, 4 right lane, 5 from the left, 6 from the right, 7 U-turn, 8 middle lane).
 */
public enum TurnType {
    ALONE_LEFT_N(3),
    ALONE_RIGHT_N(4),
    ARRIVE_TARGET(9);

    private final int index;

    TurnType(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
