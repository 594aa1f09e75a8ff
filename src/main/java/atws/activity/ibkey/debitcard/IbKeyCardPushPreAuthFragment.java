/*
 * Shows a charge attempt that awaits the user's decision: the amount with currency, the merchant
 * and the PRN from the arguments, plus buttons to deny or authorize and a link to disable the
 * card. Each choice is forwarded to the PushPreAuthListener. The click handlers call the listener
 * without a null check, so setListener must run before the user can tap.
 */
package atws.activity.ibkey.debitcard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import atws.activity.ibkey.IbKeyBaseFragment;
import atws.app.R;
import atws.ibkey.model.debitcard.Payment;
import atws.shared.resources.StringResources;
import atws.shared.ui.component.LinkTextView;
import atws.shared.util.ViewUtils;

public class IbKeyCardPushPreAuthFragment extends IbKeyBaseFragment {

    /**
     * One callback per user decision.
     */
    interface PushPreAuthListener {
        void onDeny();

        void onAuthorize();

        void onDisable();
    }

    private PushPreAuthListener listener;

    @Override
    protected int getTitleRes() {
        return R.string.CHARGE_ATTEMPTED;
    }

    public void setListener(PushPreAuthListener listener) {
        this.listener = listener;
    }

    /**
     * Argument keys must match those read in createFragmentView.
     */
    public static IbKeyCardPushPreAuthFragment newInstance(String prn, Payment payment) {
        IbKeyCardPushPreAuthFragment instance = new IbKeyCardPushPreAuthFragment();
        Bundle arguments = new Bundle();
        arguments.putString("prn", prn);
        arguments.putParcelable("payment", payment);
        instance.setArguments(arguments);
        return instance;
    }

    @Override
    protected View createFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ibkey_card_push_preauth_fragment, container, false);

        Bundle arguments = getArguments();
        String prn = arguments.getString("prn");
        Payment payment = (Payment) arguments.getParcelable("payment");

        ((TextView) view.findViewById(R.id.amountTextView)).setText(payment.getAmount() + " " + payment.getCurrency());
        ((TextView) view.findViewById(R.id.merchantTextView)).setText(payment.getMerchant());
        ((TextView) view.findViewById(R.id.prnTextView)).setText(StringResources.getString(R.string.PRN) + ": " + prn);

        LinkTextView disableLink = (LinkTextView) view.findViewById(R.id.disable_card);
        disableLink.setText(ViewUtils.toLinkText(StringResources.getString(R.string.DONT_RECOGNIZE_TRANSACTION)));
        // onDisable runs after the link's own click handling.
        disableLink.setPostClickAction(new Runnable() {
            @Override
            public void run() {
                listener.onDisable();
            }
        }, true);

        View denyButton = view.findViewById(R.id.denyButton);
        denyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onDeny();
            }
        });

        View authorizeButton = view.findViewById(R.id.authorizeButton);
        authorizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onAuthorize();
            }
        });

        return view;
    }
}
