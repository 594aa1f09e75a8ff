/*
 * Shared logic for PIN entry screens: subclasses supply the layout, the submit button id and any
 * extra view setup, and this class wires the PIN field and submission. The keyboard's done action
 * and the submit button both call onSubmit, which hands the typed PIN to the callback.
 * showPinStatus displays a validation result passed back in.
 */
package atws.activity.ibkey.debitcard;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.design.widget.TextInputLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import atws.activity.ibkey.IbKeyBaseFragment;
import atws.app.R;
import atws.ibkey.IbKeyValidationResult;
import atws.shared.ui.SimpleTextWatcher;
import atws.shared.util.ViewUtils;
import atws.uiutil.ActivityHelper;

public abstract class IbKeyBasePinFragment<T extends IbKeyBasePinFragment.PinCallback> extends IbKeyBaseFragment
{
    private T callback;
    private TextInputLayout pinLayout;

    protected Button submitButton;

    protected abstract void setupView(View rootView);

    @LayoutRes
    protected abstract int getLayoutId();

    @IdRes
    protected abstract int getSubmitButtonId();

    protected String getPin()
    {
        // Returns null before the view is created, because pinLayout is only set there.
        return pinLayout != null ? pinLayout.getEditText().getText().toString() : null;
    }

    public void setCallback(T callback)
    {
        this.callback = callback;
    }

    @Override
    protected final View createFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(getLayoutId(), container, false);
        // Every layout returned by getLayoutId must contain a TextInputLayout with id pinHolder,
        // or the next line fails.
        pinLayout = (TextInputLayout) rootView.findViewById(R.id.pinHolder);
        pinLayout.getEditText().setFilters(pinFilters());
        submitButton = (Button) rootView.findViewById(getSubmitButtonId());
        ActivityHelper.setOnDoneAction(getContext(), pinLayout.getEditText(), new Runnable() {
            @Override
            public void run()
            {
                onSubmit();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The keyboard is hidden only for button clicks; the done action submits directly.
                ViewUtils.hideKeyboard(v.getContext(), v.getWindowToken());
                onSubmit();
            }
        });

        // Runs last, so subclasses find pinLayout and submitButton already set.
        setupView(rootView);
        return rootView;
    }

    @Override
    protected void onViewCreatedGuarded(View view, Bundle savedInstanceState)
    {
        if (pinLayout != null) {
            // editing the pin resets the validation state
            pinLayout.getEditText().addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                    applyValidation(pinLayout, IbKeyValidationResult.SUCCEED);
                }
            });
        }
    }

    protected void onSubmit()
    {
        // With no callback set, submitting does nothing.
        if (callback != null) {
            callback.onPinEntered(getPin());
        }
    }

    public void showPinStatus(IbKeyValidationResult invalid)
    {
        applyValidation(pinLayout, invalid);
    }

    public interface PinCallback
    {
        void onPinEntered(String pin);
    }
}
