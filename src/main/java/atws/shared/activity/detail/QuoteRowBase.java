/*
 * Holds the state-dependent background of a quote row, while subclasses supply the quote binding
 * and the actual background setting. update branches on an availability code. It either leaves the
 * row alone, resets the background, or binds the quote and then picks a delayed, halted or default
 * background.
 */
package atws.shared.activity.detail;

import android.content.Context;
import android.view.View;

import account2.Control;
import account2.ContractRecord;

import atws.shared.AppResources;
import atws.shared.ui.table.TableRowSource;
import atws.shared.util.ViewUtils;

/**
 * Contract detail view common logic
 */
public abstract class QuoteRowBase {

    private final TableRowSource tableSource;
    private final int haltedBg;
    private final int delayedBg;

    protected TableRowSource getTable() {
        return tableSource;
    }

    public QuoteRowBase(View v, final ContractRecord rec) {
        // Called from this constructor before this class's final fields and any subclass field
        // initializers are assigned, so an override must not rely on them.
        init(v);
        tableSource = new TableRowSource() {
            @Override
            public int getPriority() {
                // The priority is read from the record on each call rather than copied once.
                return rec.getPriority();
            }
        };

        Context context = v.getContext();
        haltedBg = ViewUtils.getColor(context, AppResources.color.halted_bg);
        delayedBg = ViewUtils.getColor(context, AppResources.color.delayed_bg);
    }

    protected void init(View v) {
    }

    protected abstract void setBg(int color);

    protected abstract int getDefaultBg();

    public void update(ContractRecord rec, int availability) {
        // Availability 4 leaves the row untouched, and 2 only restores the default background.
        // Every other value binds the quote first and then the background.
        if (availability != 4) {
            if (availability == 2) {
                setBg(getDefaultBg());
            } else {
                bindQuote(rec);
                bindState(rec, availability);
            }
        }
    }

    protected abstract void bindQuote(ContractRecord rec);

    protected void bindState(ContractRecord contract, int availability) {
        // The halted background applies only for availability 5 and only while the session is not
        // read-only.
        setBg(pickBg(availability == 5 && !Control.getInstance().getReadOnlyState().isReadOnly(), availability));
    }

    protected int pickBg(boolean halted, int availability) {
        // Availability 1 takes the delayed background even when halted is true.
        return availability == 1 ? delayedBg : halted ? haltedBg : getDefaultBg();
    }
}
