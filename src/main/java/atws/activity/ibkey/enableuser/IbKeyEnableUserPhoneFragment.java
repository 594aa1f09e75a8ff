package atws.activity.ibkey.enableuser;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import atws.activity.ibkey.IbKeyBaseFragment;
import atws.app.R;
import atws.ibkey.model.phone.PhoneNumber;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's phones on file: the one picked gets the activation code, or another is added.
 */
public class IbKeyEnableUserPhoneFragment extends IbKeyBaseFragment {

    interface PhoneFragmentListener {
        void onAddPhoneRequested();

        void onActivationClicked(PhoneNumber phone);
    }

    private PhoneFragmentListener listener;
    private List<PhoneNumber> phones = new ArrayList<>();
    private RadioGroup phoneGroup;

    public void setListener(PhoneFragmentListener listener) {
        this.listener = listener;
    }

    public void setPhones(List<PhoneNumber> phones) {
        this.phones = phones != null ? phones : new ArrayList<PhoneNumber>();
    }

    @Override
    protected View createFragmentView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        View view = inflater.inflate(R.layout.ibkey_enable_user_phone_fragment, container, false);
        phoneGroup = (RadioGroup) view.findViewById(R.id.phone_group);
        for (int i = 0; i < phones.size(); i++) {
            RadioButton button = new RadioButton(getContext());
            button.setId(View.generateViewId());
            button.setText(phones.get(i).getNumber() + " (" + phones.get(i).getType() + ")");
            button.setTag(i);
            phoneGroup.addView(button);
            if (i == 0) {
                phoneGroup.check(button.getId());
            }
        }
        view.findViewById(R.id.send_code_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View checked = phoneGroup.findViewById(phoneGroup.getCheckedRadioButtonId());
                if (checked != null) {
                    listener.onActivationClicked(phones.get((Integer) checked.getTag()));
                }
            }
        });
        view.findViewById(R.id.add_phone_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAddPhoneRequested();
            }
        });
        return view;
    }
}
