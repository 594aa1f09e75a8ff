package atws.shared.ui.table;

import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a view pressed while it is held and clicks it when it is let go.
 */
public abstract class HoldClickListener implements View.OnTouchListener {

    private final View m_view;

    protected HoldClickListener(View view) {
        m_view = view;
    }

    public View getView() {
        return m_view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                v.setPressed(true);
                return true;
            case MotionEvent.ACTION_UP:
                v.setPressed(false);
                onHold();
                return true;
            case MotionEvent.ACTION_CANCEL:
                v.setPressed(false);
                return true;
            default:
                return true;
        }
    }

    /** The view was held and let go on it. */
    protected abstract void onHold();
}
