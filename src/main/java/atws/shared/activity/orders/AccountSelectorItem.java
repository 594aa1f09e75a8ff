package atws.shared.activity.orders;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import account.Account;
import account.AccountRegistry;
import account2.Control;
import app.order.rules.OrderRules;
import atws.shared.AppResources.IdRes;
import atws.shared.ui.component.AccountChoicerHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The order form's account: the account spinner in the account selector row (inflated from
 * account_selector_order_drop_down_new), offering the accounts of the order rules' range, or the
 * session's accounts when the rules name none; the user's choice becomes the session's selected account.
 */
public class AccountSelectorItem extends AccountSpinner {

    private OrderRules rules;

    public AccountSelectorItem(OrderHost host, ItemCallback callback) {
        this(host.getActivity(), (ViewGroup) host.findViewById(IdRes.account_selector_order_holder), callback);
    }

    private AccountSelectorItem(Activity activity, ViewGroup holder, ItemCallback callback) {
        super(activity, new ArrayList<Account>(), holder, IdRes.acc_spinner, IdRes.acc_label, callback, attachChoicer(activity, holder));
        final Spinner spinner = (Spinner) getControl();
        final AdapterView.OnItemSelectedListener form = spinner.getOnItemSelectedListener();
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Control.getInstance().setSelectedAccount((Account) parent.getItemAtPosition(position));
                form.onItemSelected(parent, view, position, id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                form.onNothingSelected(parent);
            }
        });
    }

    private static AccountChoicerHolder attachChoicer(Activity activity, ViewGroup holder) {
        AccountChoicerHolder choicer = AccountChoicerHolder.createView(activity);
        choicer.attachTo(holder);
        return choicer;
    }

    /**
     * The account chosen in the spinner; the set value before the spinner has one.
     */
    public Account selectedAccount() {
        Object selected = getControl() instanceof Spinner ? ((Spinner) getControl()).getSelectedItem() : null;
        return selected instanceof Account ? (Account) selected : getValue();
    }

    /**
     * Offers the current account before the order rules arrive.
     */
    public void initialize() {
        refreshAccounts();
    }

    @Override
    public void applyRules(OrderRules rules) {
        super.applyRules(rules);
        this.rules = rules;
        refreshAccounts();
    }

    /**
     * Offers the accounts of the rules' range again, keeping the chosen one where the range holds it.
     */
    public void refreshAccounts() {
        Account selected = selectedAccount();
        List<Account> range = OrderSubscriptionLogic.getAccountRange(rules != null ? rules.response() : null);
        ArrayList<Account> accounts = new ArrayList<>(range);
        Account current = Control.instance().currentAccount();
        if (accounts.isEmpty()) {
            accounts.addAll(AccountRegistry.getAccounts(113L));
        }
        updateItems(accounts);
        Account account = OrderSubscriptionLogic.chooseDefaultAccount(accounts, selected != null ? selected : current);
        if (account != null) {
            selectAccount(account);
        }
    }

    /**
     * The account shows once: in the spinner while it offers a choice, else as the plain text in its place.
     */
    @Override
    public void onDataChanged() {
        super.onDataChanged();
        updateVisibility(!isEnabledNow());
    }

    /**
     * A locked selection shows the account and takes no other choice.
     */
    public void setSelectionLocked(boolean locked) {
        setReadOnly(locked);
    }
}
