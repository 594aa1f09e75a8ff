/*
 * Draws a gray-tinted arrow icon with a small chevron above it, inside the bounds given to the
 * drawable. Both setBounds overloads cache the origin and size, and the draw helpers derive each
 * part's rectangle from them on every draw. The chevron's direction is read at draw time from
 * pointingUp, which setExpanded sets to the inverse of its argument. Alpha and color filter
 * changes go to both inner drawables.
 */
package atws.shared.ui.component;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import atws.shared.AppResources;
import atws.shared.resources.StringResources;

/**
 * Chevron which shape and color resources hardcoded
 */
public class ChevronDrawable2 extends Drawable {

    private int width;
    private int height;
    private int top;
    private int left;
    private ChevronDrawable shapeDrawable;
    private Drawable arrowDrawable;
    private boolean pointingUp = false;

    /**
     * Gray is used both to tint the arrow icon and to color the chevron.
     */
    private final int tintColor = StringResources.getColor(AppResources.ColorRes.GRAY);

    public ChevronDrawable2() {
        initDrawables();
    }

    private void initDrawables() {
        arrowDrawable = StringResources.getDrawable(AppResources.IconResources.tws_toolbar_orders);
        // mutate keeps the color filter from changing other users of the same drawable resource.
        arrowDrawable.mutate();
        arrowDrawable.setColorFilter(new PorterDuffColorFilter(tintColor, PorterDuff.Mode.MULTIPLY));

        shapeDrawable = new ChevronDrawable();
        shapeDrawable.setThickness(StringResources.getDimensionPixelSize(AppResources.ResourceIds.preview_chevron_thickness));
        shapeDrawable.setColor(tintColor);
    }

    @Override
    public void draw(Canvas canvas) {
        // The arrow is drawn first, so the chevron is painted over it.
        drawArrow(canvas);
        drawChevron(canvas);
    }

    @Override
    public void setAlpha(int i) {
        arrowDrawable.setAlpha(i);
        shapeDrawable.setAlpha(i);
    }

    @Override
    public void setColorFilter(ColorFilter colorfilter) {
        arrowDrawable.setColorFilter(colorfilter);
        shapeDrawable.setColorFilter(colorfilter);
    }

    @Override
    public int getOpacity() {
        return 0;
    }

    private void drawChevron(Canvas canvas) {
        // Example with bounds 0,0,120,160: the half width is 20, the half height is 10 and the
        // centre is (60,10), giving a chevron at 40,0,80,20 across the top strip.
        final int chevronHalfWidth = width / 6;
        final int chevronHalfHeight = height / 16;
        int x = chevronHalfWidth;
        int y = chevronHalfHeight;

        int chevronX = left + width / 2;
        int chevronY = top + height / 16;

        // pointingUp draws an UP chevron, otherwise a DOWN one.
        final ChevronDrawable.Direction chevronDirection = pointingUp ? ChevronDrawable.Direction.UP : ChevronDrawable.Direction.DOWN;
        shapeDrawable.setDirection(chevronDirection);
        shapeDrawable.setBounds(chevronX - x, chevronY - y, chevronX + x, chevronY + y);
        shapeDrawable.draw(canvas);
    }

    private void drawArrow(Canvas canvas) {
        // With the same 120 by 160 bounds, the half sizes are 50 and 70 and the centre is (60,90),
        // giving 10,20,110,160, directly below the chevron.
        final int arrowHalfWidth = width * 5 / 12;
        final int arrowHalfHeight = height * 7 / 16;
        final int arrowX = left + width / 2;
        final int arrowY = top + height * 9 / 16;

        arrowDrawable.setBounds(arrowX - arrowHalfWidth, arrowY - arrowHalfHeight, arrowX + arrowHalfWidth, arrowY + arrowHalfHeight);
        arrowDrawable.draw(canvas);
    }

    /**
     * The chevron of an open panel points down (to close it), of a closed one up.
     */
    public void setExpanded(boolean expanded) {
        setPointingUp(!expanded);
    }

    public void setPointingUp(boolean pointingUp) {
        // No redraw is requested here; the new direction shows up at the next draw.
        this.pointingUp = pointingUp;
    }

    @Override
    public void setBounds(Rect rect) {
        super.setBounds(rect);
        // The bounds are cached because the draw helpers compute each part's rectangle from them.
        updateBounds(rect.left, rect.top, rect.right, rect.bottom);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        updateBounds(left, top, right, bottom);
    }

    private void updateBounds(int left, int top, int right, int bottom) {
        height = bottom - top;
        width = right - left;
        this.top = top;
        this.left = left;
    }
}
