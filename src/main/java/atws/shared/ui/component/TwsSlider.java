package atws.shared.ui.component;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Slide to submit: the user drags across the track; the progress fills it, and at its end the action text shows and
 * letting go submits. Simplified, it is a button: a tap submits, asking for a confirmation.
 */
public class TwsSlider extends FrameLayout {
    private static final int MAX_LEVEL = 10000;

    private final View m_progress;
    private final TextView m_text;
    private OnSubmitListener m_listener;
    private boolean m_simplified;
    private boolean m_slideEnabled = true;
    private ClipDrawable m_progressDrawable;
    private String m_hintText = "";
    private String m_actionText = "";
    private String m_confirmText = "";
    private float m_fraction;

    /**
     * Told when the user submits: by a slide to the end, or by a tap on the simplified button (then with a
     * confirmation).
     */
    public interface OnSubmitListener {
        void onSubmit(View button);

        void onSubmitWithConfirmation(View button);
    }

    public TwsSlider(Context context) {
        this(context, null);
    }

    public TwsSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_progress = new View(context);
        addView(m_progress, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        m_text = new TextView(context);
        m_text.setGravity(Gravity.CENTER);
        addView(m_text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setClickable(true);
    }

    public void setOnSubmitListener(OnSubmitListener listener) {
        m_listener = listener;
    }

    public void setSimplified(boolean simplified) {
        m_simplified = simplified;
        showProgress(0);
    }

    public boolean isSimplified() {
        return m_simplified;
    }

    public void enableSlide() {
        m_slideEnabled = true;
    }

    public void disableSlide() {
        m_slideEnabled = false;
        showProgress(0);
    }

    public void setHintText(String text) {
        m_hintText = text;
        showProgress(m_fraction);
    }

    public void setActionText(String text) {
        m_actionText = text;
        showProgress(m_fraction);
    }

    public void setConfirmText(String text) {
        m_confirmText = text;
        showProgress(m_fraction);
    }

    public CharSequence getText() {
        return m_text.getText();
    }

    public void setTextColor(int color) {
        m_text.setTextColor(color);
    }

    public void setTrackDrawable(Drawable drawable) {
        setBackground(drawable);
    }

    public void setProgressDrawable(Drawable drawable) {
        m_progressDrawable = drawable == null ? null : new ClipDrawable(drawable, Gravity.START, ClipDrawable.HORIZONTAL);
        m_progress.setBackground(m_progressDrawable);
        showProgress(m_fraction);
    }

    private void showProgress(float fraction) {
        m_fraction = fraction;
        if (m_progressDrawable != null) {
            m_progressDrawable.setLevel((int) (fraction * MAX_LEVEL));
        }
        m_text.setText(m_simplified ? m_confirmText : fraction >= 1 ? m_actionText : m_hintText);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        if (m_simplified) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP && m_listener != null) {
                m_listener.onSubmitWithConfirmation(this);
            }
            return true;
        }
        if (!m_slideEnabled) {
            return false;
        }
        float fraction = getWidth() > 0 ? Math.max(0, Math.min(1, event.getX() / getWidth())) : 0;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                getParent().requestDisallowInterceptTouchEvent(true);
                showProgress(fraction);
                return true;
            case MotionEvent.ACTION_UP:
                boolean submit = fraction >= 1;
                showProgress(0);
                if (submit && m_listener != null) {
                    m_listener.onSubmit(this);
                }
                return true;
            default:
                showProgress(0);
                return true;
        }
    }
}
