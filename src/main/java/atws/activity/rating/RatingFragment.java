/*
 * Builds the rating screen from the rating layout. A link text records a FEEDBACK choice and
 * resets the ratings solicitation when a link is clicked. A button records a RATE choice and opens
 * the app market link when one can be obtained. Building the view also passes a null descriptor to
 * the solicitation's intro handler.
 */
package atws.activity.rating;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import utils.Logger;

import atws.activity.base.BaseRootFragment;
import atws.app.AppInstance;
import atws.app.R;
import atws.shared.fyiintro.FyiIntroDescriptor;
import atws.shared.fyiintro.FyiRatingsSolicitation;
import atws.shared.ui.component.LinkTextView;
import atws.shared.util.ViewUtils;

public class RatingFragment extends BaseRootFragment {

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.rating, container, false);

        final LinkTextView textView = (LinkTextView) contentView.findViewById(R.id.ratingTextView);
        // The text set in the layout is passed through ViewUtils.formatText before it is shown, so
        // the layout string is the source of the links.
        textView.setText(ViewUtils.formatText(textView.getText().toString()));
        // After a link in the text has been clicked, this logs the FEEDBACK choice and then resets
        // the solicitation state using the text view's context.
        textView.setPostClickAction(new Runnable() {
            @Override
            public void run() {
                FyiRatingsSolicitation.logFeedback("FEEDBACK");
                FyiRatingsSolicitation.reset(textView.getContext());
            }
        }, true);

        contentView.findViewById(R.id.ratingButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FyiRatingsSolicitation.logFeedback("RATE");
                // The RATE choice is logged before the link lookup, so it is recorded whether or
                // not the market can be opened; a null link opens nothing and only writes an
                // error.
                String marketLink = ViewUtils.getMarketLink(getContext());
                if (marketLink != null) {
                    AppInstance.getInstance().openLink(marketLink, true);
                } else {
                    Logger.error("Unable to open app market! " + marketLink);
                }
            }
        });
        FyiRatingsSolicitation.handleIntro((FyiIntroDescriptor) null);
        return contentView;
    }
}
