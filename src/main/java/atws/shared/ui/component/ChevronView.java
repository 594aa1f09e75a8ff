package atws.shared.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows a chevron that points the way a row opens or closes.
 */
public class ChevronView extends ImageView {
    private final ChevronDrawable m_chevron;

    public ChevronView(Context context) {
        this(context, null);
    }

    public ChevronView(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_chevron = new ChevronDrawable(ChevronDrawable.Direction.DOWN, context);
        setImageDrawable(m_chevron);
    }

    public void setDirection(ChevronDrawable.Direction direction) {
        m_chevron.setDirection(direction);
        invalidate();
    }
}
