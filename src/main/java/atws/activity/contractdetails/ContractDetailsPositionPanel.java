/*
 * Drives the position area of the contract details screen: it shows or hides the position data,
 * fills it from the contract record, and colors and enables the two close buttons. updatePosition
 * picks visibility from the read-only state, the access state and the primary chooser setting.
 * When the area is shown, it binds the record through the nested styler, whose amount hook
 * restyles both buttons. When the area is hidden, it clears the styler's values. The close button
 * starts an order on the activity, and the close side button opens a bottom sheet.
 */
package atws.activity.contractdetails;

import android.support.design.widget.BottomSheetDialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import utils.Logger;

import atws.app.AppInstance;
import atws.app.R;
import atws.shared.util.ViewUtils;

import format.PositionFormat;

import java.util.ArrayList;
import java.util.List;

import account2.ContractRecord;
import account2.Control;

class ContractDetailsPositionPanel {

    /**
     * Reuses the expandable position row's field handling over the whole panel and also holds the
     * close buttons, so each new amount restyles them.
     */
    private static class PositionButtonsStyler extends ExpandablePositionRow {
        private final int neutralColor;
        private final int buyColor;
        private final int sellColor;
        private List<Button> buttons;

        public PositionButtonsStyler(ViewGroup panel, List<Button> buttons) {
            super(panel);

            neutralColor = ViewUtils.resolveColorAttr(panel.getContext(), R.attr.secondary_text);
            buyColor = ViewUtils.resolveColorAttr(panel.getContext(), R.attr.buy_blue_100);
            sellColor = ViewUtils.resolveColorAttr(panel.getContext(), R.attr.negative_red_100);
            this.buttons = buttons;
        }

        @Override
        public void bind(ContractRecord contract, int position) {
            String amount = contract.getPosition();

            // When daily P&L is unsupported, an empty string goes in its place.
            String pnlUrl;
            if (AppInstance.getInstance().isDailyPnlSupported()) {
                pnlUrl = contract.getDailyPnl();
            } else {
                pnlUrl = "";
            }

            // The record holds no average price, cost basis or realized P&L of its position: those stay blank.
            updateRowFields(contract, position, amount, null, contract.getMarketValue(), pnlUrl, contract.getUnrealizedPnl(), null, null);
            // the header's P&L cell, beside its label, as the base row's bind fills it
            updatePnl(pnlUrl, contract.hasZigzag() && !Control.getInstance().getSettings().ignoreZigzag(), position);
        }

        @Override
        protected void updateAmount(String amount) {
            super.updateAmount(amount);

            // Example: "100" has a value and no minus, so the buttons get the sell color and are
            // enabled. "-50" gets the buy color. An amount with no value gets the neutral color
            // and disables both buttons.
            boolean hasPosition = PositionFormat.hasValue(amount);
            boolean isShort = amount.startsWith("-");

            int color = (!hasPosition) ? neutralColor : (!isShort) ? sellColor : buyColor;

            for (Button button : buttons) {
                button.setTextColor(color);
                button.setEnabled(hasPosition);
            }
        }
    }

    private final View positionDataView;
    private final PositionButtonsStyler closeButtonsStyler;
    /**
     * The styler keeps this same list, so both buttons are added before the styler is built.
     */
    private final List<Button> closeButtons = new ArrayList<>();
    private final BottomSheetDialogFragment closeSideSheet;
    private final View dailyPnlView;
    private final View unrealPnlView;
    private final Button closePositionButton;
    private final Button closeSideButton;

    public ContractDetailsPositionPanel(ViewGroup rootView, final ContractDetailsActivity activity) {
        positionDataView = rootView.findViewById(R.id.position_data);
        positionDataView.setVisibility(View.GONE);

        dailyPnlView = positionDataView.findViewById(R.id.daily_pnl);
        unrealPnlView = positionDataView.findViewById(R.id.unrl_pnl);

        closePositionButton = (Button) rootView.findViewById(R.id.btn_close_position);
        closePositionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.createOrder2('B', true, null);
            }
        });

        closeSideButton = (Button) rootView.findViewById(R.id.btn_close_side);
        closeSideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // closeSideSheet is assigned after this listener is made, but it is read only at
                // click time, by which point the constructor has set it.
                closeSideSheet.show(activity.getSupportFragmentManager(), closeSideSheet.getTag());
            }
        });

        closeButtons.add(closePositionButton);
        closeButtons.add(closeSideButton);

        closeButtonsStyler = new PositionButtonsStyler(rootView, closeButtons);
        closeSideSheet = new CloseSideBottomSheet();
    }

    private static Control getControl() {
        return Control.getInstance();
    }

    /**
     * Returns true only when the position area's visibility flips. Example: in a read-only
     * session, for a contract with price history that is not halted and an area that is currently
     * visible, the result is GONE and true; the same call again returns false.
     */
    public boolean updatePosition(ContractRecord contract, int accessState, int order) {
        boolean visibilityChanged;

        int oldState = positionDataView.getVisibility();

        if (Control.getInstance().getReadOnlyState().isReadOnly() && !contract.getPriceHistory().isEmpty() && !contract.getContractId().isHalted()) {
            visibilityChanged = (oldState != View.GONE);
            if (visibilityChanged) {
                positionDataView.setVisibility(View.GONE);
            }
            refreshButtons();
        } else if (accessState == 0 && !getControl().isPrimaryChooserEnabled()) {
            // Reached when the access state is 0 and the primary chooser is off: the area hides as
            // in the read-only case.
            visibilityChanged = (oldState != View.GONE);
            if (visibilityChanged) {
                positionDataView.setVisibility(View.GONE);
            }
            refreshButtons();
        } else {
            visibilityChanged = (oldState != View.VISIBLE);
            if (visibilityChanged) {
                positionDataView.setVisibility(View.VISIBLE);
                // Daily P&L is swapped for unrealized P&L only when the area first becomes
                // visible; later calls leave those two views as they are.
                if (!AppInstance.getInstance().isDailyPnlSupported()) {
                    dailyPnlView.setVisibility(View.GONE);
                    unrealPnlView.setVisibility(View.VISIBLE);
                }
            }

            // The record is bound on every visible update, not just on the flip, so the values
            // follow each record change.
            closeButtonsStyler.bind(contract, order);
        }

        // close side button is shown only when the contract carries extra (combo legs) text
        boolean hasExtraText = Logger.notEmpty(contract.getExtraText());
        // This runs in every branch, so the close side button follows the record even while the
        // area is hidden.
        ViewUtils.setVisible(closeSideButton, hasExtraText);

        return visibilityChanged;
    }

    public boolean update(ContractRecord contract, int accessState, int order) {
        return updatePosition(contract, accessState, order);
    }

    /** The account changed: the values are cleared until the record's fields come again. */
    public void reset() {
        refreshButtons();
    }

    public void refreshButtons() {
        closeButtonsStyler.clearValues();
    }
}
