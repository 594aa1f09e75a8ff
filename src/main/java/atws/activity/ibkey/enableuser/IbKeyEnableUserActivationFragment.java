/*
 * Collects an optional activation code and a PIN, with an optional repeated PIN, and hands them to
 * the ActivationListener. Arguments built by createArguments choose which fields, texts and
 * guidelines appear. onCreateFragment prepares the guidelines titles before createFragmentView
 * uses them. With enhancedPin, validatePins checks the repeat field as the user types and again
 * when it loses focus, keeping pinsMatch and the action button in step; without it, pinsMatch is
 * fixed at true. Editing the first PIN clears the repeat field, and submitPin calls the listener
 * only while pinsMatch holds.
 */
package atws.activity.ibkey.enableuser;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import atws.activity.ibkey.IbKeyBaseFragment;
import atws.app.R;
import atws.ibkey.IbKeyValidationResult;
import atws.shared.resources.StringResources;
import atws.shared.ui.SimpleTextWatcher;
import atws.shared.util.ViewUtils;
import atws.uiutil.ActivityHelper;
import text.MessageLookup;

public class IbKeyEnableUserActivationFragment extends IbKeyBaseFragment {

    private TextInputLayout activationCodeLayout;
    private TextInputLayout pinLayout;
    private TextInputLayout repeatPinLayout;
    private Button actionButton;
    private ActivationListener listener;

    /**
     * True when both PINs are equal, and always true in the single-PIN form; submitPin checks it
     * before calling the listener.
     */
    private boolean pinsMatch;

    /** root view provides the window token used to hide the keyboard **/
    private View rootView;

    private View activationCodeHint;

    private View pinHint;

    /**
     * Zero means no guidelines: the title strings stay null and both guidelines views are hidden.
     */
    private int pinGuidelinesRes;
    private TextView guidelinesTitle;
    private String expandedTitle;
    private String collapsedTitle;
    private TextView guidelinesText;
    /**
     * Whether the guidelines text is expanded; saved under guidelines_open and read back in
     * createFragmentView.
     */
    private boolean guidelinesOpen = false;

    public IbKeyEnableUserActivationFragment() {}

    public void setListener(ActivationListener listener) {
        this.listener = listener;
    }

    /**
     * Short form with no repeated PIN and no guidelines.
     */
    public static Bundle createArguments(boolean hasActivationCode, int actionResource, int noteResource) {
        return createArguments(hasActivationCode, false, actionResource, 0, noteResource);
    }

