/*
 * Shows the IbKey help description under a header. The string resource is formatted, passed
 * through applyAccent, and rendered as HTML with a custom tag handler, with links that respond to
 * taps.
 */
package atws.activity.ibkey.challenge;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import atws.activity.ibkey.IbKeyBaseFragment;
import atws.app.R;
import atws.shared.resources.StringResources;
import atws.shared.ui.HtmlTagHandler;
import text.MessageLookup;

public class IbKeyHelpFragment extends IbKeyBaseFragment {

    @Override
    protected void onCreateFragment(Bundle arguments) {
    }

    @Override
    protected View createFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.ibkey_help_fragment, container, false);
        TextView text = (TextView) root.findViewById(R.id.contentTextView);
        // Formatting and applyAccent both run on the raw string before Html.fromHtml parses it, so
        // the HTML parser sees their combined output.
        text.setText(Html.fromHtml(applyAccent(MessageLookup.format(StringResources.getString(R.string.IBKEY_HELP_DESCRIPTION))), null, HtmlTagHandler.create(getActivity())));
        // Without LinkMovementMethod, links in the rendered HTML would display but not respond to
        // taps.
        text.setMovementMethod(LinkMovementMethod.getInstance());
        return root;
    }

    @Override
    protected boolean showsHeader() {
        return true;
    }
}
