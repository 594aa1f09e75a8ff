/*
 * Draws an open chevron pointing left, right, up or down inside the drawable's bounds, made of two
 * stroked segments meeting at a tip. Color and thickness come from the app's resource helper when
 * it is available, otherwise from the given context's resources. Setters and XML inflation can
 * change them afterwards. Each draw rebuilds one reused path from the current bounds and direction
 * and strokes it with one reused anti-aliased paint.
 */
package atws.shared.ui.component;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;

import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import atws.shared.AppResources.ColorRes;
import atws.shared.AppResources.ResourceIds;
import atws.shared.resources.StringResources;
import atws.shared.ui.BaseDrawable;

public class ChevronDrawable extends BaseDrawable {
    /**
     * Possible directions.
     */
    public static enum Direction {
        LEFT, RIGHT, UP, DOWN
    };
    /**
     * Current arrow drawing direction.
     */
    private Direction direction = Direction.RIGHT;
    /**
     * Current bounds for drawing.
     */
    private final Rect mBounds = new Rect();
    /**
     * Arrow path.
     */
    private final Path path = new Path();
    /**
     * Arrow drawing paint.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Arrow color.
     */
    private int color;
    /**
     * Arrow thickness.
     */
    private int thickness;

    /**
     * Constructor.
     */
    public ChevronDrawable(Context context) {
        this(Direction.RIGHT, context);
    }

    /**
     * Constructor.
     */
    public ChevronDrawable() {
        this(Direction.RIGHT);
    }

    /**
     * Constructor.
     * 
     * @param direction
     *            - arrow drawing direction.
     */
    public ChevronDrawable(Direction direction) {
        this(direction, null);
    }

    /**
     * Constructor.
     * 
     * @param direction
     *            - arrow drawing direction.
     * @param context
     *            - context to be used to retrieve color and thickness for arrow.
     */
    public ChevronDrawable(Direction direction, Context context) {
        super();
        this.direction = direction;
        // When the resource helper is unavailable the context is dereferenced, so the constructors
        // that pass a null context need the helper to be available.
        if (StringResources.isAvailable()) {
            color = StringResources.getColor(ColorRes.chevron_color);
            thickness = StringResources.getDimensionPixelSize(ResourceIds.chevron_arrow_thickness);
        } else {
            color = context.getResources().getColor(ColorRes.chevron_color);
            thickness = context.getResources().getDimensionPixelSize(ResourceIds.chevron_arrow_thickness);
        }
    }

    /**
     * Sets arrow drawing direction.
     * 
     * @param direction
     *            - drawing direction.
     */
    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    /**
     * Sets arrow drawing color.
     * 
     * @param color
     *            - drawing color.
     */
    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Sets arrow thickness.
     * 
     * @param thickness
     *            - arrow thickness.
     */
    public void setThickness(int thickness) {
        this.thickness = thickness;
    }

    @Override
    public void inflate(Resources r, XmlPullParser parser, AttributeSet attrs) throws IOException, XmlPullParserException {
        super.inflate(r, parser, attrs);
        // Scans every attribute for a case-insensitive "direction" and lets a later match
        // overwrite an earlier one. The value is upper-cased in the English locale, so "left" maps
        // to LEFT, and an unknown value makes valueOf throw IllegalArgumentException.
        for (int i = 0; i < attrs.getAttributeCount(); ++i) {
            if ("direction".equalsIgnoreCase(attrs.getAttributeName(i))) {
                direction = Direction.valueOf(attrs.getAttributeValue(i).toUpperCase(Locale.ENGLISH));
            }
        }
    }

    @Override
    public void draw(Canvas pCanvas) {
        // Copies the bounds so the whole computation reads one stable rectangle.
        mBounds.set(getBounds());

        // The quarter sizes and centres use integer division before being widened to float, so a
        // box 42 pixels wide gives xDiff 10, not 10.5.
        float xDiff = (mBounds.right - mBounds.left) / 4;
        float yDiff = (mBounds.bottom - mBounds.top) / 4;

        float centerX = (mBounds.left + mBounds.right) / 2;
        float centerY = (mBounds.top + mBounds.bottom) / 2;

        float lineLeftX, lineLeftY, lineRightX, lineRightY;
        // For DOWN and UP both arm ends share one y a quarter in from one edge, while the tip sits
        // a quarter in from the opposite edge and the arms span the full width. LEFT and RIGHT do
        // the same along x.
        switch (direction) {
            case DOWN:
                lineLeftX = mBounds.left;
                lineRightX = mBounds.right;
                lineRightY = mBounds.top + yDiff;
                centerY = mBounds.bottom - yDiff;
                lineLeftY = lineRightY;
                break;
            case UP:
                lineLeftX = mBounds.left;
                lineRightX = mBounds.right;
                lineRightY = mBounds.bottom - yDiff;
                centerY = mBounds.top + yDiff;
                lineLeftY = lineRightY;
                break;
            case LEFT:
                lineRightX = mBounds.right - xDiff;
                centerX = mBounds.left + xDiff;
                lineLeftY = mBounds.top;
                lineRightY = mBounds.bottom;
                lineLeftX = lineRightX;
                break;
            // RIGHT and any other value: in bounds (0,0,40,20) the arms start at (10,0) and
            // (10,20) and meet at the tip (30,10).
            default:
                lineRightX = mBounds.left + xDiff;
                centerX = mBounds.right - xDiff;
                lineLeftY = mBounds.top;
                lineRightY = mBounds.bottom;
                lineLeftX = lineRightX;
                break;
        }

        // The path object is reused across draws, so without the reset the segments of earlier
        // frames would accumulate.
        path.reset();
        path.moveTo(lineLeftX, lineLeftY);
        path.lineTo(centerX, centerY);
        path.lineTo(lineRightX, lineRightY);

        paint.setColor(color);
        // Stroke style paints only the line of the open path, so the chevron is never filled.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(thickness);
        pCanvas.drawPath(path, paint);
    }
}
