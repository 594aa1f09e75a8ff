package atws.shared.ui.component;

/**
 * The render timings of a text view (its setText too), while the debug overlay is on; none when it is off.
 */
public class TextViewDebugInfo extends DebugInfoOverlay {

    public final RenderProfiler setTextTimer = new RenderProfiler();

    private TextViewDebugInfo(int color) {
        super(color);
    }

    /** The timings of a text view, or null when the debug overlay is off. */
    public static TextViewDebugInfo create(int color) {
        return DEBUG_ENABLED ? new TextViewDebugInfo(color) : null;
    }

    @Override
    public String describe() {
        return super.describe() + " t" + setTextTimer.describe();
    }
}
