package orders;

import java.util.EnumSet;

/**
 * What an order field keeps of what it shows, part by part; a part invalidated is worked out again
 * when next shown.
 */
public class ControlState {

    public enum Part {
        DISPLAYED_CONTROLS
    }

    private final EnumSet<Part> m_valid = EnumSet.noneOf(Part.class);

    public boolean isValid(Part part) {
        return m_valid.contains(part);
    }

    public void validate(Part part) {
        m_valid.add(part);
    }

    public void invalidate(Part part) {
        m_valid.remove(part);
    }
}
