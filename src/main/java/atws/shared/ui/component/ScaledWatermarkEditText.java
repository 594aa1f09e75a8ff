/*
 * An EditText that shrinks its hint to fit the width while the field is empty. Each measure pass
 * restores the original text size, then fits the hint if there is no text. Text and focus changes
 * request a new layout so the fitting runs again.
 */
package atws.shared.ui.component;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.View;

import atws.shared.util.ViewUtils;

public class ScaledWatermarkEditText extends AppCompatEditText {
    private float baseTextSize;
    /**
     * This minimum size for hint fitting is passed to ViewUtils.fitHintText as is.
     */
    private float minHintTextSize = 7;

    public ScaledWatermarkEditText(Context context) {
        super(context);
    }

    public ScaledWatermarkEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaledWatermarkEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start,
                                 int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Fitting happens only in onMeasure, so a layout is requested here to make it run again.
        requestLayout();
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first pass captures the original text size. Later passes restore it, so a shrunk
        // hint size never carries over to typed text.
        if (baseTextSize == 0) {
            baseTextSize = getPaint().getTextSize();
        } else {
            getPaint().setTextSize(baseTextSize);
        }

        if (getText().length() == 0) {
            // The width comes straight from the measure spec, before the padding is removed.
            int viewWidth = View.MeasureSpec.getSize(widthMeasureSpec);

            if (!isInEditMode()) {
                int textWidth = viewWidth - getPaddingLeft() - getPaddingRight();
                ViewUtils.fitHintText(this, getHint(), textWidth, minHintTextSize);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
