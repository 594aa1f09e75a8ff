/*
 * A TextView whose URL spans are opened through a LinkTextViewLogic. That object installs its own
 * touch listener when the field is initialized.
 */
package atws.shared.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class LinkTextView extends TextView {
    private final LinkTextViewLogic logic = new LinkTextViewLogic(this);

    /**
     * The action runs before a tapped link is opened. When skipAction is true, the link itself is
     * not opened.
     */
    public void setPostClickAction(Runnable action, boolean skipAction) {
        logic.setPreLinkAction(action, skipAction);
    }

    public LinkTextView(Context context) {
        super(context);
    }

    public LinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinkTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
