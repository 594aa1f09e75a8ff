package atws.activity.ibkey.custverify;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import atws.activity.ibkey.IbKeyAlertFragment;
import atws.activity.ibkey.IbKeyBaseActivity;
import atws.activity.ibkey.IbKeyBaseFragment;
import atws.activity.ibkey.IbKeyFragmentController;
import atws.activity.ibkey.IbKeySingleFragmentController;
import atws.app.R;
import atws.ibkey.model.CustomerVerificationModel;
import atws.ibkey.model.IbKeyModelBase;
import atws.shared.resources.StringResources;

/**
 * Verifies the customer a pushed verification asks about (its code in the extras'
 * "atws.customer_verification.params"): the IB Key PIN with the last four digits of the tax id,
 * the date of birth and the answer to the security question.
 */
public class IbKeyCustomerVerificationActivity extends IbKeyBaseActivity {

    @Override
    protected IbKeyFragmentController createController(Bundle savedInstanceState, IbKeyBaseActivity activity, int containerId) {
        return new VerificationController(savedInstanceState, activity, containerId);
    }

    private static class VerificationController extends IbKeySingleFragmentController<CustomerVerificationModel, VerificationFragment>
            implements CustomerVerificationModel.CustomerVerificationListener {

        VerificationController(Bundle savedInstanceState, IbKeyBaseActivity activity, int containerId) {
            super(savedInstanceState, activity, containerId);
        }

        @Override
        protected android.support.v4.app.Fragment createFragment() {
            VerificationFragment fragment = new VerificationFragment();
            Bundle params = getActivity().getIntent().getBundleExtra("atws.customer_verification.params");
            fragment.setArguments(params != null ? params : new Bundle());
            return fragment;
        }

        @Override
        protected void initFragment(android.support.v4.app.Fragment fragment) {
            ((VerificationFragment) fragment).controller = this;
        }

        @Override
        protected String getModelTag() {
            return CustomerVerificationModel.typeId;
        }

        @Override
        protected void registerListener() {
            getModel().setListener(this);
        }

        @Override
        protected void unregisterListener() {
            getModel().setListener(null);
        }

        void verify(String pin, String taxId, String birthDate, String answer) {
            if (startProgress()) {
                getModel().verifyCustomer(pin, taxId, birthDate, answer);
            }
        }

        @Override
        public void onResult(IbKeyModelBase.ActionResult result) {
            if (result != null) {
                hideProgress();
                if (result.hasError()) {
                    showErrorAlert(result.getError(), 1, true);
                } else {
                    showAlert(2, StringResources.getString(R.string.IBKEY_CUSTOMER_VERIFIED), null, IbKeyAlertFragment.successImage(), R.string.DONE, 0);
                }
            }
        }

        @Override
        protected void onAlertAction(int alertId) {
            if (alertId == 2) {
                getActivity().finish();
            } else {
                super.onAlertAction(alertId);
            }
        }
    }

    public static class VerificationFragment extends IbKeyBaseFragment {
        private VerificationController controller;

        @Override
        protected View createFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final View view = inflater.inflate(R.layout.ibkey_customer_verification_fragment, container, false);
            ((TextView) view.findViewById(R.id.titleTextView)).setText(StringResources.getString(R.string.IBKEY_VERIFY_CODE, getArguments().getString("custVerifyCode", "")));
            view.findViewById(R.id.actionButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    controller.verify(field(view, R.id.pin_holder), field(view, R.id.tax_id_holder), field(view, R.id.birth_date_holder), field(view, R.id.answer_holder));
                }
            });
            return view;
        }

        private static String field(View view, int holder) {
            return ((TextInputLayout) view.findViewById(holder)).getEditText().getText().toString();
        }
    }
}
