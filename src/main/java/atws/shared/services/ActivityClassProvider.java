package atws.shared.services;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Interface for providing activity classes.
 */
public interface ActivityClassProvider {

    /**
     * Only the home and FYI getters are bounded to Activity subclasses; the others return wildcard
     * or raw classes, so callers must not assume an Activity type.
     */
    Class<? extends Activity> getHomeActivityClass();

    Class<?> getQuotesActivityClass();

    Class<?> getOrdersActivityClass();

    Class getPortfolioActivityClass();

    Class getAlertsActivityClass();

    Class getSettingsActivityClass();

    Class getNewsActivityClass();

    Class<?> getTradeActivityClass();

    Class<?> getChartActivityClass();

    Class<? extends Activity> getFyiActivityClass();

    Class<?> getSearchActivityClass();

    Class<?> getWatchlistActivityClass();

    Class<?> getScannerActivityClass();

    Class<?> getAccountActivityClass();

    Class<?> getMessagesActivityClass();

    Class<?> getBulletinActivityClass();

    Class<?> getContractActivityClass();

    /**
     * The contract details screen.
     */
    Class<?> getContractDetailsClass();

    Class<?> getAlertEditActivityClass();

    Class<?> getOrderActivityClass();

    Class<?> getExecutionActivityClass();

    Class<?> getFlexActivityClass();

    Class<?> getLoginActivityClass();

    Class<?> getLogoutActivityClass();

    Class<?> getRegisterActivityClass();

    Class<?> getTutorialActivityClass();

    Class<?> getLookupActivityClass();

    Class<?> getHelpActivityClass();

    Class<?> getAboutActivityClass();

    Class<?> getUserActivityClass();

    Class<?> getChartSettingsActivityClass();

    Class<?> getNewsDetailActivityClass();

    Class<?> getConnectionActivityClass();

    Class<?> getDebugActivityClass();

    /**
     * The screen the app starts with (a restart after a logout opens it).
     */
    Class<?> getActivityClass();

    /**
     * The IB Key screen that answers a login challenge pushed to the device.
     */
    Class<?> getIbKeyChallengeActivity();

    Class<?> getCustomerVerificationActivityClass();

    /**
     * The intent of the IB Key screen that authorizes a debit card payment.
     */
    Intent getDebitCardIntent(Context context, String prn, String merchant, String amount, String currency);

    /**
     * Builds an intent from the contract identifiers given; which activity it targets is left to
     * the implementation.
     */
    Intent createIntent(Context context, String ticker, String symbol, String conid, String secType);

}
