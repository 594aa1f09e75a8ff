package atws.activity.base;

import android.view.View;

import atws.app.R;
import atws.shared.resources.StringResources;

/**
 * The save and cancel buttons at the foot of an editing screen (its action bar); a text left null
 * is the plain "Save" or "Cancel".
 */
public class BaseAuthenticationHandler extends ActionButton {

    public BaseAuthenticationHandler(View root, String saveText, Runnable onSave, String cancelText, Runnable onCancel) {
        super(root, saveText != null ? saveText : StringResources.getString(R.string.SAVE), onSave,
                cancelText != null ? cancelText : StringResources.getString(R.string.CANCEL), onCancel);
    }
}
