/*
 * A Button that paints its own rounded background, border and single-line text. The colors come
 * from styled attributes, with resource colors as defaults. The text is fitted to the padded width
 * and shortened with an ellipsis when needed. onSizeChanged sets the text area and calls
 * adjustTextSize. setText and adjustTextSize restore the original text size and refit displayText.
 * onDraw saves the canvas, then draws the background and the text. The pressed color is derived
 * from the background color each time the background color changes.
 */
package atws.shared.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.TextView;

import utils.Logger;
import atws.shared.R;
import atws.shared.resources.ResourceUtils;
import atws.shared.util.ViewUtils;

public class NewButton extends Button {
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private Rect textBounds;

    private static final float cornerRadius = ResourceUtils.getDimension(R.dimen.link_button_radius);
    protected static final float borderWidth = ResourceUtils.getDimension(R.dimen.link_button_border_width);
    /**
     * This is set at the start of each onDraw and used by the draw helpers and subclasses during
     * that draw.
     */
    private Canvas canvas;
    private String displayText = "";
    /**
     * Zero means the original paint text size has not been captured yet.
     */
    private float baseTextSize;
    private int maxTextWidth;
    private float borderRadius;
    /**
     * The single-argument constructor keeps this value. The attribute constructors replace it in
     * readAttributes.
     */
    private float minTextSize = 7 * ViewUtils.getDensity();
    private int backgroundColor = ResourceUtils.getColor(R.color.link_button_bg_color);
    private int foregroundColor = ResourceUtils.getColor(R.color.link_button_main_color);
    private int borderColor;
    private int disabledBackgroundColor = ResourceUtils.getColor(R.color.link_button_disabled_bg_color);
    private int disabledForegroundColor = ResourceUtils.getColor(R.color.link_button_disabled_fg_color);
    private int pressedColor;
    private boolean upperCase = false;

    public NewButton(Context context) {
        super(context);
    }

    public NewButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    public NewButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(context, attrs);
    }

    protected Canvas getCanvas() {
        return canvas;
    }

    protected int getForegroundColor() {
        return foregroundColor;
    }

    protected int getDisabledForegroundColor() {
        return disabledForegroundColor;
    }

    protected float getBaseTextSize() {
        return baseTextSize;
    }

    protected int getMaxTextWidth() {
        return maxTextWidth;
    }

    protected float getMinTextSize() {
        return minTextSize;
    }

    protected void setBaseTextSize(float baseTextSize) {
        this.baseTextSize = baseTextSize;
    }

    protected void setMaxTextWidth(int maxTextWidth) {
        this.maxTextWidth = maxTextWidth;
    }

    /**
     * The pressed color is computed after the attributes are read, so it follows an XML background
     * color. The system background is replaced because drawBackground paints the shape itself.
     */
    private void applyAttributes(Context context, AttributeSet attrs) {
        readStyledAttributes(context, attrs);
        computePressedColor(backgroundColor);
        setBackgroundResource(R.drawable.button_background_nullifier);
        setMaxLines(1);
    }

    // The setter for the background color
    public void setButtonBackgroundColor(int color) {
        backgroundColor = color;
        computePressedColor(backgroundColor);
    }

    protected void computePressedColor(int baseColor) {
        float[] hsv = new float[3];
        Color.colorToHSV(baseColor, hsv);
        // This lowers the HSV value by 20%. A color with V = 1.0 becomes 0.8, and the hue and
        // saturation do not change.
        hsv[2] *= 0.8f;
        pressedColor = Color.HSVToColor(hsv);
    }

    protected void drawBackground() {
        int color;

        // The pressed state is checked before enabled, so the pressed color is used even while the
        // button is disabled.
        if (isPressed()) {
            color = pressedColor;
        } else {
            color = isEnabled() ? backgroundColor : disabledBackgroundColor;
        }

        textPaint.setColor(color);
        textPaint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(bounds, borderRadius, borderRadius, textPaint);

        // The same TextPaint is reused, so the style and stroke width must be set again for the
        // border pass.
        textPaint.setColor(isEnabled() ? borderColor : disabledBackgroundColor);
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setStrokeWidth(borderWidth);
        canvas.drawRoundRect(bounds, borderRadius, borderRadius, textPaint);
    }

    protected void drawText() {
        Paint paint = getPaint();

        paint.setColor(isEnabled() ? foregroundColor : disabledForegroundColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        // The text is cut with an ellipsis to maxTextWidth at the fitted size, centered
        // horizontally, and its baseline is centered vertically.
        canvas.drawText((String) TextUtils.ellipsize(displayText, getPaint(), maxTextWidth, TextUtils.TruncateAt.END),
                textBounds.centerX(),
                textBounds.centerY() - (paint.descent() + paint.ascent()) / 2.0f,
                paint);
    }

    private void readStyledAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.NewButton,
                0,
                0);

        // A failure while reading is logged and the remaining defaults are kept. The TypedArray is
        // always recycled.
        try {
            readAttributes(typedArray);
        } catch(Exception ex) {
            Logger.err(ex);
        } finally {
            typedArray.recycle();
        }
    }

    protected void readAttributes(TypedArray typedArray) {
        // The border is read before the foreground, so its default is the resource foreground
        // color, not an XML foreground attribute.
        borderColor = typedArray.getColor(R.styleable.NewButton_border_color, foregroundColor);
        backgroundColor = typedArray.getColor(R.styleable.NewButton_background_color, backgroundColor);
        foregroundColor = typedArray.getColor(R.styleable.NewButton_foreground_color, foregroundColor);
        borderRadius = (float) typedArray.getDimensionPixelOffset(
                R.styleable.NewButton_border_round_radius_dip,
                (int) cornerRadius
        );
        // The fallback of 7 is used as-is, with no density scaling.
        minTextSize = typedArray.getDimension(R.styleable.NewButton_min_text_size, 7);
        upperCase = typedArray.getBoolean(R.styleable.NewButton_upper_case, false);
    }

    protected void adjustTextSize(int maxWidth, int textHeight) {
        if (baseTextSize == 0) {
            baseTextSize = getPaint().getTextSize();
        } else {
            getPaint().setTextSize(baseTextSize);
        }
        maxTextWidth = maxWidth;
        updateDisplayText();
    }

    private void updateDisplayText() {
        if (!isInEditMode()) {
            displayText = getText().toString();
            if (upperCase) {
                displayText = displayText.toUpperCase();
            }
            // Empty text is skipped, and onDraw then draws only the background.
            if (!displayText.isEmpty()) {
                ViewUtils.fitText(this, displayText, maxTextWidth, (int) minTextSize, getMaxLines());
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        this.canvas = canvas;
        drawBackground();
        if (!displayText.isEmpty()) drawText();
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        //restore paint's text
        //size in order to correctly measure size of initial text
        if (getPaint() != null && baseTextSize != 0) {
            getPaint().setTextSize(baseTextSize);
        }
        super.setText(text, type);
        updateDisplayText();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // textBounds is the padded content area. It has to exist before adjustTextSize, and
        // drawText later centers on it.
        if (textBounds == null)
            textBounds = new Rect();
        textBounds.set(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
        adjustTextSize(textBounds.width(), textBounds.height());
        // The background covers the whole view, including the padding.
        bounds.set(new RectF(0, 0, w, h));
    }
}
