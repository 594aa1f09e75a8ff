package atws.shared.app;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

/**
 * The app's alert dialog: an AlertDialog that keeps the content view it was given (getView).
 */
public class BaseDialog extends AlertDialog {

    private View m_view;

    public BaseDialog(Context context) {
        super(context);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void setView(View view) {
        m_view = view;
        super.setView(view);
    }

    public View getView() {
        return m_view;
    }

    /**
     * A view of the dialog; before it is shown (its window has no content yet), one of the content view given.
     */
    @Override
    public <T extends View> T findViewById(int id) {
        T view = super.findViewById(id);
        return view == null && m_view != null ? m_view.<T>findViewById(id) : view;
    }
}
