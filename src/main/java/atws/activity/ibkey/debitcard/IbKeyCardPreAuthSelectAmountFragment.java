/*
 * Form screen for a card pre-authorization. The user picks a merchant, types a whole-number amount
 * and chooses one of the fixed currency codes; the action button then hands all three to an
 * OnAmountSelectedListener. The merchant list and card title arrive as arguments via newInstance,
 * and the chosen merchant position is kept across state saves. Picking a merchant rewrites the
 * description depending on whether it is standard, and MerchantSpinnerAdapter draws a separator
 * where standard and other merchants meet. Validation happens elsewhere: the owner calls
 * setAmountStatus, and any edit resets the field's status to success.
 */
package atws.activity.ibkey.debitcard;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import utils.Logger;

import atws.activity.ibkey.IbKeyBaseFragment;
import atws.app.R;
import atws.ibkey.IbKeyValidationResult;
import atws.ibkey.model.debitcard.Merchant;
import atws.shared.resources.StringResources;
import atws.shared.ui.SimpleTextWatcher;
import atws.shared.util.ViewUtils;

import java.util.ArrayList;

public class IbKeyCardPreAuthSelectAmountFragment extends IbKeyBaseFragment {

    /**
     * -1 until the spinner reports a selection.
     */
    private int merchantPosition;
    private TextView descriptionText;
    private TextInputLayout amountHolder;
    private Spinner merchantSpinner;
    private Spinner currencySpinner;
    private OnAmountSelectedListener listener;
    private ArrayList<Merchant> merchants;
    /**
     * Order fixes the spinner positions; a Spinner preselects position 0, so USD is the default.
     */
    public static final String[] currencyCodes = { "USD", "EUR", "AUD", "CAD", "CHF", "CNH", "CZK", "DKK", "GBP", "ILS", "INR", "JPY", "HKD", "HUF", "MXN", "NOK", "NZD", "RUB", "SEK", "SGD" };

    @Override
    protected int getTitleRes() {
        return R.string.IBKEY_DEBITCARD_PRE_AUTHORIZE;
    }

    public static IbKeyCardPreAuthSelectAmountFragment newInstance(String cardTitle, ArrayList<Merchant> merchants) {
        IbKeyCardPreAuthSelectAmountFragment instance = new IbKeyCardPreAuthSelectAmountFragment();
        Bundle arguments = new Bundle();
        arguments.putString("title", cardTitle);
        arguments.putParcelableArrayList("merchants", merchants);
        instance.setArguments(arguments);
        return instance;
    }

    @Override
    protected void onCreateFragment(Bundle savedInstances) {
        super.onCreateFragment(savedInstances);
        // Merchants come only from the arguments, so the fragment has to be built with
        // newInstance.
        merchants = getArguments().getParcelableArrayList("merchants");
        if (savedInstances == null) {
            merchantPosition = -1;
        } else {
            merchantPosition = savedInstances.getInt("merchantPositionSelected");
        }
    }

