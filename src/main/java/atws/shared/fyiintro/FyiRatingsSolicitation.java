/*
 * Decides whether the app may ask for a rating, logs the user's answer, and pushes the rating
 * solicitation intro to a later time. Rescheduling resets the intro's time and read flag, removes
 * its feed items and saves the store.
 */
package atws.shared.fyiintro;

import android.content.Context;

import account2.Control;

import atws.shared.services.ServiceLocator;
import atws.shared.util.FyiStateReset;

import logging.Log;

import com.connection.util.Predicate;

public class FyiRatingsSolicitation {

    public static boolean isEligible() {
        return Control.getInstance().getReadOnlyState().isEnabled()
                && !Control.isDevelopmentBuild()
                && ServiceLocator.getAppController().isActive();
    }

    public static void reset(Context context) {
        if (context != null) {
            new FyiStateReset(context).apply();
        }
        // Runs even without a context, so reset always reschedules the solicitation.
        schedule(null);
    }

    /**
     * The rating prompt was shown (the rating screen): it is put off as after an answer (a null intro: the
     * solicitation's own).
     */
    public static void handleIntro(FyiIntroDescriptor intro) {
        schedule(intro);
    }

    public static void schedule(final FyiIntroDescriptor intro) {
        // show again after 180 days
        schedule(System.currentTimeMillis() + 15552000000L, intro);
    }

    /**
     * delay is an absolute epoch-millisecond time, not a length. With a null intro, the store is
     * searched for the solicitation id and only the first match is rescheduled; if none matches,
     * nothing is saved.
     */
    public static void schedule(final long delay, final FyiIntroDescriptor intro) {
        final FyiIntroStore store = (FyiIntroStore) ServiceLocator.getAppController().getSettingsStore().getFyiStore();
        final String solicitationId = FyiIntroDescriptor.addSuffix("Mobile_Ratings_Solicitation");
        if (intro != null) {
            scheduleFor(intro, delay, store);
        } else {
            store.updateIntros(new Predicate<FyiIntroDescriptor, Boolean>() {
                @Override
                public Boolean test(FyiIntroDescriptor introDescriptor) {
                    Boolean updated = Boolean.FALSE;
                    if (introDescriptor.getId().equals(solicitationId)) {
                        scheduleFor(introDescriptor, delay, store);
                        updated = Boolean.TRUE;
                    }
                    return updated;
                }
            });
        }
    }

    private static void scheduleFor(FyiIntroDescriptor intro, long timeToShowAfter, FyiIntroStore store) {
        intro.resetToShowAfter(timeToShowAfter);
        // Takes the intro's items out of the current list, so it leaves the feed before its new
        // time comes.
        store.removeItems(intro.getId());
    }

    private static String formatFeedback(String feedback, String answer) {
        return feedback + ": action - " + answer;
    }

    /**
     * An answer "yes" is logged at INFO as "USER_FEEDBACK: action - yes".
     */
    public static void logFeedback(String answer) {
        Control.getInstance().log(formatFeedback("USER_FEEDBACK", answer), Log.Level.INFO);
    }

}
