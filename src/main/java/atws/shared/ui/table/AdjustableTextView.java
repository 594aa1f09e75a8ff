package atws.shared.ui.table;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A text that fits its width: its size shrinks, down to a third of the largest size, until the one-line text fits.
 */
public class AdjustableTextView extends TextView {
    private float m_maxTextSize;

    public AdjustableTextView(Context context) {
        this(context, null);
    }

    public AdjustableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_maxTextSize = getTextSize();
        setSingleLine();
    }

    /**
     * The width (pixels) the text needs: the view is at least that wide, so the rows' values line up.
     */
    public void setContentWidth(int width) {
        int min = width + getCompoundPaddingLeft() + getCompoundPaddingRight();
        if (min != getMinimumWidth()) {
            setMinWidth(min);
        }
    }

    public float getMaxTextSize() {
        return m_maxTextSize;
    }

    /**
     * Sets the largest text size, in pixels.
     */
    public void setMaxTextSize(float size) {
        m_maxTextSize = size;
        adjustTextSize(getWidth());
    }

    /**
     * Fits the text to the width: the largest size at which it fits.
     */
    public void adjustTextSize(int width) {
        int available = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        float size = m_maxTextSize;
        if (available > 0) {
            float min = m_maxTextSize / 3;
            getPaint().setTextSize(size);
            while (size > min && getPaint().measureText(getText().toString()) > available) {
                size -= 1;
                getPaint().setTextSize(size);
            }
        }
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        if (width != oldWidth) {
            adjustTextSize(width);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (m_maxTextSize > 0) {
            adjustTextSize(getWidth());
        }
    }
}
