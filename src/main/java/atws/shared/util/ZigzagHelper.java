package atws.shared.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import utils.Logger;

import atws.app.R;
import atws.shared.resources.StringResources;
import atws.shared.services.DialogFactory;

import account2.ContractRecord;

/**
 * The zigzag mark of a position's row: the contract's trading is halted (ContractRecord.getZigzag).
 * The icon shows while the record carries the mark; a tap on it tells the user in a dialog.
 */
public class ZigzagHelper {

    public static void updateZigzagIcon(View icon, String zigzag) {
        if (icon != null) {
            icon.setVisibility(Logger.isNotEmpty(zigzag) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The screen in front tells that the record's market is halted.
     */
    public static void showZigzagDialog(ContractRecord record) {
        String zigzag = record != null ? record.getZigzag() : null;
        Activity activity = DialogFactory.getCurrentActivity();
        if (activity != null && Logger.isNotEmpty(zigzag)) {
            new AlertDialog.Builder(activity)
                    .setMessage(StringResources.getString(R.string.MARKET_DATA_HAS_BEEN_HALTED, zigzag))
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }
}
