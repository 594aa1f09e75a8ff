/*
 * PIN screen for authorizing a card charge. newInstance stores the title, message, amount and
 * optional merchant in the arguments, and setupView shows them next to the PIN field that the base
 * class handles.
 */
package atws.activity.ibkey.debitcard;

import android.os.Bundle;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.TextView;

import atws.activity.ibkey.IbKeyBaseFragment;
import atws.app.R;

public class IbKeyCardPreAuthPinFragment extends IbKeyBasePinFragment
{
    @Override
    protected int getLayoutId() { return R.layout.ibkey_card_preauth_pin_fragment; }

    @Override
    protected int getSubmitButtonId()
    {
        return R.id.authorizeButton;
    }

    public static IbKeyCardPreAuthPinFragment newInstance(
            @StringRes int titleRes, @StringRes int messageId, String amount, String merchant)
    {
        IbKeyCardPreAuthPinFragment ft = new IbKeyCardPreAuthPinFragment();
        final Bundle bundle = IbKeyBaseFragment.createBundle(titleRes);
        // These argument keys must match the ones read in setupView.
        bundle.putInt("message", messageId);
        bundle.putString("amount", amount);
        if (merchant != null) {
            bundle.putString("merchant", merchant);
        }
        ft.setArguments(bundle);
        return ft;
    }

    @Override
    protected void setupView(View rootView)
    {
        TextView messageTextView = (TextView) rootView.findViewById(R.id.messageTextView);
        TextView merchantTextView = (TextView) rootView.findViewById(R.id.merchantTextView);
        TextView amountTextView = (TextView) rootView.findViewById(R.id.amountTextView);

        final Bundle arguments = getArguments();
        messageTextView.setText(getArguments().getInt("message"));
        String merchant = arguments.getString("merchant");
        if (merchant != null) {
            merchantTextView.setText(merchant);
        } else {
            // Without a merchant, its line is hidden.
            merchantTextView.setVisibility(View.GONE);
        }

        // A missing amount shows as empty text.
        amountTextView.setText(arguments.getString("amount", ""));
    }
}
