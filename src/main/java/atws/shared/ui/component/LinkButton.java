/*
 * A NewButton that can draw a right-pointing chevron near its right edge, switched on by a boolean
 * style attribute. The chevron is drawn after the superclass paints the background and text, on
 * the canvas NewButton kept from that draw. The text area is narrowed by half the text height so
 * the text does not run into the chevron.
 */
package atws.shared.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;

import atws.shared.R;
import atws.shared.util.ViewUtils;

public class LinkButton extends NewButton {
    private final ChevronDrawable chevronDrawable = new ChevronDrawable();
    private boolean drawChevron;

    public LinkButton(Context context) {
        super(context);
    }

    public LinkButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinkButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(drawChevron) {
            drawChevronIcon();
        }
    }

    private void drawChevronIcon() {
        // Integer arithmetic sets the chevron box to 2*size, centered half a height in from the
        // right edge. With height 50: size = 10, the center is at (width-25, 25), and the bounds
        // are (width-35, 15, width-15, 35).
        int size = Math.round(getHeight() / 5);
        int centerX = Math.round(getWidth() - (getHeight() / 2));
        int centerY = Math.round(getHeight() / 2);
        if(isEnabled()) {
            chevronDrawable.setColor(getForegroundColor());
        } else {
            chevronDrawable.setColor(getDisabledForegroundColor());
        }
        chevronDrawable.setDirection(ChevronDrawable.Direction.RIGHT);
        chevronDrawable.setBounds(centerX - size, centerY - size, centerX + size, centerY + size);
        // This uses the canvas NewButton saved in onDraw, so it is only valid while a draw is in
        // progress.
        chevronDrawable.draw(getCanvas());
    }

    @Override
    protected void adjustTextSize(int maxWidth, int textHeight) {
        // Restoring the original text size before fitting keeps repeated size changes from
        // shrinking the text further each time.
        if (getBaseTextSize() == 0) {
            setBaseTextSize(getPaint().getTextSize());
        } else {
            getPaint().setTextSize(getBaseTextSize());
        }
        // Half the text height is kept free for the chevron. Unlike the superclass, this fits
        // getText() directly and does not refresh displayText.
        setMaxTextWidth(maxWidth - Math.round(textHeight / 2));
        if (!isInEditMode()) {
            ViewUtils.fitText(this, getText(), getMaxTextWidth(), (int) getMinTextSize(), getMaxLines());
        }
    }

    @Override
    protected void readAttributes(TypedArray typedArray) {
        super.readAttributes(typedArray);
        drawChevron = typedArray.getBoolean(R.styleable.NewButton_draw_chevron, false);
    }
}
