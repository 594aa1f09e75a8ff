/*
 * Provides a test page with two buttons, one for fingerprint authentication and one for the PIN
 * dialog, and reports each result in a toast. authType remembers which check is running (1
 * fingerprint, 2 PIN, 0 none). It is saved with the fragment state and replayed when the view is
 * rebuilt, and any callback resets it to 0.
 */
package atws.activity.debug;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import atws.activity.base.BaseRootFragment;
import atws.app.R;
import atws.shared.auth.token.AuthCallback;
import atws.shared.auth.token.FingerprintAuth;

public class TestFragment extends BaseRootFragment implements AuthCallback {
    private FingerprintAuth authHelper;
    /**
     * Saved under "auth_type"; a non-zero value makes the rebuilt view start that check again.
     */
    private int authType;

    @Override
    protected View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.test, container, false);

        authHelper = new FingerprintAuth(this.getActivity().getSupportFragmentManager(), this);

        View auth = rootView.findViewById(R.id.auth);
        auth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recording the type lets a recreation during the prompt show the same prompt
                // again.
                authHelper.authenticate();
                authType = 1;
            }
        });

        View auth2 = rootView.findViewById(R.id.auth2);
        auth2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                authHelper.showPinDialog();
                authType = 2;
            }
        });

        if (savedInstanceState != null) {
            // resume the authentication that was running before the state was saved
            int authType = savedInstanceState.getInt("auth_type");
            if (authType == 1) {
                authHelper.authenticate();
            } else if (authType == 2) {
                authHelper.showPinDialog();
            }
            this.authType = authType;
        }
        return rootView;
    }

    @Override
    protected void onSaveFragmentState(Bundle outState) {
        super.onSaveFragmentState(outState);
        // Saves the current value, 0 included, so an idle page stays idle after restore.
        outState.putInt("auth_type", authType);
    }

    @Override
    public void onSuccess(long userId) {
        Toast.makeText(this.getActivity(), "Fingerprint auth succeed", Toast.LENGTH_LONG).show();
        // Cleared on success and on error, so a later recreation does not prompt again.
        authType = 0;
    }

    @Override
    public void setUid(long userId) {
        Toast.makeText(this.getActivity(), "Pin auth succeed", Toast.LENGTH_LONG).show();
        authType = 0;
    }

    @Override
    public void showError(String message, long minDelay, boolean finishActivity) {
        Toast.makeText(this.getActivity(), message, Toast.LENGTH_LONG).show();
        authType = 0;
    }

    @Override
    public long getUid() {
        // Always returns 0; the stored user id is not kept.
        return 0;
    }
}
