package atws.activity.ibkey.enableuser;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import atws.activity.ibkey.IbKeyBaseFragment;
import atws.app.R;

/**
 * First step of a recovery: why IB Key must be recovered, with the choice to recover or not now.
 */
public class IbKeyStartRecoveryFragment extends IbKeyBaseFragment {

    interface StartRecoveryListener {
        void showInfo();

        void onRecoveryFinished();
    }

    private StartRecoveryListener listener;

    public static IbKeyStartRecoveryFragment newInstance(int messageRes) {
        IbKeyStartRecoveryFragment fragment = new IbKeyStartRecoveryFragment();
        Bundle args = new Bundle();
        args.putInt("message", messageRes);
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(StartRecoveryListener listener) {
        this.listener = listener;
    }

    @Override
    protected View createFragmentView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        View view = inflater.inflate(R.layout.ibkey_start_recovery_fragment, container, false);
        setHtmlResource((TextView) view.findViewById(R.id.info_text_1), getArguments().getInt("message"));
        view.findViewById(R.id.recover_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.showInfo();
            }
        });
        view.findViewById(R.id.not_now_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRecoveryFinished();
            }
        });
        return view;
    }
}
