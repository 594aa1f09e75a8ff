package atws.shared.dialogs;

import android.app.Activity;

import atws.shared.dialog.BaseDialog;

/**
 * A dialog kept by its screen and shown again for each new conflict between the user's presets and the order: each
 * time, the screen hands it the conflict, which onConflict shows.
 */
public class PresetDialog<T> extends BaseDialog {

    private T m_conflict;

    public PresetDialog(Activity activity, int dialogId) {
        super(activity, dialogId);
    }

    public void setConflict(T conflict) {
        m_conflict = conflict;
        onConflict(conflict);
    }

    public T getConflict() {
        return m_conflict;
    }

    protected void onConflict(T conflict) {
        setMessage(conflict == null ? null : conflict.toString());
    }
}
