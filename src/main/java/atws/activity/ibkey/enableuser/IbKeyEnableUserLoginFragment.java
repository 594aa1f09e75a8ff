/*
 * Collects a username and password and passes them to the LoginListener. createArguments supplies
 * the title and button texts. createFragmentView wires the input filters, the focus hints and two
 * submit paths: the button and the password field's done action. onViewCreatedGuarded passes both
 * layouts to watchForChanges. The host reports per-field results back through setUsernameStatus
 * and setPasswordStatus.
 */
package atws.activity.ibkey.enableuser;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import atws.activity.ibkey.IbKeyBaseFragment;
import atws.app.R;
import atws.ibkey.IbKeyValidationResult;
import atws.shared.resources.StringResources;
import atws.shared.util.ViewUtils;
import atws.uiutil.ActivityHelper;

/**
 * Fragment is part of enable user process.
 * Wraps layout with username and password.
 */
public class IbKeyEnableUserLoginFragment extends IbKeyBaseFragment {

    private TextInputLayout usernameLayout;
    private TextInputLayout passwordLayout;
    private Button loginButton;
    /** root view provides the window token used to hide the keyboard **/
    private View rootView;
    private LoginListener listener;
    private View usernameHint;
    private View passwordHint;

    public IbKeyEnableUserLoginFragment() {}

    public void setListener(LoginListener listener) {
        this.listener = listener;
    }

    public static Bundle createArguments(int titleResource, int actionResource) {
        Bundle result = new Bundle();
        result.putInt("titleText", titleResource);
        result.putInt("actionText", actionResource);
        return result;
    }

    @Override
    protected void onCreateFragment(Bundle state) {
    }

    @Override
    protected View createFragmentView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        rootView = inflater.inflate(R.layout.ibkey_enable_user_login_fragment, container, false);

        TextView titleText = (TextView) rootView.findViewById(R.id.titleTextView);
        // The title resource is looked up through StringResources with the literal text
        // ${companyName} as an extra argument.
        titleText.setText(StringResources.getString(getArguments().getInt("titleText", 0), "${companyName}"));
        usernameLayout = (TextInputLayout) rootView.findViewById(R.id.username_holder);
        usernameHint  = rootView.findViewById(R.id.username_hint);
        passwordLayout = (TextInputLayout) rootView.findViewById(R.id.password_holder);
        passwordHint  = rootView.findViewById(R.id.password_hint);
        loginButton = ((Button) rootView.findViewById(R.id.actionButton));

        int actionRes = getArguments().getInt("actionText", 0);
        loginButton.setText(actionRes);

        EditText usernameInput = usernameLayout.getEditText();
        usernameInput.setFilters(nameFilters());
        // Each hint view is shown only while its field has focus.
        usernameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                ViewUtils.setVisible(usernameHint, hasFocus);
            }
        });

        EditText passwordInput = passwordLayout.getEditText();
        passwordInput.setFilters(passwordFilters());
        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                ViewUtils.setVisible(passwordHint, hasFocus);
            }
        });

        ActivityHelper.setOnDoneAction(getContext(), passwordInput, new Runnable() {
            @Override
            public void run() {
                // The done action submits only while the login button is enabled, so the keyboard
                // cannot do what the button itself cannot.
                if (loginButton.isEnabled()) {
                    submit();
                }
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        return rootView;
    }

    @Override
    protected void onViewCreatedGuarded(View view, Bundle state) {
        watchForChanges(usernameLayout);
        watchForChanges(passwordLayout);
    }

    private void submit() {
        // The keyboard is hidden even when no listener is set.
        if (rootView != null) {
            ViewUtils.hideKeyboard(getActivity(), rootView.getWindowToken());
        }
        if (listener != null) {
            String username = usernameLayout.getEditText().getText().toString();
            String password = passwordLayout.getEditText().getText().toString();
            // Both texts are passed exactly as typed, with no trimming or emptiness check.
            listener.onLogin(username, password);
        }
    }

    public void setUsernameStatus(IbKeyValidationResult result) {
        applyValidation(usernameLayout, result);
    }

    public void setPasswordStatus(IbKeyValidationResult result) {
        applyValidation(passwordLayout, result);
    }

    interface LoginListener {
        void onLogin(String username, String password);
    }

}
