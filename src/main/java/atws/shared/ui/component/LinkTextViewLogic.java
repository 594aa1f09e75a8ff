/*
 * Makes URL spans in a TextView respond to taps by hooking the view's touch listener. The touch
 * point is converted to a text offset to find the tapped span. A DOWN or UP on a link is consumed,
 * and only UP opens it. The link goes to an Activity found from the view's context. An optional
 * pre-link action can run first, and may replace the opening. stripUnderlines rewrites the current
 * text so its links draw without underlines.
 */
package atws.shared.ui.component;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.Uri;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import atws.shared.util.UrlUtils;

public class LinkTextViewLogic {
    private final TextView textView;
    private Runnable onLinkAction;
    private boolean skipLinkHandling;

    public LinkTextViewLogic(TextView textView) {
        this.textView = textView;
        // Setting a new touch listener replaces any listener already on the view.
        this.textView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {

                CharSequence text = LinkTextViewLogic.this.textView.getText();
                if (text instanceof Spanned) {
                            Spanned spanned = (Spanned) text;
                            int action = event.getAction();

                            // The raw action is compared without masking, so only plain
                            // single-pointer DOWN and UP events reach this branch.
                            if (action == MotionEvent.ACTION_UP ||
                                    action == MotionEvent.ACTION_DOWN) {
                                int x = (int) event.getX();
                                int y = (int) event.getY();

                                // These steps turn view coordinates into layout coordinates:
                                // remove the padding, then add the scroll offset.
                                x -= LinkTextViewLogic.this.textView.getTotalPaddingLeft();
                                y -= LinkTextViewLogic.this.textView.getTotalPaddingTop();

                                x += LinkTextViewLogic.this.textView.getScrollX();
                                y += LinkTextViewLogic.this.textView.getScrollY();

                                Layout layout = LinkTextViewLogic.this.textView.getLayout();
                                int line = layout.getLineForVertical(y);
                                int off = layout.getOffsetForHorizontal(line, x);

                                URLSpan[] spans = spanned.getSpans(off, off, URLSpan.class);
                                if (spans.length != 0) {
                                    if (action == MotionEvent.ACTION_UP) {
                                        handleSpanClick(LinkTextViewLogic.this.textView.getContext(), spans[0]);
                                    }
                                    // Consuming both the DOWN and the UP on a link keeps the
                                    // TextView from also handling the tap.
                                    return true;
                                }
                            }
                        }
                // Returning false lets the TextView handle touches that are not on a link as
                // normal.
                return false;
                }
        }
        );
    }

    public void setPreLinkAction(Runnable action, boolean skipAction) {
        onLinkAction = action;
        skipLinkHandling = skipAction;
    }

    protected void handleSpanClick(Context context, URLSpan span) {
        // Only the context itself or one ContextWrapper level is checked for an Activity. Any
        // other context makes the click do nothing.
        if (context instanceof Activity) {
            openUrl((Activity) context, span.getURL());
        } else {
            if (context instanceof ContextWrapper
                    && ((ContextWrapper) context).getBaseContext() instanceof Activity) {
                openUrl((Activity)(((ContextWrapper) context).getBaseContext()), span.getURL());
            }
        }
    }

    private void openUrl(final Activity context, final String url) {
        if (onLinkAction != null) {
            onLinkAction.run();
            // With skipLinkHandling set, the pre-link action replaces opening the URL.
            if (skipLinkHandling) {
                return;
            }
        }

        Uri uri = Uri.parse(url);
        String urlScheme = uri.getScheme();
        if (UrlUtils.isWebScheme(urlScheme)) {
            // A web URL with no host shows an error instead of being opened.
            if (UrlUtils.parseHost(uri) == null) {
                LinkOpener.showLinkError(context, url);
            } else {
                LinkOpener.openLink(context, url);
            }
        } else if (UrlUtils.isMailScheme(urlScheme)) {
            // For mail links, the mail app is opened without passing the URL.
            UrlUtils.openMail(context);
        } else {
            LinkOpener.openLink(context, url);
        }
    }

    private static class URLSpanNoUnderLine extends URLSpan {
        public URLSpanNoUnderLine(String url) {
            super(url);
        }
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }

    /**
     * Each URLSpan is swapped for a no-underline copy over the same range. A later setText call
     * brings back the spans the new text carries.
     */
    public void stripUnderlines() {
        SpannableString s = new SpannableString(textView.getText());
        URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);
        for (URLSpan span : spans) {
            int start = s.getSpanStart(span);
            int end = s.getSpanEnd(span);
            s.removeSpan(span);
            span = new URLSpanNoUnderLine(span.getURL());
            s.setSpan(span, start, end, 0);
        }
        textView.setText(s);
    }
}
