package atws.shared.fyi;

import android.app.Activity;
import android.app.Dialog;

import atws.shared.util.ViewUtils;

/**
 * The FYI dialogs: an FYI's extended text (HTML) with an OK button (dialog 99).
 */
public final class FyiDialogs {

    private FyiDialogs() {
    }

    public static Dialog create(Activity activity, String extendedHtml) {
        return ViewUtils.createMessageDialog(activity, extendedHtml == null || extendedHtml.startsWith("<html>") ? extendedHtml : "<html>" + extendedHtml, null);
    }
}
