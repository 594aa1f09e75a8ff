package atws.shared.activity.quotes;

import android.app.Activity;

import prompts.PromptQueue;

/**
 * The prompts the server queued (a futures rollover, dialog 60: FutureRollDialog) are asked on the
 * screen that shows.
 */
public final class QuotesHelper {

    private QuotesHelper() {
    }

    public static void attach(Activity activity) {
        if (activity != null && PromptQueue.getInstance().hasMore()) {
            activity.showDialog(60);
        }
    }
}
