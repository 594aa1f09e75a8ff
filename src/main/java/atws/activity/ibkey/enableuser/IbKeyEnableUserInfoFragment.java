/*
 * Shows one HTML text, chosen by the resource id passed through createArguments, above a continue
 * button that forwards each click to the listener.
 */
package atws.activity.ibkey.enableuser;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import atws.activity.ibkey.IbKeyBaseFragment;
import atws.app.R;

/**
 * Shows an info text with a continue button.
 */
public class IbKeyEnableUserInfoFragment extends IbKeyBaseFragment {

    private ContinueListener listener;

    public IbKeyEnableUserInfoFragment() {}

    public void setListener(ContinueListener listener) {
        this.listener = listener;
    }

    public static Bundle createArguments(int primaryResource) {
        Bundle result = new Bundle();
        result.putInt("primaryText", primaryResource);
        return result;
    }

    @Override
    protected void onCreateFragment(Bundle state) {
    }

    @Override
    protected View createFragmentView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        View fragmentView = inflater.inflate(R.layout.ibkey_enable_user_info_fragment, container, false);

        View buttonView = fragmentView.findViewById(R.id.continue_btn);
        // A missing primaryText argument reads as 0; the fragment passes that straight to
        // setHtmlResource.
        setHtmlResource((TextView) fragmentView.findViewById(R.id.info_text_1), getArguments().getInt("primaryText", 0));

        buttonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, a click on the continue button does nothing.
                if (listener != null) {
                    listener.onContinue();
                }
            }
        });
        return fragmentView;
    }

    interface ContinueListener {
        void onContinue();
    }
}
