/*
 * Provides a test page with an IB Key recovery button, a pre-authorization button and help text.
 * The help text joins two looked-up messages, fills the color placeholder with the theme accent
 * color, and renders the result as HTML with clickable links.
 */
package atws.activity.debug;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import atws.activity.base.BaseRootFragment;
import atws.activity.ibkey.debitcard.IbKeyCardPreAuthActivity;
import atws.activity.ibkey.enableuser.IbKeyRecoveryActivity;
import atws.app.R;
import atws.shared.resources.StringResources;
import atws.shared.util.ViewUtils;

import text.MessageLookup;

import graphics.ColorUtil;

public class TestFragment2 extends BaseRootFragment {

    @Override
    protected View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.test2, container, false);
        View recoveryButton = rootView.findViewById(R.id.ibKeyRecoveryButton);
        // The layout's label goes through MessageLookup before it is shown.
        formatButtonLabel((Button) recoveryButton);
        recoveryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IbKeyRecoveryActivity.startRecovery(v.getContext(), false);
            }
        });

        // The description comes first and the PIN guidelines follow directly after it.
        StringBuilder html = new StringBuilder(MessageLookup.getMessage(StringResources.getString(R.string.IBKEY_HELP_DESCRIPTION)));
        html.append(MessageLookup.getMessage(StringResources.getString(R.string.IBKEY_PIN_GUIDELINES_CONTENT)));
        TextView contentTextView = rootView.findViewById(R.id.contentTextView);
        // The color must be filled in before Html.fromHtml parses the markup, since the
        // placeholder is replaced as plain text.
        contentTextView.setText(Html.fromHtml(applyAccentColor(html.toString())));
        // Without a LinkMovementMethod, links in the HTML would show but not react to taps.
        contentTextView.setMovementMethod(LinkMovementMethod.getInstance());

        View ibKeyPreAuthDebitCardButton = rootView.findViewById(R.id.ibKeyPreAuthDebitCardButton);
        ibKeyPreAuthDebitCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IbKeyCardPreAuthActivity.launch((Context) getActivity());
            }
        });

        return rootView;
    }

    private String applyAccentColor(String html) {
        // Replaces every literal "{0}" with the hex form of the theme's colorAccent attribute;
        // text with no "{0}" comes back unchanged.
        return html.replace("{0}", ColorUtil.toHex(ViewUtils.resolveAttr(getActivity(), R.attr.colorAccent)));
    }

    private static void formatButtonLabel(Button button) {
        // Looks up the button's current text as a message key and replaces the label with the
        // result.
        button.setText(MessageLookup.getMessage(button.getText().toString()));
    }
}
