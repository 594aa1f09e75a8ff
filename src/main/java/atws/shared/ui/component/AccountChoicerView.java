package atws.shared.ui.component;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import account.Account;
import atws.shared.AppResources;

/**
 * The account chooser: a spinner over the user's accounts that shows the chosen one. Its id is
 * acc_spinner, where the screens look for it.
 */
public class AccountChoicerView extends Spinner {
    private Account account;
    private long itemLimit = Long.MAX_VALUE;
    private boolean selectable = true;
    private boolean boldAppearance;
    private float customTextSize;

    public AccountChoicerView(Context context) {
        super(context, MODE_DROPDOWN);
        setId(AppResources.IdRes.acc_spinner);
    }

    public AccountChoicerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Account getAccount() {
        return account;
    }

    /**
     * Shows the account: selects it in the list, where it is added when the list lacks it.
     */
    @SuppressWarnings("unchecked")
    public void setAccount(Account account) {
        this.account = account;
        Adapter adapter = getAdapter();
        if (adapter instanceof ArrayAdapter && account != null && ((ArrayAdapter<Account>) adapter).getPosition(account) < 0) {
            ((ArrayAdapter<Account>) adapter).add(account);
        }
        if (adapter != null && account != null) {
            for (int i = 0; i < adapter.getCount() && i < itemLimit; i++) {
                if (account.equals(adapter.getItem(i))) {
                    if (getSelectedItemPosition() != i) {
                        setSelection(i);
                    }
                    break;
                }
            }
        }
    }

    public long getItemLimit() {
        return itemLimit;
    }

    /**
     * At most this many accounts are offered.
     */
    public void setItemLimit(long itemLimit) {
        this.itemLimit = itemLimit;
    }

    public boolean isSelectable() {
        return selectable;
    }

    /**
     * A chooser that is not selectable shows the account and opens no list when tapped.
     */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setBoldAppearance(boolean boldAppearance) {
        this.boldAppearance = boldAppearance;
        refreshDisplay();
    }

    public void setCustomtextSize(float textSize) {
        customTextSize = textSize;
        refreshDisplay();
    }

    @Override
    public boolean performClick() {
        return selectable && isEnabled() && super.performClick();
    }

    /**
     * Applies the chosen look to the shown account.
     */
    public void refreshDisplay() {
        View shown = getSelectedView();
        TextView text = shown instanceof TextView ? (TextView) shown
                : shown != null ? (TextView) shown.findViewById(AppResources.IdRes.custom_combo_text) : null;
        if (text != null) {
            text.setTypeface(null, boldAppearance ? Typeface.BOLD : Typeface.NORMAL);
            if (customTextSize > 0) {
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, customTextSize);
            }
        }
        invalidate();
    }
}
