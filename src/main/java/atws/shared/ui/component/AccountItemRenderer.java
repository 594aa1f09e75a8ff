package atws.shared.ui.component;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import account.Account;
import atws.shared.AppResources;
import utils.Logger;

/**
 * Fills a drop-down row with an account: its label, and its id below when that differs.
 */
public class AccountItemRenderer {
    private final Context context;

    public AccountItemRenderer(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void bind(View row, Account account) {
        TextView label = (TextView) row.findViewById(AppResources.IdRes.custom_combo_text);
        TextView extra = (TextView) row.findViewById(AppResources.IdRes.value);
        String name = account != null ? account.getLabel() : "";
        String id = account != null ? account.getDisplayName() : "";
        if (label != null) {
            label.setText(name);
        }
        if (extra != null) {
            boolean shown = !Logger.isEmpty((CharSequence) id) && !Logger.areEqual(id, name);
            extra.setText(shown ? id : "");
            extra.setVisibility(shown ? View.VISIBLE : View.GONE);
        }
    }
}
