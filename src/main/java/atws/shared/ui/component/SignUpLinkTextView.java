/*
 * A link text view that can send URL taps to a SignUpHandler. It overrides the link-logic factory
 * so that, once a handler is set, the handler gets the URL and the context. Without a handler, the
 * normal link handling runs.
 */
package atws.shared.ui.component;

import android.content.Context;
import android.text.style.URLSpan;
import android.util.AttributeSet;

import atws.shared.activity.login.SignUpHandler;

public class SignUpLinkTextView extends AdjustableLinkTextView {
    private SignUpHandler signUpHandler;

    public void setSignUpHandler(SignUpHandler handler) {
        signUpHandler = handler;
    }

    public SignUpLinkTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SignUpLinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SignUpLinkTextView(Context context) {
        super(context);
    }

    @Override
    protected LinkTextViewLogic createLinkTextViewLogic() {
        return new LinkTextViewLogic(this) {
            @Override
            public void handleSpanClick(Context context, URLSpan span) {
                // The handler is read when the link is clicked, so it can be set at any time after
                // construction.
                if (signUpHandler != null) {
                    signUpHandler.handleSignUpLink(span.getURL(), context);
                } else {
                    super.handleSpanClick(context, span);
                }
            }
        };
    }
}
