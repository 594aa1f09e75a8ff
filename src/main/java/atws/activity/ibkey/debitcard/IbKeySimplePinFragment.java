/*
 * PIN-entry fragment whose title and submit-button label are string resource ids stored in the
 * argument Bundle; its layout and submit button come from the card-disable PIN layout.
 */
package atws.activity.ibkey.debitcard;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import atws.app.R;
import atws.shared.resources.StringResources;

public class IbKeySimplePinFragment extends IbKeyBasePinFragment<IbKeyBasePinFragment.PinCallback> {

    /**
     * A zero resource id leaves its key out of the Bundle.
     */
    public static Bundle buildArguments(int requestCode, int title, int action) {
        Bundle result = createBundle(0);
        if (title != 0) {
            result.putInt("IbKeySimplePinFragment.title", title);
        }
        if (action != 0) {
            result.putInt("IbKeySimplePinFragment.action", action);
        }
        return result;
    }

    public static IbKeySimplePinFragment newInstance(int title, int action) {
        return create(0, title, action);
    }

    public static IbKeySimplePinFragment create(int code, int titleRes, int submit) {
        IbKeySimplePinFragment instance = new IbKeySimplePinFragment();
        instance.setArguments(buildArguments(code, titleRes, submit));
        return instance;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ibkey_card_disable_pin_fragment;
    }

    @Override
    protected int getSubmitButtonId() {
        return R.id.disable_btn;
    }

    @Override
    protected void setupView(View view) {
        Bundle arguments = getArguments();
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(StringResources.getString(arguments.getInt("IbKeySimplePinFragment.title"), "${keyApp}"));
        // setText(int) treats the value as a string resource id.
        submitButton.setText(arguments.getInt("IbKeySimplePinFragment.action"));
    }
}
