package atws.shared.util;

import android.app.Dialog;
import android.widget.EditText;

/**
 * Gets the text entered in a one-field dialog (a new or renamed page). True closes the dialog,
 * false keeps it open with the text.
 */
public interface InputDialogListener {

    boolean onConfirm(String text);

    /**
     * The dialog's submit: the confirm of the text.
     */
    default boolean onSubmit(String text) {
        return onConfirm(text);
    }

    /**
     * The dialog made and its field.
     */
    class Holder {
        private final Dialog m_dialog;
        private final EditText m_editText;

        public Holder(Dialog dialog, EditText editText) {
            m_dialog = dialog;
            m_editText = editText;
        }

        public Dialog getDialog() {
            return m_dialog;
        }

        public EditText getEditText() {
            return m_editText;
        }
    }

    /**
     * The dialog and field as the dialog helpers return them.
     */
    class Result extends Holder {
        public Result(Dialog dialog, EditText editText) {
            super(dialog, editText);
        }
    }
}
