package atws.shared.activity.partitions;

/**
 * One slice of a section's pie: its share (0..1) of the whole, its colour and its legend texts.
 */
public class PieSlice {
    private final double m_fraction;
    private final int m_color;
    private final String m_caption;

    public PieSlice(double fraction, int color, String caption) {
        m_fraction = fraction;
        m_color = color;
        m_caption = caption;
    }

    public double getFraction() {
        return m_fraction;
    }

    public int getColor() {
        return m_color;
    }

    public String getCaption() {
        return m_caption;
    }

    /**
     * The share as a whole percentage, e.g. 0.256 gives "26%".
     */
    public String getPercentText() {
        return Math.round(m_fraction * 100) + "%";
    }
}
