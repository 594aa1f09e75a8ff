package atws.shared.dialog;

import android.app.Activity;

/**
 * A wait dialog whose message may carry a note under it.
 */
public class NoteDialog extends android.app.ProgressDialog {

    private CharSequence m_message;
    private String m_note;

    public NoteDialog(Activity activity, CharSequence message) {
        super(activity);
        setOwnerActivity(activity);
        setIndeterminate(true);
        setMessage(message);
    }

    @Override
    public void setMessage(CharSequence message) {
        m_message = message;
        super.setMessage(m_note == null ? message : message + "\n\n" + m_note);
    }

    public void setNote(String note) {
        m_note = note;
        setMessage(m_message);
    }
}
