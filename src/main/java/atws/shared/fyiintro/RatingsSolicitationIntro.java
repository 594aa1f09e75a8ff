package atws.shared.fyiintro;

import atws.shared.R;

/**
 * The FYI intro that asks the user to rate the app: due a week after the user first sees FYIs, shown for two weeks,
 * and only while the user may be asked (FyiRatingsSolicitation.isEligible); answering puts it off for 180 days.
 */
public class RatingsSolicitationIntro extends FyiIntroDescriptor {

    public RatingsSolicitationIntro() {
        super("Mobile_Ratings_Solicitation", 7 * 86400000L, 14 * 86400000L, R.string.RATE_APP_TITLE, R.string.RATE_APP_DESCRIPTION, null);
    }

    @Override
    protected boolean canDisplay() {
        return FyiRatingsSolicitation.isEligible();
    }
}
