/*
 * Starts a market-data study subscription for a contract whose data is delayed or frozen, and
 * builds the dialog that asks the user to subscribe to a study. checkStudySubscription needs a
 * non-empty exchange and symbol, the host's consent, no stored subscription for that pair and a
 * non-empty study key before registering. It tells the host only when registration succeeds. The
 * dialog reads its study name and service ids from the Bundle and hands a subscription action to
 * ContractSubscriber.
 */
package atws.shared.activity.detail;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.app.AlertDialog;

import utils.Logger;

import account2.ContractRecord;
import account2.MktDataAvailability;

import app.parse.NameValue;

import atws.shared.AppResources;
import atws.shared.resources.StringResources;
import atws.shared.contracts.ContractSubscriber;
import atws.shared.persistent.PersistentStorage;
import atws.shared.util.ViewUtils;

import data.contract.ContractDetails;

import sso.SsoAction;

public class StudySubscriptionLogic {
    private final ContractDetailsHost host;

    public StudySubscriptionLogic(ContractDetailsHost host) {
        this.host = host;
    }

    public void checkStudySubscription(ContractRecord rec) {
        if (MktDataAvailability.isDelayedOrFrozen(rec.getSubscriptionState())) {
            String exchangeId = rec.getExchange();
            String symbol = rec.getSymbol();

            // PersistentStorage is keyed by exchange and symbol, so a pair that already has a
            // stored subscription is never registered again here.
            if (!Logger.isEmpty(exchangeId) && !Logger.isEmpty(symbol) && host.canSubscribe() && PersistentStorage.instance().getSubscription(exchangeId, symbol) == null) {
                String conId = ContractDetails.getStudyKey(rec);
                if (!Logger.isEmpty(conId)) {
                    // The NameValue is built with the symbol first and the exchange id second.
                    NameValue exchange = new NameValue(symbol, exchangeId);

                    // onSubscriptionSent runs only when register returns true, so a failed or
                    // refused registration leaves the host unaware.
                    if (host.getMarketDataStorage().register(conId, exchange)) {
                        host.onSubscriptionSent();
                    }
                }
            }
        }
    }

    public Dialog createDialog(int id, Bundle args, final Activity activity) {
        // Only dialog id 86 is built here; any other id returns null.
        switch (id) {
            case 86:
                return buildStudyDialog(args, activity);
            default:
                return null;
        }
    }

    public static Dialog buildStudyDialog(final Bundle args, final Activity activity) {
        // Without arguments there is no study name or service ids, so an error is logged and null
        // is returned instead of a dialog.
        if (args == null) {
            Logger.error("ContractDetailsLogic: failed to open Subscription Dialog for studies since no arguments provided.");
            return null;
        }
        AlertDialog.Builder builder = ViewUtils.createAlertBuilder(activity);

        final String studyName = args.getString("atws.study.name");

        builder.setCancelable(true).setMessage(StringResources.getString(AppResources.string.SUBSCRIPTION_TO_STUDY_IS_REQUIRED, new Object[]{studyName}));

        // One listener serves both buttons; only the positive one subscribes, and both then remove
        // dialog 86, so the activity creates a fresh dialog the next time it is shown.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (DialogInterface.BUTTON_POSITIVE == which) {
                    String serviceIDs = args.getString("atws.study.service_ids");
                    Logger.log(String.format("ContractDetailsLogic: subscribe for study='%s', serviceIDs='%s'", studyName, serviceIDs), true);
                    SsoAction action = SsoAction.acctMgmtMain;
                    // A copy of acctMgmtMain is made that keeps its action, service and web-access
                    // flag but carries the service ids parsed from the arguments.
                    action = new SsoAction(action.getAction(), action.getService(), action.isWebAccess(), SsoAction.parseServiceIds(serviceIDs));
                    ContractSubscriber.subscribe(action, true);
                }
                activity.removeDialog(86);
            }
        };
        builder.setPositiveButton(StringResources.getString(AppResources.string.OK), listener);
        builder.setNegativeButton(StringResources.getString(AppResources.string.CANCEL), listener);

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling by back or outside touch also removes dialog 86, like either button.
                activity.removeDialog(86);
            }
        });

        return builder.create();
    }
}
