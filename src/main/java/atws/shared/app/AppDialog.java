package atws.shared.app;

import android.content.Context;

/**
 * The app's alert dialog under the name the detail and settings dialogs use; BaseDialog is it.
 */
public class AppDialog extends BaseDialog {

    public AppDialog(Context context) {
        super(context);
    }

    public AppDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
