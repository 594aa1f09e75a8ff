/*
 * Provides an order-entry spinner over accounts, keyed and labelled by each account's group
 * string. Every selection goes through selectAccount, so the spinner value and the separate
 * AccountChoicerView held by accountChoicer stay in step. The static create method builds that
 * holder, using the compact form in portrait. It configures and attaches the holder's view, then
 * wraps it in a spinner. applyValue accepts an OrderRow or a ConditionData and resolves its value
 * to a listed account, or to a new account created by name.
 */
package atws.shared.activity.orders;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import account.Account;
import account.AccountFactory;
import account.AccountModel;
import app.order.rules.OrderRow;
import atws.shared.AppResources;
import atws.shared.ui.component.AccountChoicerHolder;
import atws.shared.ui.component.AccountChoicerView;
import atws.shared.ui.component.AccountItemRenderer;
import conditions.ConditionData;

import java.util.ArrayList;
import java.util.List;

public class AccountSpinner extends OrderParamItemSpinner<Account> {

    /**
     * Holder of the choicer view that mirrors the selection; setEnabledState enables it or
     * releases its view.
     */
    private final AccountChoicerHolder accountChoicer;

    @Override
    protected Object findItemForKey(String aChoice) {
        // Keys are matched against the account group, not the account code; an unknown key yields
        // null.
        return findAccountByName(aChoice);
    }

    @Override
    public void setValue(Account value) {
        // Routed through selectAccount rather than the base setter, so the choicer view is updated
        // as well.
        selectAccount((Account) value);
    }

    @Override
    protected String itemText(Object value) {
        // Displays the group, the same string findAccountByName compares against, so displayed
        // text and lookup key round-trip.
        return getAccountName((Account) value);
    }

    public AccountSpinner(
            Activity aActivity,
            ArrayList<Account> aItems,
            View aSpinnerOwner,
            int spinnerId, int choicerId,
            ItemCallback aCallback,
            AccountChoicerHolder accountChoicer) {

        super(aActivity, aItems, aSpinnerOwner, spinnerId, choicerId, aCallback);

        this.accountChoicer = accountChoicer;
    }

    @Override
    protected ComboItemAdapter createComboAdapter(final Activity aActivity, List aItems) {
        ComboItemAdapter adapter =
                new ComboItemAdapter(aActivity,
                        AppResources.LayoutRes.custom_combo_text,
                        AppResources.IdRes.custom_combo_text,
                        aItems) {

                    private final AccountItemRenderer renderer = new AccountItemRenderer(aActivity);

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View view = super.getView(position, convertView, parent);
                        // the closed box shows the account as its rows do
                        renderer.bind(view, (Account) getItem(position));
                        return view;
                    }

                    @Override
                    public View getDropDownView(int position, View convertView, ViewGroup parent) {
                        View dropDown = super.getDropDownView(position, convertView, parent);
                        renderer.bind(dropDown, (Account) getItem(position));
                        return dropDown;
                    }
                };
        adapter.setDropDownViewResource(AppResources.LayoutRes.drop_down_with_extra_text_item);
        return adapter;
    }

    /**
     * Linear scan over the current entries; if groups repeat, the first match wins, and null means
     * no entry has that group.
     */
    protected Account findAccountByName(String aChoice) {
        for (Account account : getEntries()) {
            if (account.getGroup().equals(aChoice)) {
                return account;
            }
        }
        return null;
    }

    protected String getAccountName(Account aItem) {
        return aItem.getGroup();
    }

    @Override
    public void applyValue(Object obj) {
        // Stays null for any other argument type, in which case the selection is left untouched.
        Object value = null;
        if (obj instanceof OrderRow) {
            value = ((OrderRow) obj).getDisplayName();
        } else if (obj instanceof ConditionData) {
            value = ((ConditionData) obj).getValue();
        }
        if(value instanceof Account) {
            selectAccount(((Account) value));
        } else if(value != null) {
            // check if we have such account
            String account = value.toString();
            // A name not found in the list still gets selected, e.g. "X" with no such group
            // becomes AccountFactory.create("X", NAME).
            Account found = findAccountByName(account);
            selectAccount(found != null ? found : AccountFactory.create(account, AccountModel.LookupType.NAME));
        }
    }

    /**
     * The accounts offered (the alert editor's allowed accounts).
     */
    @Override
    public void setItems(List<Account> items) {
        super.setItems(items);
    }

    /**
     * The selected account's code; null while none is selected.
     */
    public String getStringValue() {
        Account account = getValue();
        // Returns the account code, which can differ from the group shown in the spinner.
        return account != null ? account.getAccountCode() : null;
    }

    public void selectAccount(Account aAccount) {
        // Sets the base value first, then pushes the same account to the choicer view and redraws
        // it.
        super.setValue(aAccount);
        ((AccountChoicerView) getEditorView()).setAccount(aAccount);
        ((AccountChoicerView) getEditorView()).refreshDisplay();
    }

    @Override
    public void setEnabledState(boolean aState) {
        super.setEnabledState(aState);
        // Disabling does not merely disable the choicer; it releases the choicer's view through
        // the static releaseView.
        if (aState) {
            accountChoicer.enable();
        } else {
            AccountChoicerHolder.releaseView(accountChoicer.getChoicerView());
        }
    }

    public static AccountSpinner create(Activity aActivity, ArrayList<Account> aAccountList, ViewGroup aSpinnerOwner, boolean aIsPortrait) {
        AccountChoicerHolder accountChoicer;
        if (aIsPortrait) {
            accountChoicer = AccountChoicerHolder.createCompactView(aActivity);
        } else {
            accountChoicer = AccountChoicerHolder.createView(aActivity);
        }
        AccountChoicerView accountChoicerView = accountChoicer.getChoicerView();
        // The choicer is capped at 20 items and made non-selectable before its first refresh.
        accountChoicerView.setItemLimit(20L);
        accountChoicerView.setSelectable(false);
        accountChoicerView.refreshDisplay();

        // The choicer is attached to the owner before the spinner is constructed around that same
        // owner.
        accountChoicer.attachTo(aSpinnerOwner);
        return new AccountSpinner(
                aActivity,
                aAccountList,
                aSpinnerOwner,
                AppResources.IdRes.acc_spinner,
                AppResources.IdRes.acc_label,
                ItemCallback.DEFAULT,
                accountChoicer);
    }
}
