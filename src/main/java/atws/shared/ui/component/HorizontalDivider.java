/*
 * Draws a centered text label with a horizontal line on each side, stopping a fixed margin short
 * of the text. The size, margin, thickness and colors come from resources when the class loads.
 * onDraw ignores the TextView's own text styling and paints everything itself with one shared
 * Paint.
 */
package atws.shared.ui.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import atws.shared.R;
import atws.shared.resources.ResourceUtils;

public class HorizontalDivider extends TextView {

    private final Paint paint;

    /**
     * These static values are read from resources once, when the class loads, and are not read
     * again.
     */
    private static final float textMargin = ResourceUtils.getDimension(R.dimen.horizontal_divider_text_margin);
    private static final float textSize = ResourceUtils.getDimension(R.dimen.horizontal_divider_text_size);
    private static final float lineThickness = ResourceUtils.getDimension(R.dimen.horizontal_divider_line_thickness);
    private static final int textColor = ResourceUtils.getColor(R.color.horizontal_divider_text_color);
    private static final int lineColor = ResourceUtils.getColor(R.color.horizontal_divider_line_color);

    public HorizontalDivider(Context context) {
        super(context);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public HorizontalDivider(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public HorizontalDivider(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = getText().toString();

        // Integer division happens before the float conversion, so an odd height rounds down. A
        // height of 25 gives 12.
        float viewCenterY = getMeasuredHeight() / 2;
        float viewWidth = getMeasuredWidth();
        float viewCenterX = viewWidth / 2;
        paint.setTextSize(textSize);
        // This is half the drawn text width. The text size must be set first, because measureText
        // depends on it.
        float textCenter = paint.measureText(text) / 2;

        paint.setColor(lineColor);
        paint.setStrokeWidth(lineThickness);

        // The left line runs from x=0 to textMargin before the text starts. The right line mirrors
        // it, which leaves a gap of 2*textMargin plus the text width.
        canvas.drawLine(
                0,
                viewCenterY,
                viewCenterX - textCenter - textMargin,
                viewCenterY,
                paint
        );
        canvas.drawLine(
                viewCenterX + textCenter + textMargin,
                viewCenterY,
                viewWidth,
                viewCenterY,
                paint
        );

        paint.setColor(textColor);
        paint.setTextSize(textSize);
        canvas.drawText(
                text,
                viewCenterX - textCenter,
                viewCenterY - (paint.descent() + paint.ascent()) / 2,
                paint
        );
    }
}
