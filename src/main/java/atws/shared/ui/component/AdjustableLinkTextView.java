package atws.shared.ui.component;

import android.content.Context;
import android.util.AttributeSet;

import atws.shared.ui.table.AdjustableTextView;

/**
 * A text that shrinks to fit its width and whose links open on a touch (through the link logic it makes).
 */
public class AdjustableLinkTextView extends AdjustableTextView {

    private final LinkTextViewLogic m_logic;

    public AdjustableLinkTextView(Context context) {
        super(context);
        m_logic = createLinkTextViewLogic();
    }

    public AdjustableLinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_logic = createLinkTextViewLogic();
    }

    public AdjustableLinkTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        m_logic = createLinkTextViewLogic();
    }

    protected LinkTextViewLogic createLinkTextViewLogic() {
        return new LinkTextViewLogic(this);
    }

    /**
     * The text's links open on a touch (through the link logic, not a movement method).
     */
    public void enableLinks() {
        setLinksClickable(true);
    }

    public void setPostClickAction(Runnable action, boolean skipAction) {
        m_logic.setPreLinkAction(action, skipAction);
    }
}
