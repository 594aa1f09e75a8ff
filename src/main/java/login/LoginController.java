package login;

import account.AccountUpdate;

/**
 * What a login reply that updates the account tells.
 */
public interface LoginController {
    AccountUpdate getAccountUpdate();
    String getAccountName();
    int getRetryCount();
    int getTimeout();
    boolean isFlagSet();
    String getPendingId();
    String getServerName();
    String getClientId();
    String getClientKey();
    String getSessionKey();
    String getClientSecret();
    String getExtraToken();
    String getBrokerCode();
    String getCompany();
    Integer getCompetingStateCode();
    String getUserName();
    String getAppKey();
    String getPassword();
    String getPasswordAlt();
    String getHost();
    String getRedirectHost();
    String getDemoFlag();
    String getEncryption();
    String getRawValue();
    String getRawValueAlt();
    String getSessionId();
}
