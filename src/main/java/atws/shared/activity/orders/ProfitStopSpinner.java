/*
 * Shows or hides a profit-taker/stop-loss target depending on the order. applyValue decides the
 * state: for unsupported orders, whether the source order-type spinner offers a STOP type;
 * otherwise, whether the row's required multiple combined with a static flag mask is positive.
 * onResume then shows the target only when that state holds and the editor is not read-only. The
 * flag mask is static and is changed through toggleFlag.
 */
package atws.shared.activity.orders;

import android.app.Activity;
import android.view.View;

import app.order.rules.OrderRow;
import app.order.rules.OrderType;
import app.order.rules.OrderTypeItem;

public class ProfitStopSpinner<T> extends HideableTargetAdapter<T> {

    /**
     * Shared by every instance and every type argument, so a toggle affects all spinners.
     */
    private static int flagMask = 0;

    public static enum ProfitStopType {

        /**
         * Distinct bits 1 and 2 let both types live in one mask.
         */
        PROFIT_TAKER(1),
        STOP_LOSS(2);

        public final int mask;

        ProfitStopType(int aMask) {
            mask = aMask;
        }

        public boolean matches(int aFlagMask) {
            return (mask & aFlagMask) > 0;
        }
    }

    public ProfitStopSpinner(View aView, Activity aActivity, AbstractSpinnerEditor<OrderTypeItem> aSource) {
        this(aView, aActivity, ItemCallback.DEFAULT, aSource);
    }

    private boolean applied;
    private final AbstractSpinnerEditor<OrderTypeItem> source;

    public ProfitStopSpinner(View aView, Activity aActivity, ItemCallback aCallback, AbstractSpinnerEditor<OrderTypeItem> aSource) {
        super(aView, aActivity, aCallback);
        source = aSource;
    }

    public static boolean toggleFlag(ProfitStopType aType) {
        // XOR flips only this type's bit, e.g. mask 0 becomes 1 for PROFIT_TAKER and true is
        // returned; toggling again gives 0 and false.
        flagMask ^= aType.mask;
        return aType.matches(flagMask);
    }

    protected boolean isPositive(int aMask) {
        return aMask > 0;
    }

    @Override
    public void applyValue(Object orderValue) {
        if (!isOrderSupported()) {
            applied = false;

            // Scans the source spinner's items; any STOP order type makes the target applicable.
            for (OrderTypeItem item : source.getItems()) {
                if (item.getOrderType() == OrderType.STOP) {
                    applied = true;
                    break;
                }
            }

        } else {
            Integer mask = ((OrderRow) orderValue).getRequiredMultiple();
            // A null required multiple falls back to the flag mask alone, e.g. mask 0 with flags 2
            // gives 2, which is applied.
            applied = isPositive(mask != null ? mask | flagMask : flagMask);
        }

        // Re-applies visibility right away with the new state.
        onResume();
    }

    @Override
    public void onResume() {
        setVisibleState(applied && !isReadOnly());
    }
}