    @Override
    protected final View createFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ibkey_card_preauth_selectamount_fragment, container, false);

        TextView titleTextView = (TextView) view.findViewById(R.id.titleTextView);
        titleTextView.setText(getArguments().getString("title"));

        descriptionText = (TextView) view.findViewById(R.id.descriptionTextView);

        merchantSpinner = (Spinner) view.findViewById(R.id.merchantSpinner);
        setupMerchantSpinner();

        amountHolder = (TextInputLayout) view.findViewById(R.id.amountHolder);
        // Any edit resets the field to the success state, hiding an earlier validation error.
        amountHolder.getEditText().addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                applyValidation(amountHolder, IbKeyValidationResult.SUCCEED);
            }
        });

        currencySpinner = (Spinner) view.findViewById(R.id.currencySpinner);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.support_simple_spinner_dropdown_item, IbKeyCardPreAuthSelectAmountFragment.currencyCodes);
        currencySpinner.setAdapter(adapter);

        // Hides the keyboard when a spinner is pressed; returning false lets the spinner still
        // open.
        View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ViewUtils.hideSoftKeyboard(v);
                }
                return false;
            }
        };

        merchantSpinner.setOnTouchListener(touchListener);
        currencySpinner.setOnTouchListener(touchListener);

        Button actionButton = (Button) view.findViewById(R.id.actionButton);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });

        return view;
    }

    @Override
    protected void saveInstanceState(Bundle outBundle) {
        outBundle.putInt("merchantPositionSelected", merchantPosition);
        super.saveInstanceState(outBundle);
    }

    private void setupMerchantSpinner() {
        merchantSpinner.setAdapter(new MerchantSpinnerAdapter(getContext(), merchants));
        merchantSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // A Spinner also fires this on its first layout, so the description fills without
                // user action.
                merchantPosition = position;
                Merchant selectedMerchant = (Merchant) parent.getSelectedItem();
                // Standard merchants show only the period; other merchants add their name.
                if (selectedMerchant.isStandard()) {
                    descriptionText.setText(StringResources.format(R.string.IBKEY_DEBITCARD_SELECTAMOUNT_INFO_STANDARD, new Object[]{selectedMerchant.getPeriod()}));
                } else {
                    descriptionText.setText(StringResources.format(R.string.IBKEY_DEBITCARD_SELECTAMOUNT_INFO_MERCHANT, new Object[]{selectedMerchant.getName(), selectedMerchant.getPeriod()}));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    public void setListener(OnAmountSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing without a listener. Empty text gives 0, and text that is not a valid int (e.g.
     * "12.5", or a value beyond the int range) is logged and also gives 0, so the listener
     * receives 0 in both cases.
     */
    private void submit() {
        if (listener != null) {
            Merchant merchant = (Merchant) merchantSpinner.getSelectedItem();
            String currency = currencySpinner.getSelectedItem().toString();
            int amount = 0;
            String value = amountHolder.getEditText().getText().toString();
            if (!value.isEmpty()) {
                try {
                    amount = Integer.parseInt(value);
                } catch (NumberFormatException nfe) {
                    Logger.error("Unexpected input text arrived for amount at IB Key/Debit Card/Pre-Auth/Select Amount screen. text=" + value);
                }
            }
            listener.onAmountSelected(merchant, amount, currency);
        }
    }

    public void setAmountStatus(IbKeyValidationResult validationResult) {
        applyValidation(amountHolder, validationResult);
    }

    public interface OnAmountSelectedListener {
        void onAmountSelected(Merchant merchant, int amount, String terminalCurrency);
    }

    private static class MerchantSpinnerAdapter extends BaseAdapter {

        /*
        indicates a marker showing a border between standard merchants and custom merchants
        -1 if in list only one type of merchant
         */
        private int separatorPosition;
        private final ArrayList<Merchant> merchants;
        private final LayoutInflater inflater;

        /**
         * Finds the first pair of neighbours whose isStandard differs and marks the earlier index,
         * so [standard, standard, custom] gives 1; only that first change gets a separator.
         */
        public MerchantSpinnerAdapter(Context context, ArrayList<Merchant> merchants) {
            this.inflater = LayoutInflater.from(context);
            this.merchants = merchants;
            separatorPosition = -1;

            // Lists with fewer than two merchants keep -1 and show no separator.
            if (merchants.size() >= 2) {
                for (int i = 1; i < merchants.size(); i++) {
                    if (merchants.get(i - 1).isStandard() != merchants.get(i).isStandard()) {
                        separatorPosition = i - 1;
                        break;
                    }
                }
            }
        }

        @Override
        public int getCount() {
            return merchants.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {

            Merchant merchant = merchants.get(position);

            DropDownViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.merchant_spinner_dropdown_item, parent, false);

                holder = new DropDownViewHolder();
                holder.separator = convertView.findViewById(R.id.separator);
                holder.textView = (TextView) convertView.findViewById(R.id.nameTextView);
                holder.periodText = (TextView) convertView.findViewById(R.id.periodTextView);

                convertView.setTag(holder);
            } else {
                holder = (DropDownViewHolder) convertView.getTag();
            }

            // Rows are reused, so visibility is set on every bind rather than only when shown.
            holder.separator.setVisibility(position == separatorPosition ? View.VISIBLE : View.GONE);
            holder.textView.setText(merchant.getName());
            holder.periodText.setText(merchant.getPeriod());
            return convertView;
        }

        /**
         * The closed spinner shows only the merchant name, without the period.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Merchant merchant = merchants.get(position);

            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.simple_spinner_dropdown_item_unified, parent, false);

                holder = new ViewHolder();
                holder.textView = (TextView) convertView.findViewById(android.R.id.text1);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.textView.setText(merchant.getName());

            return convertView;
        }

        @Override
        public Object getItem(int position) {
            return merchants.get(position);
        }

        private static class ViewHolder {
            TextView textView;
        }

        /**
         * Extends ViewHolder to share textView with the closed-spinner row.
         */
        private static class DropDownViewHolder extends ViewHolder {
            View separator;
            TextView periodText;
        }
    }
}
