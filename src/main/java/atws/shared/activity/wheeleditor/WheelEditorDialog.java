/*
 * Integer wheel dialog. The constructor reads IntegerInitValues from the intent extra and applies
 * them to the wheel. updateValue commits the typed text and passes the picker value to the
 * ConfirmListener. show schedules a wheel refresh 200 ms later. With the default OkButtonWheel, OK
 * is disabled and a toast appears whenever the edited text gives no valid value, and such a value
 * is never reported.
 */
package atws.shared.activity.wheeleditor;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import utils.Logger;

import atws.shared.AppResources;
import atws.shared.ui.component.IntegerWheelController;
import atws.shared.ui.component.WheelPicker;

import text.MessageLookup;

public class WheelEditorDialog extends BaseWheelEditorDialog<Integer> {

    public interface ConfirmListener {
        void onConfirmed(DialogInterface dialog, Integer selectedValue);
    }

    /**
     * Created on the thread that builds the dialog and bound to that thread's Looper; it runs the
     * delayed refresh.
     */
    private final Handler handler = new Handler();
    private IntegerWheelController wheel;
    private final ConfirmListener listener;

    public WheelEditorDialog(Context context, Intent intent, ConfirmListener listener1) {
        super(context, intent);
        listener = listener1;
        final IntegerInitValues iniValues = intent.getParcelableExtra("atws.activity.wheeleditor.intwheelcurvalue");
        // Called from the constructor, so subclass overrides run before their own instance fields
        // are initialised.
        applyInitValues(iniValues);
    }

    protected void setWheel(final IntegerWheelController wheel1) {
        wheel = wheel1;
    }

    @Override protected WheelPicker<Integer> getPicker() {
        return wheel;
    }

    public static class OkButtonWheel extends IntegerWheelController {

        private final Button okButton;

        public OkButtonWheel(ViewGroup container, Button okButton) {
            super(container);
            this.okButton = okButton;
        }

        @SuppressWarnings("ConstantConditions")
        protected boolean hasValidValue() {
            Integer value = getValueObject();
            // Both null and a value that Logger.isUnset flags count as invalid.
            return value != null && !Logger.isUnset(value);
        }

        @Override protected void setEditorText(CharSequence charSequence) {
            super.setEditorText(charSequence);
            // Checked on every text change, so the OK button state and the toast follow each edit.
            if (!hasValidValue()) {
                okButton.setEnabled(false);
                Toast.makeText(container.getContext(), MessageLookup.getMessage(MessageLookup.INVALID_VALUE_KEY), Toast.LENGTH_SHORT).show();
            } else if (!okButton.isEnabled()) {
                okButton.setEnabled(true);
            }
        }
    }

    @Override protected void setupWheel(ViewGroup container) {
        wheel = new OkButtonWheel(
                container,
                (Button) findViewById(AppResources.IdRes.button_ok)
        );
    }

    protected void applyInitValues(IntegerInitValues values) {
        if (wheel != null) {
            // Only the minimum and step are applied here; the drop-down subclass also applies the
            // row count and the initial and maximum values.
            wheel.setRange(values.getMinValue(), values.getStepValue());
        }
    }

    @Override protected void updateValue() {
        updateInitValues();
        if (wheel != null) {
            // A wheel other than OkButtonWheel always reports; an OkButtonWheel reports only a
            // valid value, and otherwise the listener is not called.
            if (!(wheel instanceof OkButtonWheel)) {
                listener.onConfirmed(this, getPicker().getValue());
            } else if (((OkButtonWheel) wheel).hasValidValue()) {
                listener.onConfirmed(this, getPicker().getValue());
            }
        }
    }

    protected void updateInitValues() {
        getPicker().commitText();
    }

    private final Runnable refreshRunnable = new Runnable() {
        @Override public void run() {
            if (wheel != null) {
                wheel.restoreWheels();
            }
        }
    };

    @Override public void show() {
        super.show();
        // restoreWheels runs 200 ms after showing, and is skipped if no wheel was set.
        handler.postDelayed(refreshRunnable, 200);
    }
}
