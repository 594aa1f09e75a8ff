package atws.shared.services;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * The app's screens by their job (the app's services implement it, atws.app.AppServicesImpl); the defaults join
 * the names some callers use to these.
 */
public interface ActivityClassProvider {

    Class<?> getContractDetailsClass();

    Class<?> getOrderEditClass();

    Class<? extends Activity> getQuoteSingleClass();

    Class<?> getMtaClass();

    Class<?> getWatchlistSyncClass();

    Class<?> getComboLegsClass();

    Class<?> getDisplayWheelClass();

    Class<?> getPriceWheelClass();

    Class<?> getIntegerWheelClass();

    Class<?> getBookTraderModifyClass();

    Class<?> getBookTraderOrderEntryClass();

    Class<?> getLiveOrdersClass();

    Class<?> getConditionEditClass();

    Class<?> getQueryContractClass();

    Class<?> getEditFiltersClass();

    Class<?> getScannerClass();

    Class<?> getSelectInstrumentClass();

    Class<?> getSelectScannerTypeClass();

    Class<?> getWebViewClass();

    Class<?> getAlertEditClass();

    Class<?> getLauncherClass();

    Class<?> getMobileTourClass();

    Class<?> getPartitionedPortfolioClass();

    Class<?> getNotificationClass();

    Class<?> getFyiSettingsClass();

    Class<?> getFyiNotificationClass();

    Class<? extends Activity> getMtaActivityClass();

    Class<?> getIBBotClass();

    Class<?> getFilterResultClass();

    Class getIbKeyChallengeClass();

    Class getIbKeyChallengeSingleClass();

    Intent createPreAuthIntent(Context context, String id, String responseClassName, String messageToSign, String preAuthRequest);

    Class getIbKeyCustomerVerificationClass();

    Class getOptionExerciseClass();

    Class<?> getLoginActivityClass();

    default Class<?> getLoginActivity() {
        return getLoginActivityClass();
    }

    /**
     * The screen the app (re)starts with: its launcher.
     */
    default Class<?> getActivityClass() {
        return getLauncherClass();
    }

    default Class<?> getActivity() {
        return getActivityClass();
    }

    default Class<?> getIbKeyChallengeActivity() {
        return getIbKeyChallengeClass();
    }

    default Class<?> getCustomerVerificationActivityClass() {
        return getIbKeyCustomerVerificationClass();
    }

    /**
     * The pre-authorization screen of a debit card payment pushed to the phone (its id is the payment's reference).
     */
    default Intent getDebitCardIntent(Context context, String prn, String merchant, String amount, String currency) {
        return createPreAuthIntent(context, prn, merchant, amount, currency);
    }

    /**
     * The open orders screen (the swift order screen's open orders button opens it).
     */
    default Class<?> getOrderActivityClass() {
        return getLiveOrdersClass();
    }

    /**
     * The scanner's filter editor (a ScannerActivity2), which the scanner screen's edit action opens.
     */
    default Class<?> getScannerActivityClass() {
        return getEditFiltersClass();
    }

    default Class<?> getConditionEditActivity() {
        return getConditionEditClass();
    }

    default Class<?> getConditionActivity() {
        return getConditionEditClass();
    }

    default Class<?> contractSelectActivity() {
        return getQueryContractClass();
    }

    default Class<?> contractDetailsActivity() {
        return getContractDetailsClass();
    }

    /**
     * The screen a row of contracts opens (the scanner's results): the contract details.
     */
    default Class<?> get() {
        return getContractDetailsClass();
    }
}