    /**
     * These keys are read back in onCreateFragment, createFragmentView and onViewCreatedGuarded. A
     * guidelines or note id of 0 hides that section.
     */
    public static Bundle createArguments(boolean hasActivationCode, boolean isEnhancedPin, int actionResource, int guidelinesResource,
            int noteResource) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("activationCode", hasActivationCode);
        bundle.putBoolean("enhancedPin", isEnhancedPin);
        bundle.putInt("actionText", actionResource);
        bundle.putInt("pinGuidelinesText", guidelinesResource);
        bundle.putInt("noteText", noteResource);
        return bundle;
    }

    @Override
    protected void onCreateFragment(Bundle state) {
        // do string lookups early
        pinGuidelinesRes = getArguments().getInt("pinGuidelinesText", 0);
        if (pinGuidelinesRes != 0) {
            String title = StringResources.getString(R.string.IBKEY_PIN_GUIDELINES_TITLE);
            // The expanded title starts with a Unicode minus sign and the collapsed one with a
            // plus, marking which way the toggle goes.
            expandedTitle = "\u2212 " + title;
            collapsedTitle = "+ " + title;
        }
    }

    @Override
    protected View createFragmentView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        rootView = inflater.inflate(R.layout.ibkey_enable_user_activation_fragment, container, false);

        TextView titleText = (TextView) rootView.findViewById(R.id.titleTextView);
        activationCodeLayout = (TextInputLayout) rootView.findViewById(R.id.activation_code_holder);
        activationCodeHint = rootView.findViewById(R.id.activation_code_hint);
        pinLayout = (TextInputLayout) rootView.findViewById(R.id.pin_holder);
        pinHint = rootView.findViewById(R.id.pin_hint);
        repeatPinLayout = (TextInputLayout) rootView.findViewById(R.id.repeat_pin_holder);
        actionButton = (Button) rootView.findViewById(R.id.actionButton);
        guidelinesTitle = (TextView) rootView.findViewById(R.id.pin_guidelines_title);
        guidelinesText = (TextView) rootView.findViewById(R.id.pin_guidelines_text);
        TextView noteText = (TextView) rootView.findViewById(R.id.note_text);

        boolean activationCodeVisible = getArguments().getBoolean("activationCode");
        // The activation code hint is visible only while its field has focus; without an
        // activation code the whole field is removed from the layout.
        if (activationCodeVisible) {
            titleText.setText(R.string.IBKEY_ENABLE_USER_ACTIVATION_TITLE_PIN_SMS);
            EditText activationCodeInput = activationCodeLayout.getEditText();
            activationCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean focused) {
                    ViewUtils.setVisible(activationCodeHint, focused);
                }
            });
        } else {
            titleText.setText(R.string.IBKEY_ENABLE_USER_ACTIVATION_TITLE_PIN);
            activationCodeLayout.setVisibility(View.GONE);
        }

        final EditText firstPinInput = pinLayout.getEditText();
        final EditText secondPinInput = repeatPinLayout.getEditText();
        firstPinInput.setFilters(pinFilters());
        firstPinInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                ViewUtils.setVisible( pinHint, hasFocus);
            }
        });

        if (getArguments().getBoolean("enhancedPin")) {
            secondPinInput.setFilters(pinFilters());
            secondPinInput.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // While typing this is not the final check, so the repeat PIN only has to be a
                    // prefix of the first one.
                    validatePins(firstPinInput.getText().toString(), s.toString(), false);
                }
            });

            secondPinInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean focused) {
                    // Losing focus makes this the final check, which needs an exact match; gaining
                    // focus checks as while typing.
                    validatePins(firstPinInput.getText().toString(), secondPinInput.getText().toString(), !focused);
                }
            });

            ActivityHelper.setOnDoneAction(getContext(), secondPinInput, new Runnable() {
                @Override
                public void run() {
                    submitPin();
                }
            });
        } else {
            repeatPinLayout.setVisibility(View.GONE);
            // With no repeat field there is nothing to compare, so the PINs count as matching from
            // the start.
            pinsMatch = true;
            // Clears only the IME action bits and sets SEND, keeping the other IME flags, so the
            // only PIN field shows a send key.
            firstPinInput.setImeOptions((firstPinInput.getImeOptions() & ~EditorInfo.IME_MASK_ACTION) | EditorInfo.IME_ACTION_SEND);
            ActivityHelper.setOnDoneAction(getContext(), firstPinInput, new Runnable() {
                @Override
                public void run() {
                    submitPin();
                }
            });
        }

        int noteRes = getArguments().getInt("noteText", 0);
        if (noteRes != 0) {
            setHtmlResource(noteText, noteRes);
        } else {
            noteText.setVisibility(View.GONE);
        }

        if (pinGuidelinesRes == 0) {
            guidelinesTitle.setVisibility(View.GONE);
            guidelinesText.setVisibility(View.GONE);
        } else {
            String guidelinesHtml = MessageLookup.getMessage(StringResources.getString(pinGuidelinesRes));
            setHtmlText(guidelinesText, guidelinesHtml);
            // Makes links inside the guidelines HTML clickable.
            guidelinesText.setMovementMethod(LinkMovementMethod.getInstance());

            // Saved state overrides the field; without it the guidelines keep the field's current
            // value, false on first creation.
            if (state != null) {
                guidelinesOpen = state.getBoolean( "guidelines_open", false);
            }
            if (guidelinesOpen) {
                guidelinesTitle.setText(expandedTitle);
                guidelinesText.setVisibility(View.VISIBLE);
            } else {
                guidelinesTitle.setText(collapsedTitle);
                guidelinesText.setVisibility(View.GONE);
            }

            guidelinesTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (guidelinesOpen) {
                        guidelinesTitle.setText(collapsedTitle);
                        guidelinesText.setVisibility(View.GONE);
                        guidelinesOpen = false;
                    } else {
                        guidelinesTitle.setText(expandedTitle);
                        guidelinesText.setVisibility(View.VISIBLE);
                        // Expanding also hides the keyboard; collapsing does not.
                        ViewUtils.hideKeyboard(guidelinesTitle);
                        guidelinesOpen = true;
                    }
                }
            });
        }

        int actionRes = getArguments().getInt("actionText", 0);
        actionButton.setText(actionRes);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden here and again inside submitPin when the PINs match.
                if (rootView != null) {
                    ViewUtils.hideKeyboard(getActivity(), rootView.getWindowToken());
                }
                submitPin();
            }
        });

        return rootView;
    }

    private void submitPin() {
        if (pinsMatch) {
            if (rootView != null) {
                ViewUtils.hideKeyboard(getActivity(), rootView.getWindowToken());
            }
            // The listener is called without a null check, so setListener must run before the user
            // can submit. A hidden activation code field still supplies its text.
            listener.onActivate(activationCodeLayout.getEditText().getText().toString(),
                    pinLayout.getEditText().getText().toString());
        } else {
            // Only the enhanced form can get here, since the single-PIN form fixes pinsMatch at
            // true.
            applyValidation(repeatPinLayout, IbKeyValidationResult.ERROR_PIN_MATCH);
        }
    }

    @Override
    protected void onViewCreatedGuarded(View view, Bundle state) {
        boolean activationCodeVisible = getArguments().getBoolean("activationCode");
        if (activationCodeVisible) {
            activationCodeLayout.getEditText().addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Any edit applies SUCCEED to the activation code, replacing a status set
                    // through setActivationCodeStatus.
                    applyValidation(activationCodeLayout, IbKeyValidationResult.SUCCEED);
                }
            });
        }
        pinLayout.getEditText().addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                applyValidation(pinLayout, IbKeyValidationResult.SUCCEED);
                // Forces the repeat PIN to be typed again after any change to the first. In the
                // enhanced form this fires the repeat watcher: pinsMatch becomes false unless the
                // first PIN is empty, and an empty repeat passes the prefix check, so no error
                // shows yet.
                repeatPinLayout.getEditText().setText("");
            }
        });
    }

    @Override
    protected void saveInstanceState(Bundle state) {
        super.saveInstanceState(state);
        state.putBoolean("guidelines_open", guidelinesOpen);

    }

    public void setActivationCodeStatus(IbKeyValidationResult result) {
        applyValidation(activationCodeLayout, result);
    }

    public void setPinStatus(IbKeyValidationResult result) {
        applyValidation(pinLayout, result);
    }

    /**
     * Example with first PIN 1234: a repeat of 12 while typing leaves pinsMatch false but passes
     * as a prefix, so there is no error and the button stays enabled. The same 12 on focus loss
     * fails, shows ERROR_PIN_MATCH and disables the button. 1234 passes in both modes.
     */
    private boolean validatePins(String firstPin, String secondPin, boolean finalCheck) {
        pinsMatch = firstPin.equals(secondPin);
        // On the final check the pins must be equal; while typing, the second pin only has to be a prefix of the first.
        boolean beforeFlush = finalCheck ? pinsMatch : firstPin.startsWith(secondPin);
        applyValidation(repeatPinLayout, beforeFlush ? IbKeyValidationResult.SUCCEED : IbKeyValidationResult.ERROR_PIN_MATCH);
        actionButton.setEnabled(beforeFlush);
        return pinsMatch;
    }

    interface ActivationListener {
        void onActivate(String activationCode, String pin);
    }
}
