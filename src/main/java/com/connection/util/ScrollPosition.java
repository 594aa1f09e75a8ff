package com.connection.util;

/**
 * Where a list was scrolled to: the first visible row and its offset.
 */
public class ScrollPosition {
    private final int m_index;
    private final int m_offset;

    public ScrollPosition(int index, int offset) {
        m_index = index;
        m_offset = offset;
    }

    public int getIndex() {
        return m_index;
    }

    public int getOffset() {
        return m_offset;
    }
}
