/*
 * Draws a filled triangle pointing right: from the top-left and bottom-left corners to the middle
 * of the right edge. Its color is a theme attribute, resolved once when the view is created.
 */
package atws.shared.ui.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import atws.shared.R;
import atws.shared.util.ViewUtils;

// Displays a filled triangular marker
public class NewLabelDecoration extends View {

    private final Path trianglePath = new Path();
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * This is resolved from the view's context theme when the field is initialized, so later theme
     * changes are not picked up.
     */
    private final int simulatedYellow = ViewUtils.getThemeColor(getContext(), R.attr.simulated_yellow);

    public NewLabelDecoration(Context context) {
        super(context);
    }

    public NewLabelDecoration(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewLabelDecoration(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int height = getHeight();
        int width = getWidth();

        trianglePath.reset();
        trianglePath.moveTo(0, 0);
        // The tip sits at integer height/2. With width 20 and height 30, the points are (0,0),
        // (20,15) and (0,30).
        trianglePath.lineTo(width, height / 2);
        trianglePath.lineTo(0, height);
        trianglePath.close();

        fillPaint.setColor(simulatedYellow);
        fillPaint.setStyle(Paint.Style.FILL);
        canvas.drawPath(trianglePath, fillPaint);
    }
}
