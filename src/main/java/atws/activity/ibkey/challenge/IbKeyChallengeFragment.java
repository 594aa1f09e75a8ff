package atws.activity.ibkey.challenge;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import atws.activity.ibkey.IbKeyBaseFragment;
import atws.app.R;
import atws.ibkey.IbKeyValidationResult;
import atws.shared.util.ViewUtils;

/**
 * The challenge screen's fields: the PIN, the challenge (when the user types it), the code it
 * gives, and the links to enable a user, change the PIN or choose another second factor.
 */
public class IbKeyChallengeFragment extends IbKeyBaseFragment {

    interface Listener {
        void onNamePlateClicked();

        void onPasscodeOrLoginClicked(String passcode, String challenge);

        void openEnableUser();

        void openChangePin();

        void finishWithSecondFactorChange();
    }

    private Listener listener;
    private TextInputLayout pinLayout;
    private TextInputLayout challengeLayout;
    private TextView passcodeView;
    private View resetView;
    private boolean resetRequired;

    public static Bundle createArguments(ChallengeMode mode, boolean challengeEnabled) {
        Bundle args = createBundle(R.string.IBKEY_AUTHENTICATE);
        args.putString("mode", mode.name());
        args.putBoolean("challengeEnabled", challengeEnabled);
        return args;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected View createFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ibkey_challenge_fragment, container, false);
        ChallengeMode mode = ChallengeMode.valueOf(getArguments().getString("mode"));
        pinLayout = (TextInputLayout) view.findViewById(R.id.pin_holder);
        pinLayout.getEditText().setFilters(pinFilters());
        challengeLayout = (TextInputLayout) view.findViewById(R.id.challenge_holder);
        ViewUtils.setVisible(challengeLayout, mode == ChallengeMode.PIN_AND_CHALLENGE && getArguments().getBoolean("challengeEnabled"));
        passcodeView = (TextView) view.findViewById(R.id.passcode_text);
        resetView = view.findViewById(R.id.reset_text);
        ViewUtils.setVisible(resetView, resetRequired);
        watchForChanges(pinLayout);
        watchForChanges(challengeLayout);

        view.findViewById(R.id.name_plate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onNamePlateClicked();
            }
        });
        view.findViewById(R.id.generate_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewUtils.hideKeyboard(v.getContext(), v.getWindowToken());
                listener.onPasscodeOrLoginClicked(pinLayout.getEditText().getText().toString(), challengeLayout.getEditText().getText().toString());
            }
        });
        view.findViewById(R.id.enable_user_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.openEnableUser();
            }
        });
        view.findViewById(R.id.change_pin_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.openChangePin();
            }
        });
        View changeDevice = view.findViewById(R.id.change_device_link);
        ViewUtils.setVisible(changeDevice, getActivity().getIntent().getBooleanExtra("atws.auth.second_factor.change_device", false));
        changeDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.finishWithSecondFactorChange();
            }
        });
        return view;
    }

    /**
     * The phone's key must be recovered first: the screen says so.
     */
    public void setResetRequired(boolean resetRequired) {
        this.resetRequired = resetRequired;
        ViewUtils.setVisible(resetView, resetRequired);
    }

    public void clearPin() {
        if (pinLayout != null) {
            pinLayout.getEditText().setText("");
        }
    }

    public void hideKeyboard() {
        if (getView() != null) {
            ViewUtils.hideKeyboard(getActivity(), getView().getWindowToken());
        }
    }

    public void showPasscode(String passcode) {
        clearPin();
        passcodeView.setText(passcode);
        passcodeView.setVisibility(View.VISIBLE);
    }

    public void showPinValidationResult(IbKeyValidationResult result) {
        applyValidation(pinLayout, result);
    }

    public void showChallengeValidationResult(IbKeyValidationResult result) {
        if (challengeLayout.getVisibility() == View.VISIBLE) {
            applyValidation(challengeLayout, result);
        }
    }
}
